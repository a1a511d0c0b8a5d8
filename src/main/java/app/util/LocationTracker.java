/*
 * Singleton that listens to both the GPS and network location providers and forwards filtered
 * fixes to one callback. init must run before start, because it supplies the LocationManager and
 * the callback; the time and distance settings are read only in start, so setters take effect on
 * the next start. start is guarded by the started flag and seeds lastLocation with the newer
 * last-known fix, onLocationChanged drops fixes that are both recent and inaccurate relative to
 * lastLocation, and stop unregisters and clears state so start can run again.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Iterator;

@SuppressLint("MissingPermission")
public class LocationTracker implements LocationListener {

    public interface LocationCallback {
        void onLocationChanged(Location location);
    }

    private LocationManager locationManager;
    private Location lastLocation;
    private LocationCallback listener;

    private int minTimeSec;
    private int minDistanceMeter;
    private boolean started;

    private LocationTracker() {
    }

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * lazily and exactly once, without explicit locking.
     */
    private static class InstanceHolder {
        private static final LocationTracker instance = new LocationTracker();
    }

    public static LocationTracker getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context context, LocationCallback listener, int minTimeSec, int minDistanceMeter) {
        this.listener = listener;
        this.locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        this.minTimeSec = minTimeSec;
        this.minDistanceMeter = minDistanceMeter;
    }

    public void setMinDistanceMeter(int meter) {
        this.minDistanceMeter = meter;
        Logger.info("LocManager setMinMeter - " + minDistanceMeter);
    }

    public void setMinTimeSec(int sec) {
        this.minTimeSec = sec;
        Logger.info("LocManager setMinSec - " + minTimeSec);
    }

    /**
     * The check and the set of started share one lock, so concurrent callers register listeners
     * only once; a second start without stop only logs.
     */
    public void start() {
        synchronized (this) {
            if (this.started) {
                Logger.error("already started");
                return;
            } else {
                this.started = true;
            }
        }

        // Both providers use the same thresholds; seconds are converted to milliseconds as a long,
        // e.g. 5 s gives 5000 ms.
        this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, this.minTimeSec * 1000L, this.minDistanceMeter, this);
        this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, this.minTimeSec * 1000L, this.minDistanceMeter, this);

        Location networkLocation = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        Location gpsLocation = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        this.lastLocation = gpsLocation;
        // Prefers the network fix when there is no GPS fix or when the network fix has a later
        // timestamp; if both are null, lastLocation stays null.
        if (gpsLocation == null || (networkLocation != null && gpsLocation.getTime() < networkLocation.getTime())) {
            this.lastLocation = networkLocation;
        }

        if (this.lastLocation != null) {
            Logger.warn(this.lastLocation.toString());
        } else {
            Logger.error("no loc");
        }
    }

    public void stop() {
        synchronized (this) {
            Logger.info("LocManagerStop");
            this.locationManager.removeUpdates(this);
            this.lastLocation = null;
            this.started = false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Logger.error("change location:" + location);
        // A fix is discarded when it arrives within 10 s of the last kept fix and its accuracy
        // radius exceeds 500 m, e.g. 8 s later at 600 m is dropped, while 12 s later or exactly
        // 500 m is kept; discarded fixes neither reach the callback nor replace lastLocation.
        if (this.lastLocation != null && location.getTime() - this.lastLocation.getTime() <= 10000L && location.getAccuracy() > 500.0F) {
            Logger.debug("!!!!!!!!!!!버려지는 위치정보:" + location);
            location = null;
        } else {
            this.lastLocation = location;
        }

        if (location != null) {
            this.listener.onLocationChanged(location);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        Logger.error("disabled provider:" + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Logger.info("enabled provider:" + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Logger.error("status changed:" + provider + ", status:" + status);

        // Logs each extras key with its value, one line per key.
        if (extras != null) {
            Iterator<String> iterator = extras.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Logger.info(" [" + key + "]:" + extras.get(key));
            }
        }
    }
}
