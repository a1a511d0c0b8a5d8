package app.gps;

import android.location.GnssStatus;

import com.zenvotix.rawady.zenvotix.PersonalApplication;

import app.core.GpsTracker;
import app.util.DeviceUtils;

/**
 * Watches the GNSS engine (API 24+): when it stops because location was switched off, GpsTracker
 * refreshes its state, which tells the web page.
 */
public class GpsOffGnssCallback extends GnssStatus.Callback {

    @Override
    public void onStopped() {
        if (!DeviceUtils.isGpsEnabled(PersonalApplication.getAppContext())) {
            GpsTracker.getInstance().refreshGpsState();
        }
    }
}
