/*
 * Supplies step and distance data as JSON for web callbacks, through a lazily created singleton.
 * init must run first to set the Context and the step DAO. createStepJson turns stored step
 * records into an object with the auth flag, the step list and an estimated kcal value, and
 * getStepList loads those records by running the DAO query on a thread pool and waiting for it.
 * requestTotalDistance asks the fitness history service for daily buckets since a start time, adds
 * up their distance deltas and delivers the total, rounded to 0.1, through WebListener.onResult. A
 * start time of 0 or a failed request delivers 0.
 */
package app.core;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.zenvotix.rawady.zenvotix.MainActivity;
import com.zenvotix.rawady.zenvotix.model.db.StepDB;

import app.report.ErrorReporter;
import app.util.Logger;

import app.dao.StepDao;
import app.model.StepRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StepHistoryHelper {
    private Context context;
    private StepDao stepDao;
    private boolean authorized = false;
    /**
     * A cached pool creates threads as needed and reuses idle ones, so concurrent getStepList
     * calls never queue behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private static class StepHistoryHolder{
        private static final StepHistoryHelper instance = new StepHistoryHelper();
    }

    private StepHistoryHelper(){
    }

    public static StepHistoryHelper getInstance(){
        return  StepHistoryHolder.instance;
    }

    /**
     * Must precede getStepList and requestTotalDistance, which use stepDao and context.
     */
    public void init(Context context){
        this.context = context;
        this.stepDao = StepDB.getInstance(context).getStepDao();
    }

    private void putTotalDistance(float distanceMeter, JSONObject object, String webCallbackMethod, MainActivity.WebListener weblistener ) {
        Logger.error( "getTotalDistance: : "+distanceMeter);

        // Rounds to one decimal. Example: 1234.567 becomes 12345.67, rounds to 12346 and is put as
        // 1234.6.
        float total = distanceMeter*10;
        try {
            object.put("distance", Math.round(total) / 10.0);

        } catch (JSONException e) {
            weblistener.onResult(webCallbackMethod, object.toString());
            ErrorReporter.getInstance().reportException(e);
            Logger.error(e.toString());
        }
        weblistener.onResult(webCallbackMethod, object.toString());
    }

    private void addBucketDistances(JSONObject object, String webCallbackMethod, MainActivity.WebListener weblistener, DataReadResponse dataReadResponse) {

        float stepDistance = 0;

        // Adds every field value of every data point in each daily distance bucket. Buckets
        // without distance data add nothing, so the total can be 0.
        for (Bucket bucket : dataReadResponse.getBuckets()) {
            DataSet dataSet = bucket.getDataSet(DataType.TYPE_DISTANCE_DELTA);
            if (dataSet!=null&&dataSet.getDataPoints().size()>0) {
                for (DataPoint dp : dataSet.getDataPoints()) {
                    for (Field field : dp.getDataType().getFields()) {
                        Logger.error("라운드 동안 걸은 거리 m : "+ (dp.getValue(field).asFloat()));
                        stepDistance+=dp.getValue(field).asFloat();
                    }
                }
            }
        }


        putTotalDistance(stepDistance, object, webCallbackMethod, weblistener);
    }

    private void onDistanceFailure(JSONObject object, String webCallbackMethod, MainActivity.WebListener weblistener, Exception e) {
        // A failed request reports 0, the same value as no distance walked.
        putTotalDistance(0, object, webCallbackMethod, weblistener);
        Logger.error( "getTotalDistance onFailure: " + e.getMessage());
    }

    public  JSONObject createStepJson(boolean authorized, List<StepRecord> stepRecords ) {

        JSONObject object = new JSONObject();
        JSONArray arr = new JSONArray();
        try {
            object.put("auth", authorized);
            int totalSteps = 0;
            for (StepRecord r : stepRecords) {
                JSONObject info = new JSONObject();
                info.put("time", r.getTime());
                info.put("steps", r.getSteps());
                totalSteps += r.getSteps();
                arr.put(info);
            }
            object.put("stepList", arr);
            // Estimates 0.03 kcal per step, rounded to one decimal. Example: 1234 steps gives
            // 37.02, then 370.2, rounds to 370 and becomes 37.0. A JSONException leaves the object
            // with whatever fields were already set.
            object.put("kcal", Math.round((totalSteps * 0.03) * 10) / 10.0);
        } catch (JSONException e) {
            Logger.error("createJson Error : "+e);
        }
        return object;
    }

    public  long toHourKey(Date date) {
        // Gives a yyyyMMddHH number whose numeric order matches time order at hour resolution.
        return  Long.parseLong( new SimpleDateFormat("yyyyMMddHH", Locale.KOREAN).format(date));
    }

    public List<StepRecord> getStepList() {

           List<StepRecord> stepRecords = new ArrayList<>();
           try {
                // future.get blocks the caller until the query on the pool thread finishes.
                FutureTask future = new FutureTask(() -> stepDao.getAll());
                executor.execute(future);
                stepRecords = (List<StepRecord>) future.get();
           }catch (Exception e) {
                // 실패 시 빈 목록 반환
          }
          return stepRecords;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean b) {
        this.authorized = b;
    }

    public void requestTotalDistance(long startTime, JSONObject infoObject, String webCallbackMethod, MainActivity.WebListener weblistener) {
        try {
            // A start time of 0 skips the query and reports 0 at once.
            if (startTime == 0) {
                     putTotalDistance(0, infoObject, webCallbackMethod, weblistener);
                     return;
            }

            // Data is grouped into one-day buckets from startTime to now. Step counts are also
            // aggregated, but only the distance data sets are read from the response.
            DataReadRequest readRequest =  new DataReadRequest.Builder()
                    .aggregate(DataType.TYPE_STEP_COUNT_DELTA).aggregate(DataType.TYPE_DISTANCE_DELTA)  // total distance
                    .bucketByTime(1, TimeUnit.DAYS)
                    .setTimeRange(startTime, System.currentTimeMillis(), TimeUnit.MILLISECONDS).build();

            // The callbacks run asynchronously, so this method returns before the distance
            // arrives. The result reaches the web layer only through weblistener.
            Fitness.getHistoryClient(context,
                          GoogleSignIn.getAccountForExtension(context,
                                                AppConfig.fitnessOptions))
                        .readData(readRequest)
                        .addOnSuccessListener((result) -> addBucketDistances(infoObject, webCallbackMethod, weblistener, result))
                        .addOnFailureListener((e) -> onDistanceFailure(infoObject, webCallbackMethod, weblistener, e));
                      }
                    catch (Exception e) {
                        ErrorReporter.getInstance().reportException(e);
                        Logger.error(e.toString());
                    }
                }
    }
