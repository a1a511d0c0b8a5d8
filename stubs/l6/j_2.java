// Stand-in for Google Play services common: ResolvableApiException (obfuscated l6.j_2). Its
// resolution (c = startResolutionForResult) opens the device's location settings screen for a
// result with the caller's request code.
package l6;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

public class j_2 extends Exception {

    public j_2(String message) {
        super(message);
    }

    /** startResolutionForResult */
    public void c(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }
}
