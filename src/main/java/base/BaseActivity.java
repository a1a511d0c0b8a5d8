package base;

import android.app.Activity;

/**
 * The base of the app's own screens besides MainActivity.
 */
public class BaseActivity extends Activity {
}
