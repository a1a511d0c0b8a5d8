// Stand-in for Google Play services location: SettingsClient. The location settings check answers
// from the device's own LocationManager: a high-accuracy request needs the GPS provider on, any
// other request the GPS or network provider. If the settings do not do, the task fails with a
// resolvable exception whose resolution opens the device's location settings.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import l6.j_2;
import s7.c_2;
import s7.d_2;

public class SettingsClient {

    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /** checkLocationSettings */
    public Task<d_2> b(c_2 request) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        for (LocationRequest r : request.getLocationRequests()) {
            boolean usable = r.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY ? gps : (gps || network);
            if (!usable) return Tasks.forException(new j_2("Location settings are not satisfied"));
        }
        return Tasks.forResult(new d_2());
    }
}
