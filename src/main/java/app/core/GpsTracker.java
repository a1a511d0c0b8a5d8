package app.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentSender;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import app.bridge.PermissionHelper;
import app.bridge.StoreLocationManager;
import app.bridge.WebEventBridge;
import app.bridge.WelcomeManager;
import app.gps.GpsOffGnssCallback;
import app.gps.GpsOffStatusListener;
import app.util.DeviceUtils;
import app.util.LocationTracker;
import app.util.Logger;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.zenvotix.rawady.zenvotix.MainActivity;
import com.zenvotix.rawady.zenvotix.PersonalApplication;

import org.json.JSONObject;

/**
 * Singleton that receives fixes from LocationTracker and forwards position and timeout results to
 * WebEventBridge.
 */
public class GpsTracker implements LocationTracker.LocationCallback {

    private int lastUpdateTime;

    // Gps 정보
    private int gpsMeter;
    /**
     * gpsTick is in minutes (multiplied by 60 below). gpsInterval and gpsTimeout are compared
     * against second differences. gpsMeter is passed as the minimum distance.
     */
    private int gpsTick;
    private int gpsInterval;

    // gps 연결 확인 타임아웃 시간
    private int gpsTimeout;

    private Location originLocation;
    private Location lastLocation;

    private LocationManager locationManager;
    private GpsStatus.Listener gpsStatusListener;
    private GnssStatus.Callback gnssStatusCallback;

    // gps 상태 확인 요청 시간
    private int requestTime;

    /**
     * Both at 0.0 means no test coordinates: updateMockLocation then copies the real fix.
     */
    private Double testLatitude;
    private Double testLongitude;

    private boolean gpsListening;
    private boolean continuousMode;
    private boolean immediateRequest;
    private boolean timeoutPending;

    /**
     * Singleton 처리를 위해 Static Class 로 생성
     */
    private static class SingletonHolder {
        /**
         * Created on the first getInstance() call; JVM class initialization makes the creation
         * happen once.
         */
        private static final GpsTracker instance = new GpsTracker();
    }

    /**
     * Singleton 처리를 위해 Private 생성자 생성
     */
    private GpsTracker() {

        this.immediateRequest = false;

        this.testLatitude = 0.0;
        this.testLongitude = 0.0;

        this.requestTime = 0;
        this.timeoutPending = false;
    }

    /**
     * Singleton 객체 반환
     */
    public static GpsTracker getInstance() {

        return GpsTracker.SingletonHolder.instance;
    }

    // 현재 위치 정보 요청 시작
    // 위치 설정이 확인되면 호출됨
    private void requestLocationNow() {
        requestLocation(true);
    }

    // 위치 서비스를 사용할 수 있는 위치 설정인 경우
    private void onLocationSettingsSuccess(MainActivity activity, LocationSettingsResponse locationSettingsResponse) {

        Logger.error("GPS onSuccess");

        activity.runOnUiThread(this::requestLocationNow);
    }

    // 위치 서비스 설정이 필요한 경우 호출
    private static void resolveLocationSettings(MainActivity activity, Exception e) {

        if (e instanceof ResolvableApiException) {

            try {
                Logger.error("GPS ResolvableApiException");

                ((ResolvableApiException) e).startResolutionForResult(activity, 9100);

            } catch (IntentSender.SendIntentException sie) {

                Logger.error("checkGpsService addOnFailureListener Exception : " + sie.getMessage());
            }
        }
    }


    /**
     * gps 연결 상태 listener 시작
     */
    @SuppressLint("MissingPermission")
    private void startGpsListening() {

        // locationManager stays null until initialize(). gpsListening keeps startGps() from
        // registering twice.
        if (locationManager != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                // 버전에 따른 다른 Callback 사용
                locationManager.registerGnssStatusCallback(gnssStatusCallback);

            } else {

                locationManager.addGpsStatusListener(gpsStatusListener);
            }

            gpsListening = true;

            Logger.warn("------------ start gps off listen");
        }
    }


    /**
     * 위치 서비스 설정을 체크
     */
    public void checkLocationSettings() {

        MainActivity activity = PersonalApplication.getCurrentActivity();

        LocationRequest mRequest = LocationRequest.create();
        mRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mRequest);

        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build());

        task.addOnSuccessListener(activity, result -> onLocationSettingsSuccess(activity, result));

        task.addOnFailureListener(activity, ex -> resolveLocationSettings(activity, ex));
    }


    /**
     * 현재 위치 서비스 상태 업데이트
     */
    public void refreshGpsState() {

        boolean isLocalGpsPermAvail = false;

        // 위치 권한 획득한게 있으면...
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            isLocalGpsPermAvail = PermissionHelper.isGranted(Manifest.permission.ACCESS_FINE_LOCATION);

        } else {

            // GPS 권한 상태값 업데이트
            isLocalGpsPermAvail = true;
        }

        // GPS 기능 on 설정 상태값 업데이트
        final boolean isLocalGpsOn = DeviceUtils.isGpsEnabled(PersonalApplication.getCurrentActivity());

        final boolean prevGpsPerm = PrefStore.getInstance().isLocalGpsPerm();

        final boolean prevGpsOn = PrefStore.getInstance().isLocalGpsOn();

        // GPS 권한 및 설정 on 상태가 달라졌으면...
        if ((isLocalGpsPermAvail != prevGpsPerm) ||
                (isLocalGpsOn != prevGpsOn)) {

            // 현재 위치 상태 전달
            WebEventBridge.setCurrentPosition(0);

            // 상태값 업데이트
            PrefStore.getInstance().setLocalGpsPerm(isLocalGpsPermAvail);

            PrefStore.getInstance().setLocalGpsOn(isLocalGpsOn);
        }

        // 위치 권한 획득 및 GPS 설정 on 이면...
        if (isLocalGpsPermAvail && isLocalGpsOn) {

            // 현재 위치 정보 업데이트 루틴 실행
            startGpsCycle();
        }
    }

    /**
     * 위치 테스트 좌표 다음 위치로 이동
     */
    public void updateMockLocation(boolean next) {

        // Before the first fix there is nothing to move; handleLocation applies the test
        // coordinates to that fix.
        if (lastLocation == null) {

            return;
        }

        // 테스트 좌표를 실제 좌표값으로 설정함
        if ((testLatitude == 0.0) && (testLongitude == 0.0)) {

            // lastLocation is the same object received in handleLocation, so this changes that
            // fix.
            lastLocation.setLatitude(originLocation.getLatitude());

            lastLocation.setLongitude(originLocation.getLongitude());

        } else {

            // 다음 좌표로 변경 (약 10미터)
            if (next) {

                testLatitude += 0.0001;

                testLongitude += 0.0001;
            }

            lastLocation.setLatitude(testLatitude);

            lastLocation.setLongitude(testLongitude);
        }
    }

    /**
     * gps 중지
     */
    @SuppressLint("MissingPermission")
    public void stopGps() {

        LocationTracker.getInstance().stop();

        Logger.warn("============== gps stop! ============");

        if (locationManager != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                // 버전에 따른 다른 Callback 사용
                locationManager.unregisterGnssStatusCallback(gnssStatusCallback);

            } else {

                locationManager.removeGpsStatusListener(gpsStatusListener);
            }

            gpsListening = false;

            Logger.warn("------------ stop gps off listen");
        }
    }

    /**
     * gps 시작
     */
    @SuppressLint("MissingPermission")
    public void startGps() {

        LocationTracker.getInstance().start();

        Logger.warn("============== gps start! ============");

        if (gpsListening == false) {

            startGpsListening();
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void initialize() {

        locationManager = (LocationManager) PersonalApplication.getCurrentActivity().getSystemService(Context.LOCATION_SERVICE);

        // 버전에 따른 다른 Callback 사용
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            gnssStatusCallback = new GpsOffGnssCallback();

        } else {

            gpsStatusListener = new GpsOffStatusListener();
        }

        originLocation = new Location("originLocation");

        // 위치 추적기 초기화
        final int gps_refresh_interval = 60;
        LocationTracker.getInstance().init(PersonalApplication.getCurrentActivity(), this, gps_refresh_interval, 0);
    }

    public void updateLastLocation(Location loc) {

        // Rejects a fix if either coordinate is exactly 0, which is stricter than handleLocation,
        // which needs only one non-zero.
        if ((loc != null) &&
                (loc.getLongitude() != 0.0) &&
                (loc.getLatitude() != 0.0)) {

            lastLocation = loc;
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        Logger.debug("onLocationChanged : " + location);

        handleLocation(location);
    }

    public void checkRequestTimeout() {

        // 타임아웃 조건 확인 종료
        if (timeoutPending == false) {
            return;
        }

        // In seconds. With requestTime 100 and gpsTimeout 30, failure (1) is sent at 131, once per
        // request, and only if a caller polls this.
        final int diff = AppUtils.currentTimeSeconds() - requestTime;

        // 타임아웃 시간 경과 체크
        if (diff > gpsTimeout) {

            // gps 정보 확보하지 못한 상태 전송
            WebEventBridge.sendLastLocation(1);

            // 타임아웃 조건 확인 종료
            timeoutPending = false;
        }
    }

    public void checkLastLocation() {

        try {

            // 마지막 캐시된 위치 정보 반환
            final JSONObject ji_last_location = PrefStore.getInstance().getLastLocation();

            Logger.error("diff : " + ji_last_location.toString());

            // A missing timestamp reads as 0, which makes diff large and forces a fresh request.
            final int timestamp = JsonUtils.getInt(ji_last_location, "timestamp");

            final int diff = AppUtils.currentTimeSeconds() - timestamp;

            Logger.error("diff : " + diff + ", gpsInterval : " + gpsInterval + ", " + (diff - gpsInterval));

            // 마지막 위치가 gps 주기 이내면 그대로 반환
            if (diff <= gpsInterval) {

                // 현재 좌표값 전송
                WebEventBridge.sendLastLocation(0);

            } else {

                // 위치 새로 요청
                requestLocation(true);
            }
        } catch (Exception ex) {
            Logger.error("setCheckLastLocation : " + ex.getMessage());
        }
    }

    public void requestLocation(boolean immediate) {
        // Flags are set before refreshGpsState() so that a fix arriving during the restart sees
        // this request.
        immediateRequest = immediate;
        timeoutPending = true;
        requestTime = AppUtils.currentTimeSeconds();
        refreshGpsState();
    }

    // 연속대기 체크
    public void setContinuousMode(boolean continuousMode) {

        // 연속대기 상태 저장
        this.continuousMode = continuousMode;

        // 위치서비스 기능이 on 일때만
        if (DeviceUtils.isGpsEnabled(PersonalApplication.getCurrentActivity())) {

            // 다시 갱신 요청함...
            requestLocation(true);
        }
    }

    public void handleLocation(Location location) {

        if (location == null) {

            return;
        }

        // (0,0) is treated as no fix and ignored entirely.
        if ((location.getLongitude() != 0.0) || (location.getLatitude() != 0.0)) {

            lastLocation = location;

            originLocation.setLatitude(location.getLatitude());
            originLocation.setLongitude(location.getLongitude());

            // Applies the test coordinates, if any, without advancing them.
            updateMockLocation(false);

            // 즉시 요청일때...
            if (immediateRequest) {

                // 현재 좌표값 전송
                WebEventBridge.sendLastLocation(0);

                // 즉시반환 해제
                immediateRequest = false;

                // 타임아웃 조건 확인 종료
                timeoutPending = false;
            } else {

                // 타임아웃 조건 확인 종료
                timeoutPending = false;

                // 위치 연속 모드 적용
                if (continuousMode) {

                    String loc_service = location.getProvider();

                    // Only the first three characters are compared, so any provider starting with
                    // "gps" counts; other providers never send the caddie update.
                    if ((loc_service != null) &&
                            (loc_service.length() > 3)) {

                        loc_service = loc_service.substring(0, 3);
                    }

                    if ("gps".equals(loc_service)) {

                        // 현재 좌표값 전송
                        WebEventBridge.setCurrentPositionCaddie(0);
                    }
                }

                int currTime = AppUtils.currentTimeSeconds();

                // Throttles regular updates: gpsTick 5 allows one per 300 s, and gpsTick 0 never
                // throttles. The early return also skips the welcome and nearby-store checks.
                if ((currTime - lastUpdateTime) < (gpsTick * 60)) {
                    return;
                }

                lastUpdateTime = currTime;

                // 현재 좌표값 전송
                WebEventBridge.setCurrentPosition(0);
            }

            WelcomeManager.getInstance().checkLocationWelcome();

            StoreLocationManager.getInstance().checkNearbyStore();
        }
    }

    /**
     * gps 설정값 수정
     */
    public void setGpsParams(int tick, int meter, int interval, int timeout) {

        gpsTick = tick;
        gpsMeter = meter;
        gpsInterval = interval;
        gpsTimeout = timeout;

        // Non-immediate, so the first fix goes through the throttled path, which ends the timeout.
        requestLocation(false);

        Logger.debug("GpsTick : " + gpsTick + ", GpsMeter : " + gpsMeter + ", GpsInterval : " + gpsInterval + ", GpsTimeout : " + gpsTimeout);
    }

    public void setTestLocation(String latitude, String longitude) {

        // Empty input becomes "0.0", which turns test coordinates off. If either fails to parse,
        // both keep their old values.
        if (DeviceUtils.isNullOrEmpty(latitude)) {

            latitude = "0.0";
        }

        if (DeviceUtils.isNullOrEmpty(longitude)) {

            longitude = "0.0";
        }

        try {

            double parsedLatitude = Double.parseDouble(latitude);

            testLongitude = Double.parseDouble(longitude);

            testLatitude = parsedLatitude;

        } catch (Exception e) {

            Logger.error("setTestLocation : " + e.getMessage());
        }

        // 위치 테스트 처리: 좌표값 적용
        updateMockLocation(true);

        WelcomeManager.getInstance().checkLocationWelcome();
    }

    /**
     * gps 설정 적용 후 중지했다가 다시 시작
     */
    public void startGpsCycle() {

        Logger.info("gpsTest startGpsCycle1 : " + (continuousMode ? "연속 모드" : "기본 모드"));

        // 연속대기인경우
        int sec_gps_tick = continuousMode ? 0 : (gpsTick * 60);

        // 미터 기능 사용
        LocationTracker.getInstance().setMinDistanceMeter(gpsMeter);

        // 시간 기능 사용
        LocationTracker.getInstance().setMinTimeSec(sec_gps_tick);

        // gps 중지
        stopGps();

        // gps 다시 시작
        startGps();
    }
}
