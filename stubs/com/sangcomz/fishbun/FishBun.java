// Stand-in for the FishBun album picker's entry point (FishBun is not served): with(activity)
// and the image adapter start a FishBunCreator, which keeps the options and starts the pick.
package com.sangcomz.fishbun;

import android.app.Activity;

import com.sangcomz.fishbun.adapter.image.impl.GlideAdapter;

public class FishBun {
    private final Activity activity;

    private FishBun(Activity activity) {
        this.activity = activity;
    }

    public static FishBun with(Activity activity) {
        return new FishBun(activity);
    }

    public FishBunCreator setImageAdapter(GlideAdapter adapter) {
        return new FishBunCreator(activity, adapter);
    }
}
