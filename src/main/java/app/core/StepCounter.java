/*
 * Tracks step counts through the Google Fit sensor, recording and history clients and reports
 * totals to the web layer as "totalSteps" events. initialize must run first, because it builds the
 * clients, the main-thread handler and the DAO. startTracking fixes a start time persisted in
 * PrefStore, makes sure step and distance recording subscriptions exist and registers a live
 * sensor listener. Each sensor data point then triggers a history read whose total is posted on
 * the main thread. syncSteps rebuilds the local table from minute buckets grouped by hour key, and
 * stopTracking clears the table, the listener and the stored start time. All DAO work runs on one
 * single-thread executor, so queued tasks keep their order.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import app.bridge.WebEventBridge;

import app.util.Logger;

import app.jsbridge.CallbackRegistry;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.RecordingClient;
import com.google.android.gms.fitness.SensorsClient;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Subscription;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.request.SensorRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.zenvotix.rawady.zenvotix.MainActivity;
import com.zenvotix.rawady.zenvotix.model.db.StepDB;

import app.dao.StepDao;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class StepCounter {

    /**
     * Fixed failure payload with code "FIT"; it is assigned only in initialize, which must
     * therefore run before sendErrorResult.
     */
    private static String fitErrorJson;
    private MainActivity activity;

    /**
     * One worker thread runs every queued DAO task in submission order, so a deleteAll queued
     * before save tasks finishes before any of them.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization makes that single construction thread-safe.
     */
    private static class InstanceHolder {
        private static final StepCounter instance = new StepCounter();
    }

    private SensorsClient sensorClient;
    private HistoryClient historyClient;
    private RecordingClient recordClient;
    private Handler mainHandler;
    private StepDao stepDao;

    private enum SourceType { SENSOR, RECORD, HISTORY }

    /**
     * A startTime of 0 means tracking has not started, which syncSteps treats as nothing to read;
     * lastTime holds the end time of the newest data point seen or the moment of the last sync.
     */
    private long startTime, lastTime;
    /**
     * Both flags are set together when registration succeeds and cleared together on removal;
     * subscribed stops registerPointListener from adding again, and listenerRegistered gates
     * refreshSteps.
     */
    private boolean listenerRegistered = false, subscribed = false;

    public interface Callback {
        void onDone();
    }

    private StepCounter() {
    }

    public static StepCounter getInstance() {
        return StepCounter.InstanceHolder.instance;
    }

    public void initialize(MainActivity activity) {

        this.activity = activity;

        sensorClient = (SensorsClient) createClient(SourceType.SENSOR);
        historyClient = (HistoryClient) createClient(SourceType.HISTORY);
        recordClient = (RecordingClient) createClient(SourceType.RECORD);

        startTime = 0;
        lastTime = 0;

        // Total-step events are posted through this handler so the web bridge is always called on
        // the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
        stepDao = StepDB.getInstance(activity.getApplicationContext()).getStepDao();

        fitErrorJson = "{\"result\":false, \"fail\":{\"code\":\"FIT\", \"msg\":\"구글핏을 사용할 수 없습니다.\"}}";

    }

    private GoogleApi createClient(SourceType sourceType) {

        GoogleApi client = null;

        switch(sourceType) {
            case SENSOR: client = Fitness.getSensorsClient(this.activity, getAccount()); break;
            case RECORD: client = Fitness.getRecordingClient(this.activity, getAccount()); break;
            case HISTORY: client = Fitness.getHistoryClient(this.activity, getAccount()); break;
        }

        return client;
    }

    private GoogleSignInAccount getAccount() {
        return GoogleSignIn.getAccountForExtension(this.activity, AppConfig.fitnessOptions);
    }

    public void syncSteps(Callback callback) {

        // The flush is queued before any save task produced by the read below, so the table is
        // emptied first and then refilled rather than collecting duplicate hours.
        executor.execute(createFlushTask());

        // Without a start time there is no range to read, so the callback fires at once; the flush
        // queued above still runs.
        if(this.startTime == 0) {
            if(callback != null) callback.onDone();
            return;
        }

        this.lastTime = System.currentTimeMillis();
        // The end bound is one millisecond past now, and one-minute buckets let mapStepsByHour
        // regroup the steps by hour key.
        DataReadRequest history = buildMinuteRequest(this.startTime, this.lastTime + 1);

        // On failure the callback fires immediately; on success it fires only from
        // notifyInitComplete.
        this.historyClient.readData(history).addOnSuccessListener(response -> saveInitialSteps(callback, response)).addOnFailureListener(e -> onInitError(callback, e));

    }

    private Runnable createFlushTask() {
        return this::flushStepDao;
    }

    private void flushStepDao() {
        this.stepDao.deleteAll();
    }

    private void saveInitialSteps(Callback callback, DataReadResponse response) {
        HashMap<Long, Integer> heatMap = mapStepsByHour(response);

        // Each hour key becomes its own save task, queued behind the earlier flush.
        for(Map.Entry<Long, Integer> entry: heatMap.entrySet())
            executor.execute(createSaveTask(entry.getKey(), entry.getValue()));

        Logger.error("initDB : Complete");

        // The total read is queued after all save tasks, so getTotalSteps sees every saved hour;
        // when the helper is not authorized or steps are disabled, the callback is not invoked on
        // this path.
        if(StepHistoryHelper.getInstance().isAuthorized() && AppConfig.stepEnabled)
            executor.execute(() -> notifyInitComplete(callback));
    }

    private void notifyInitComplete(Callback callback) {

        // Reads the sum on the executor thread, then hands it to the main thread for the web
        // event.
        int total = this.stepDao.getTotalSteps();
        postTotalSteps(total);

        Logger.error("initDB 토탈 걸음 : " + total);

        if(callback != null) callback.onDone();
    }

    private Runnable createSaveTask(long date, int count) {
        return () -> saveStepCount(date, count);
    }

    private static void onInitError(Callback callback, Exception e) {
        if(callback != null) callback.onDone();
        Logger.error("init 데이터 조회 오류 : " + e);
    }

    /**
     * Sums step deltas per toHourKey value: two points whose start times give the same key, with
     * 30 and 20 steps, end up as one entry of 50.
     */
    private HashMap<Long, Integer> mapStepsByHour(DataReadResponse response) {

        HashMap<Long, Integer> heatMap = new HashMap<>();

        for(Bucket bucket : response.getBuckets()) {

            DataSet dataSet = bucket.getDataSet(DataType.TYPE_STEP_COUNT_DELTA);

            // Buckets without step data are skipped.
            if(dataSet == null)
                continue;

            for (DataPoint dp : dataSet.getDataPoints()) {

                Date date  = new Date(dp.getStartTime(TimeUnit.MILLISECONDS));

                // 날짜 키 생성
                long key = StepHistoryHelper.getInstance().toHourKey(date);

                // 기존 값 가져오기
                int sum = heatMap.get(key) != null ? heatMap.get(key) : 0;

                // As a side effect, lastTime ends as the end time of the last point iterated,
                // overwriting the value syncSteps set.
                this.lastTime = dp.getEndTime(TimeUnit.MILLISECONDS);

                // 날짜별 값 저장
                heatMap.put(key, sum + dp.getValue(Field.FIELD_STEPS).asInt());

            }

        }

        return heatMap;
    }

    private void saveStepCount(long key, int count) {
        this.stepDao.saveSteps(key, count);
    }

    public boolean isSignedIn() {
        return GoogleSignIn.hasPermissions(getAccount(), AppConfig.fitnessOptions);
    }

    public boolean requestSignIn(String callbackName, MainActivity.WebListener listener) {

        // Returns whether permission was already granted; false means a permission request was
        // launched and tracking has not started yet.
        boolean isSigned = isSignedIn();

        if(!isSigned) {
            this.activity.setSignInCallback(callbackName, listener);
            // The callback and listener are stored on the activity first, and request code 9200
            // identifies this request when the activity receives the result.
            GoogleSignIn.requestPermissions(this.activity, 9200, getAccount(), AppConfig.fitnessOptions);
        } else {
            startTracking(false);
        }

        return isSigned;
    }

    public void startTracking(boolean sync) {

        // A stored start time is reused, so tracking resumes from the original moment after a
        // restart; only when none is stored (0) is the current time taken and persisted.
        this.startTime = PrefStore.getInstance().getCaddieModeTime();

        if(this.startTime == 0) {
            this.startTime = System.currentTimeMillis();
            PrefStore.getInstance().setCaddieModeTime(this.startTime);
        }

        // Both checks run asynchronously and independently; each subscribes its type only if
        // listSubscriptions shows it missing.
        checkSubscriptions(DataType.TYPE_STEP_COUNT_DELTA);
        checkSubscriptions(DataType.TYPE_DISTANCE_DELTA);

        registerPointListener(sync);

    }

    private void checkSubscriptions(DataType dataType) {
        this.recordClient.listSubscriptions().addOnSuccessListener(l -> verifySubscribed(dataType, l)).addOnFailureListener(e -> logSubscribeCheckFailure(e));
    }

    private void registerPointListener(boolean sync) {

        // Adding is skipped once a registration has succeeded, until the listener is removed.
        if(!this.subscribed) {
            // Asks for step deltas every 1000 ms, allowing delivery as fast as every 10 ms.
            SensorRequest request = new SensorRequest.Builder()
                    .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                    .setSamplingRate(1000, TimeUnit.MILLISECONDS)
                    .setFastestRate(10, TimeUnit.MILLISECONDS)
                    .build();
            this.sensorClient.add(request, this.pointListener).addOnSuccessListener(this::onRegisterSuccess).addOnFailureListener(StepCounter::onRegisterFailure);
        }

        // With sync true the history sync starts right away, without waiting for the asynchronous
        // registration to finish.
        if(sync) syncSteps(null);
    }

    private void verifySubscribed(DataType dataType, List l) {

        boolean isSubscribed = false;

        // Unchecked cast of the raw subscription list; any subscription with an equal data type
        // counts as a match.
        for(Subscription subscription : (List<Subscription>) l) {
            if(dataType.equals(subscription.getDataType()))
                isSubscribed = true;
        }

        if(!isSubscribed) subscribeDataType(dataType);

    }

    private static void logSubscribeCheckFailure(Exception e) {
        Logger.error("구독 체크 실패 : " + e);
    }

    private void subscribeDataType(DataType dataType) {
        this.recordClient.subscribe(dataType).addOnSuccessListener(v -> onSubscribed(dataType, v)).addOnFailureListener(error -> onSubscribeFailure(dataType, error));
    }

    private static void onSubscribed(DataType dataType, Void v) {
        Logger.error(dataType + " 구독 성공");
    }

    private static void onSubscribeFailure(DataType dataType, Exception e) {
        Logger.error(dataType + " 구독 실패 : " + e);
    }

    /**
     * A single listener instance is kept so that remove receives the same object that add was
     * given.
     */
    private final OnDataPointListener pointListener = this::onDataPoint;

    private void onDataPoint(DataPoint dp) {

        // lastTime advances with every live point, even when no read follows.
        this.lastTime = dp.getEndTime(TimeUnit.MILLISECONDS);

        // Each point triggers a full history read from startTime, so the reported figure is the
        // running total rather than this point's delta.
        if(StepHistoryHelper.getInstance().isAuthorized() && AppConfig.stepEnabled)
            readTodaySteps();

    }

    private void readTodaySteps() {
        // The range runs from the tracking start to now in one-day buckets; publishStepTotal sums
        // them all, so a range spanning midnight still yields one total.
        DataReadRequest request = buildDailyRequest(this.startTime, System.currentTimeMillis());
        this.historyClient.readData(request).addOnSuccessListener(this::publishStepTotal).addOnFailureListener(StepCounter::logReadError);
    }

    private DataReadRequest buildDailyRequest(long startTime, long endTime) {
        return new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_STEP_COUNT_DELTA)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .bucketByTime(1, TimeUnit.DAYS)
                .build();
    }

    /**
     * Used by syncSteps; minute granularity lets steps land under the right hour key.
     */
    private DataReadRequest buildMinuteRequest(long startTime, long endTime) {
        return new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_STEP_COUNT_DELTA)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .bucketByTime(1, TimeUnit.MINUTES)
                .build();
    }

    private void publishStepTotal(DataReadResponse response) {

        HashMap<Long, Integer> heatMap = mapStepsByHour(response);

        int totalSteps = 0;
        // Adds every hour entry: entries of 50 and 120 post a total of 170.
        for(Map.Entry<Long, Integer> entry: heatMap.entrySet())
            totalSteps += entry.getValue();

        postTotalSteps(totalSteps);
    }

    private void postTotalSteps(int totalSteps) {
        // Posting moves the bridge call to the main thread, since callers may run on the executor
        // or in a Fit task callback.
        this.mainHandler.post(() -> sendTotalSteps(totalSteps));
    }

    private static void sendTotalSteps(int steps) {

        try {

            JSONObject params = new JSONObject();
            params.put("steps", steps);

            WebEventBridge.triggerEvent("totalSteps", params.toString());

        } catch(JSONException e) {
            Logger.error("StepCounterService Total Steps Error : " + e);
        }

    }

    private static void logReadError(Exception e) {
        Logger.error("데이터 조회 오류 : " + e);
    }

    public void refreshSteps() {
        // Does nothing until a registration has succeeded, or while steps are disabled; the read
        // is started from the executor thread.
        if(this.listenerRegistered && AppConfig.stepEnabled)
            executor.execute(this::readTodaySteps);
    }

    public void unregisterPointListener() {
        this.sensorClient.remove(this.pointListener).addOnSuccessListener(this::onUnregisterSuccess).addOnFailureListener(StepCounter::onUnregisterFailure);
    }

    private void onRegisterSuccess(Void v) {
        Logger.error("리스너 등록 성공");
        this.subscribed = true;
        this.listenerRegistered = true;
    }

    private static void onRegisterFailure(Exception e) {
        Logger.error("리스너 등록 실패");
    }

    private void onUnregisterSuccess(Boolean v) {
        Logger.error("리스너 제거 성공");
        this.listenerRegistered = false;
        this.subscribed = false;
    }

    private static void onUnregisterFailure(Exception e) {
        Logger.error("리스너 제거 실패 : " + e);
    }

    public void sendErrorResult(String callbackName) {
        CallbackRegistry.getInstance().invokeFunc(callbackName, fitErrorJson);
    }

    public void enableCaddieMode() {

        PrefStore.getInstance().setCaddieMode(true);

        // The current shake type is returned to the web callback "setCaddieMode" before shake
        // detection is turned off.
        String param = "{\"result\":true, \"shakeType\":\"" + ShakeDetector.getInstance().getShakeType() + "\"}";
        CallbackRegistry.getInstance().invokeFunc("setCaddieMode", param);

        ShakeDetector.getInstance().setEnabled(false);
    }

    public void stopTracking() {

        // The table flush is queued on the executor while listener removal proceeds
        // asynchronously.
        executor.execute(createFlushTask());

        unregisterPointListener();

        PrefStore.getInstance().setCaddieMode(false);
        // Clearing the stored start time makes the next startTracking begin at a new current time
        // instead of resuming.
        PrefStore.getInstance().setCaddieModeTime(0);

        this.lastTime = 0;

        // Restores the shake detection that enableCaddieMode turned off.
        ShakeDetector.getInstance().setEnabled(true);

    }

}
