// Stand-in for the Google Fit store and its data sources on the device. Steps come from the
// device's step counter sensor (Sensor.TYPE_STEP_COUNTER): each reading after the first makes a
// step delta point over the time since the reading before. Distance comes from the device's GPS
// fixes: each fix after the first makes a distance delta point of the metres between them. Points
// of a type the recording client subscribed are kept (in memory, one store per application) and
// history reads aggregate the kept points; live step points go to the sensors client's listeners.
package com.google.android.gms.fitness;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Subscription;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.result.DataReadResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

final class FitStore {

    private static FitStore instance;

    private final Context app;
    /**
     * Points and subscriptions live only in this process here, unlike Google Fit, which keeps
     * recorded data and subscriptions after the app restarts.
     */
    private final List<DataPoint> points = new ArrayList<>();
    private final Set<DataType> subscribed = new LinkedHashSet<>();
    private final List<OnDataPointListener> stepListeners = new ArrayList<>();

    private SensorEventListener stepSensorListener;
    private float lastCount = -1;
    private long lastCountTime;

    private LocationListener gpsListener;
    private Location lastFix;
    private long lastFixTime;

    private FitStore(Context app) {
        this.app = app;
    }

    static synchronized FitStore get(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) instance = new FitStore(app);
        return instance;
    }

    static void checkAccess(GoogleSignInAccount account, DataType type) {
        Set<String> scopes = account.getGrantedScopes();
        // Missing scopes throw a SecurityException here, whereas Google Fit's clients report this
        // by failing their returned Task with an ApiException carrying the SIGN_IN_REQUIRED
        // status.
        if (!scopes.contains(FitnessOptions.scope(type, FitnessOptions.ACCESS_READ)) && !scopes.contains(FitnessOptions.scope(type, FitnessOptions.ACCESS_WRITE)))
            throw new SecurityException("SIGN_IN_REQUIRED: no access to " + type.getName());
    }

    // ---- recording client

    synchronized List<Subscription> subscriptions() {
        List<Subscription> list = new ArrayList<>();
        for (DataType type : subscribed) list.add(new Subscription(type));
        return list;
    }

    synchronized void subscribe(DataType type) {
        if (type == DataType.TYPE_STEP_COUNT_DELTA) startStepSensor();
        else if (type == DataType.TYPE_DISTANCE_DELTA) startGps();
        subscribed.add(type);
    }

    // ---- sensors client

    synchronized void addStepListener(OnDataPointListener listener) {
        startStepSensor();
        if (!stepListeners.contains(listener)) stepListeners.add(listener);
    }

    synchronized boolean removeStepListener(OnDataPointListener listener) {
        boolean removed = stepListeners.remove(listener);
        if (stepListeners.isEmpty() && !subscribed.contains(DataType.TYPE_STEP_COUNT_DELTA) && stepSensorListener != null) {
            sensorManager().unregisterListener(stepSensorListener);
            stepSensorListener = null;
            lastCount = -1;
        }
        return removed;
    }

    private SensorManager sensorManager() {
        return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    }

    private void startStepSensor() {
        if (stepSensorListener != null) return;
        SensorManager sm = sensorManager();
        Sensor sensor = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor == null) throw new IllegalStateException("No step counter sensor on this device");
        stepSensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                onStepCount(event.values[0]);
            }

            @Override
            public void onAccuracyChanged(Sensor s, int accuracy) {
            }
        };
        sm.registerListener(stepSensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void onStepCount(float count) {
        long now = System.currentTimeMillis();
        DataPoint dp = null;
        List<OnDataPointListener> listeners;
        synchronized (this) {
            if (lastCount >= 0 && count > lastCount) {
                dp = new DataPoint(DataType.TYPE_STEP_COUNT_DELTA, lastCountTime, now).setValue(Field.FIELD_STEPS, count - lastCount);
                if (subscribed.contains(DataType.TYPE_STEP_COUNT_DELTA)) points.add(dp);
            }
            lastCount = count;
            lastCountTime = now;
            listeners = new ArrayList<>(stepListeners);
        }
        if (dp != null) for (OnDataPointListener l : listeners) l.onDataPoint(dp);
    }

    private void startGps() {
        if (gpsListener != null) return;
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) throw new IllegalStateException("No location service on this device");
        LocationListener listener = this::onFix;
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, listener, Looper.getMainLooper());
        gpsListener = listener;
    }

    private synchronized void onFix(Location fix) {
        long now = System.currentTimeMillis();
        if (lastFix != null && subscribed.contains(DataType.TYPE_DISTANCE_DELTA))
            points.add(new DataPoint(DataType.TYPE_DISTANCE_DELTA, lastFixTime, now).setValue(Field.FIELD_DISTANCE, lastFix.distanceTo(fix)));
        lastFix = fix;
        lastFixTime = now;
    }

    // ---- history client

    /**
     * Puts each kept point of the requested types whose end lies in [start, end] into the bucket
     * of that end time, and sums each bucket's points per type into one point spanning them.
     */
    synchronized DataReadResponse read(DataReadRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        long size = request.getBucketDuration(TimeUnit.MILLISECONDS);
        List<DataType> types = request.getAggregatedDataTypes();

        TreeMap<Long, Map<DataType, List<DataPoint>>> byBucket = new TreeMap<>();
        for (DataPoint dp : points) {
            long t = dp.getEndTime(TimeUnit.MILLISECONDS);
            if (!types.contains(dp.getDataType()) || t < start || t > end) continue;
            byBucket.computeIfAbsent((t - start) / size, k -> new LinkedHashMap<>())
                    .computeIfAbsent(dp.getDataType(), k -> new ArrayList<>()).add(dp);
        }

        List<Bucket> buckets = new ArrayList<>();
        for (Map.Entry<Long, Map<DataType, List<DataPoint>>> b : byBucket.entrySet()) {
            long bucketStart = start + b.getKey() * size;
            Map<DataType, DataSet> sets = new HashMap<>();
            for (Map.Entry<DataType, List<DataPoint>> e : b.getValue().entrySet())
                sets.put(e.getKey(), new DataSet(Collections.singletonList(sum(e.getKey(), e.getValue(), bucketStart))));
            buckets.add(new Bucket(sets));
        }
        return new DataReadResponse(buckets);
    }

    private static DataPoint sum(DataType type, List<DataPoint> list, long bucketStart) {
        long first = Long.MAX_VALUE, last = Long.MIN_VALUE;
        for (DataPoint dp : list) {
            first = Math.min(first, dp.getStartTime(TimeUnit.MILLISECONDS));
            last = Math.max(last, dp.getEndTime(TimeUnit.MILLISECONDS));
        }
        DataPoint total = new DataPoint(type, Math.max(first, bucketStart), last);
        for (Field field : type.getFields()) {
            float value = 0;
            for (DataPoint dp : list) value += dp.getValue(field).asFloat();
            total.setValue(field, value);
        }
        return total;
    }
}
