// Stand-in for Google Play services location: LocationRequest (obfuscated members E0 = create,
// f1 = setPriority). Only the priority is kept; the settings check reads it.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority = 102;

    /** create */
    public static LocationRequest E0() {
        return new LocationRequest();
    }

    /** setPriority */
    public LocationRequest f1(int priority) {
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }
}
