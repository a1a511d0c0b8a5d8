/*
 * Holds process-wide settings in static fields: the server hosts and the URLs built from them,
 * layout and session limits, flags that the page and screens read and write, Google Fit step
 * options, and shared link and share helpers. init reads the package's debuggable flag and picks
 * debug or release default hosts. refreshServer and refreshSssServer then replace those defaults
 * with hosts saved in PrefStore, or save the default when none is saved. Each apply method
 * rebuilds the URL group for its host, so it has to run again whenever that host changes.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;

import app.model.AdHelper;
import app.model.ScoreCardFile;

import java.util.ArrayList;

import app.util.DeviceUtils;
import app.util.Logger;

public class AppConfig {
    public static String serverHost = "td1";
    /**
     * Built once when the class loads, from the initial host; init and applyServerHost rebuild it.
     */
    public static String serverUrl = "https://" + serverHost + ".service.example";
    public static String reportUrl;
    public static String nativeUrl;
    public static String loginPath;

    public static String sssServerHost = "sv1td1";
    public static String sssServerUrl = "https://" + sssServerHost + ".service.example";
    public static String frontOfficeUrl;
    public static String storeUrl;

    public static String authorizationKey = "Authorization4SS";
    public static String countryKey = "Country";
    public static String localeKey = "Locale";
    public static int maxImageWidth = 1920;
    public static int sessionMin = 180;
    public static int netTimeout = 30;
    public static int launchCount = 0;
    // Set while a photo upload runs; the page's photo_upload is refused meanwhile.
    public static boolean uploading = false;
    public static boolean landscape = false;

    // Foreground-browser URLs that close the browser (sent by the server's menu info).
    public static ArrayList<String> fgnExitList = new ArrayList<>();

    public static boolean loggedIn = false;
    public static boolean introDone = false;
    // Kept until the web bridge is ready: the share URL and the custom event ({name, param}).
    public static String shareUrl;
    public static String scriptFunc;
    // A server host chosen by the page, applied when the page has logged out.
    public static String pendingHost;
    public static boolean shakeAvailable = true;
    public static boolean stepEnabled = true;

    public static int screenWidth;
    public static int screenHeight;

    public static String message = "";
    public static boolean ready = false;
    public static boolean loaded = false;
    public static boolean visible = false;
    public static String title = "";
    public static String content = "";

    public static ArrayList<String> items = new ArrayList<>();
    public static boolean pending = false;
    public static boolean busy = false;
    public static boolean locked = false;
    public static boolean enabled = false;
    public static boolean active = false;
    /**
     * Requests read and write access for step count deltas and for DataType.F, plus three more
     * types added without an access argument.
     */
    public static final FitnessOptions fitnessOptions = FitnessOptions.builder()
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.F, FitnessOptions.ACCESS_WRITE)
            .addDataType(DataType.F, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_DISTANCE_DELTA)
            .addDataType(DataType.j)
            .addDataType(DataType.k)
            .build();

    public static boolean debug = false;

    private static AdHelper adHelper = new AdHelper();
    private static ScoreCardFile shareHelper = new ScoreCardFile();
    public static float fontScale = 1;

    /**
     * Uses the saved store host; when none is saved, it saves the current sssServerHost default
     * and uses that.
     */
    public static void refreshSssServer() {
        String sssServer = PrefStore.getInstance().getSssServerUrl();
        Logger.error("check server:" + sssServer);
        if (DeviceUtils.isNullOrEmpty(sssServer)) {
            sssServer = AppConfig.sssServerHost;
            PrefStore.getInstance().setSssServerUrl(sssServer);
        }
        AppConfig.applySssServerHost(sssServer);
    }
    public static void refreshServer() {
        String server = PrefStore.getInstance().getServerUrl();
        Logger.error("check server:" + server);
        if (DeviceUtils.isNullOrEmpty(server) || server.startsWith("http")) {
            server = AppConfig.serverHost;
            PrefStore.getInstance().setServerUrl(server);
        }
        AppConfig.applyServerHost(server);
    }

    public static ScoreCardFile getShareHelper() {
        return shareHelper;
    }

    public static AdHelper getAdHelper() {
        return adHelper;
    }

    /**
     * The debug flag must be set first, because it decides the log level and the default hosts
     * that the refresh calls fall back to when PrefStore holds nothing.
     */
    public static void init (Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // If the lookup throws, debug stays false and the release hosts are used.
            debug = (pm.getApplicationInfo(context.getPackageName(), 0).flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception ignored) {}
        Logger.verbose("Global.DEBUG : " + debug);
        Logger.setLevel(debug ? 1 : 6);

        serverHost = (debug ? "td1" : "psn");
        serverUrl = "https://" + serverHost + ".service.example";

        sssServerHost = (debug ? "sv1td1" : "store");
        sssServerUrl = "https://" + sssServerHost + ".service.example";

        AppConfig.refreshServer();
        AppConfig.refreshSssServer();
    }

    private static void applyServerHost(String host) {
        // The static serverHost is left unchanged here.
        serverUrl = "https://" + host + ".service.example";
        reportUrl = serverUrl + "/ss/tablet/report.html";
        nativeUrl = serverUrl + "/ss/personal3/native.html";
        loginPath = "/User/Login";

        // The two tester hosts keep their own serverUrl but take the native and report pages from
        // the td1 host.
        if (host.equals("tester01") || host.equals("tester02")) {
            nativeUrl = "https://td1.service.example/ss/personal3/native.html";
            reportUrl = "https://td1.service.example/ss/tablet/report.html";
        }
    }

    /**
     * Unlike applyServerHost, this is public. It only rebuilds the store URLs and does not save
     * the host to PrefStore.
     */
    public static void applySssServerHost(String host) {
        sssServerUrl = "https://" + host + ".service.example";
        frontOfficeUrl = sssServerUrl + "/sss/front-office";
        storeUrl = sssServerUrl + "/sscorestore/internal/native/store";
    }

    /**
     * Types 3 and 4 set the share target with a fixed app package name; any other type clears the
     * share helper.
     */
    public static void shareSns(int type, String filePath) {
        switch (type) {
            case 3:
                shareHelper.set(type, filePath, "com.instagram.android");
                break;
            case 4:
                shareHelper.set(type, filePath, "com.facebook.katana");
                break;
            default:
                shareHelper.clear();
                break;
        }
    }

    /**
     * Hands the link and scheme to the shared AdHelper, with true as the flag argument.
     */
    public static void openLink(String url, String scheme) {
        AppConfig.getAdHelper().set(url, true, scheme);
    }

    // The back key is reported to the page as its backButton event.
    public static boolean backButtonEnabled = true;
    // The main web view follows the device rotation (set by the page; portrait until then).
    public static boolean autoRotate = false;
    // The intro overlay's state: its artwork path, and whether it was shown and closed.
    public static String introPath = "";
    public static boolean introShown = false;
    public static boolean introClosed = false;
}
