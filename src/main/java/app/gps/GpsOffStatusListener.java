package app.gps;

import android.location.GpsStatus;

import com.zenvotix.rawady.zenvotix.PersonalApplication;

import app.core.GpsTracker;
import app.util.DeviceUtils;

/**
 * Watches the GPS engine before API 24: when it stops because location was switched off,
 * GpsTracker refreshes its state, which tells the web page.
 */
@SuppressWarnings("deprecation")
public class GpsOffStatusListener implements GpsStatus.Listener {

    @Override
    public void onGpsStatusChanged(int event) {
        if (event == GpsStatus.GPS_EVENT_STOPPED
                && !DeviceUtils.isGpsEnabled(PersonalApplication.getAppContext())) {
            GpsTracker.getInstance().refreshGpsState();
        }
    }
}
