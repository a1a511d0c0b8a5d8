// Stand-in for the FishBun album picker's option builder (FishBun is not served). It keeps the
// options it is given and starts a plain image pick intent for result; the host answers with the
// picked images as a list of Uris under the extra "intent_path". g(boolean) keeps the name the
// app calls it by: which of FishBun's switches it is, the caller does not show.
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.Intent;

import com.sangcomz.fishbun.adapter.image.impl.GlideAdapter;

public class FishBunCreator {
    private final Activity activity;
    public final GlideAdapter imageAdapter;
    public int maxCount;
    /** The option set by g(boolean). */
    public boolean optionG;
    public int actionBarColor;
    public int statusBarColor;
    public boolean statusBarLight;
    public int actionBarTitleColor;

    FishBunCreator(Activity activity, GlideAdapter imageAdapter) {
        this.activity = activity;
        this.imageAdapter = imageAdapter;
    }

    public FishBunCreator setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FishBunCreator g(boolean value) {
        optionG = value;
        return this;
    }

    public FishBunCreator setActionBarColor(int actionBarColor, int statusBarColor, boolean statusBarLight) {
        this.actionBarColor = actionBarColor;
        this.statusBarColor = statusBarColor;
        this.statusBarLight = statusBarLight;
        return this;
    }

    public FishBunCreator setActionBarTitleColor(int titleColor) {
        actionBarTitleColor = titleColor;
        return this;
    }

    /** Starts the pick for result under requestCode. */
    public void startAlbumWithOnActivityResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        intent.putExtra("max_count", maxCount);
        activity.startActivityForResult(intent, requestCode);
    }
}
