// Stand-in for the FishBun album picker (obfuscated names, as the app calls them; FishBun is not
// served). It keeps the options it is given and starts a plain image pick intent for result; the
// host answers with the picked images as a list of Uris under the extra "intent_path".
package db;

import android.app.Activity;
import android.content.Intent;

import fb.a_2;

public class b_2 {
    private final Activity activity;
    public a_2 imageAdapter;
    public int maxCount;
    /** The option set by g(boolean); its meaning is not shown by the caller. */
    public boolean optionG;
    public int actionBarColor;
    public int statusBarColor;
    public boolean statusBarLight;
    public int actionBarTitleColor;

    private b_2(Activity activity) {
        this.activity = activity;
    }

    public static b_2 e(Activity activity) {
        return new b_2(activity);
    }

    public b_2 d(a_2 adapter) {
        imageAdapter = adapter;
        return this;
    }

    public b_2 h(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public b_2 g(boolean value) {
        optionG = value;
        return this;
    }

    public b_2 d(int actionBarColor, int statusBarColor, boolean statusBarLight) {
        this.actionBarColor = actionBarColor;
        this.statusBarColor = statusBarColor;
        this.statusBarLight = statusBarLight;
        return this;
    }

    public b_2 e(int titleColor) {
        actionBarTitleColor = titleColor;
        return this;
    }

    /** Starts the pick for result under requestCode. */
    public void i(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        intent.putExtra("max_count", maxCount);
        activity.startActivityForResult(intent, requestCode);
    }
}
