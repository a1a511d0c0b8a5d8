// Stand-in for Google Play services location: LocationServices (obfuscated a = getSettingsClient).
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    /** getSettingsClient */
    public static SettingsClient a(Activity activity) {
        return new SettingsClient(activity);
    }
}
