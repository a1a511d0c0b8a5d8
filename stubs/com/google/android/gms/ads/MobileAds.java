// Stand-in for AdMob (Google Mobile Ads): MobileAds. Initialising has nothing to set up here; the
// listener is called on the main thread with the adapters' status (none).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import m5.b_2;
import m5.c_2;

public class MobileAds {

    public static void initialize(Context context, c_2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(new b_2()));
    }
}
