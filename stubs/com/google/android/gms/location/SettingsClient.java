// Stand-in for Google Play services location: SettingsClient. The location settings check answers
// from the device's own LocationManager: a high-accuracy request needs the GPS provider on, any
// other request the GPS or network provider. If the settings do not do, the task fails with a
// ResolvableApiException whose resolution opens the device's location settings screen for a result
// with the caller's request code.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        for (LocationRequest r : request.getLocationRequests()) {
            boolean usable = r.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY ? gps : (gps || network);
            if (!usable) return Tasks.forException(new SettingsResolution());
        }
        return Tasks.forResult(new LocationSettingsResponse());
    }

    private static class SettingsResolution extends ResolvableApiException {

        SettingsResolution() {
            super(new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location settings are not satisfied"));
        }

        @Override
        public void startResolutionForResult(Activity activity, int requestCode) {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
        }
    }
}
