/*
 * Reads device identifiers, app version data and GPS and network state from Android system
 * services, and offers two small helpers: hiding the soft keyboard and a string emptiness check.
 * Every method is static and stands alone, looking up a service through the given Context and
 * returning a fallback (null, "", -1 or false) when the service is missing or the query fails. The
 * three connectivity checks branch on API level: from M they inspect the NetworkCapabilities of
 * the active network through private helpers, and below M they read the active NetworkInfo type
 * inside a try block that logs and swallows any exception.
 */
package app.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;

import app.report.ErrorReporter;

/**
 * 디바이스 관련 모듈 클래스
 */

@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceUtils {

    // Returns the Settings.Secure ANDROID_ID string unchanged, except that one fixed value is
    // mapped to null, so callers must be ready for null.
    public static String getAndroidId(Context context) {
        @SuppressLint("HardwareIds") String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Logger.warn("#### android id #### : " + androidID);
        if ("9774d56d682e549c".equals(androidID)) {
            return null;
        }
        return androidID;
    }

    // Strips a leading manufacturer name from the model, e.g. maker "Xiaomi", model "Xiaomi Mi 9"
    // gives "Mi 9"; the prefix test is case-sensitive, so maker "samsung" with model "SM-G973F" is
    // returned unchanged.
    public static String getDeviceModel() {
        String maker = Build.MANUFACTURER;
        String model = Build.MODEL;
        Logger.debug("maker:" + maker + ", model:" + model);
        if (model.startsWith(maker)) {
            // replace removes every occurrence of the maker text, not only the prefix, and trim
            // drops the space left between the maker and the model.
            return model.replace(maker, "").trim();
        }
        return model;
    }

    // Yields null both when the telephony service is absent and when the read permission is
    // refused (SecurityException); otherwise it passes on whatever getLine1Number returns.
    public static String getPhoneNumber(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telManager == null) {
            return null;
        }

        try {
            @SuppressLint("HardwareIds") String number = telManager.getLine1Number();
            Logger.debug("PhoneNumber:" + number);
            return number;
        } catch (SecurityException e) {
            return null;
        }
    }

    // A null packageName means this app's own package; an unknown package is reported to
    // ErrorReporter and gives -1.
    public static int getVersionCode(Context context, String packageName) {
        try {
            if (packageName == null) {
                packageName = context.getPackageName();
            }

            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporter.getInstance().reportException(e);
            return -1;
        }
    }

    // Same lookup as getVersionCode, but an unknown package gives "" instead of -1.
    public static String getVersionName(Context context, String packageName) {
        try {
            if (packageName == null) {
                packageName = context.getPackageName();
            }

            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporter.getInstance().reportException(e);
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        // The WifiManager is taken from the application context rather than the passed context; ""
        // is returned only when the service is absent.
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiMgr != null) {
            return wifiMgr.getConnectionInfo().getMacAddress();
        }
        return "";
    }

    // Hides the keyboard only while the input method is accepting text, with no hide flags (0).
    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        }
    }

    // A null context gives false, as does a missing LocationManager; only the GPS provider is
    // checked, not the network provider.
    public static boolean isGpsEnabled(Context context) {

        if (context == null) {
            return false;
        }

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    // Any exception, not just NameNotFoundException, is treated as "not installed"; only whether
    // getPackageInfo succeeds matters, not the activities the flag asks for.
    public static boolean isPackageInstalled(Context context, String appPkg) {
        try {
            context.getPackageManager().getPackageInfo(appPkg, PackageManager.GET_ACTIVITIES);
        } catch(Exception e) {
            Logger.info("not installed package: " + appPkg);
            return false;
        }
        return true;
    }

    // Starts false and becomes true only when the active network is cellular (M and later) or a
    // connected TYPE_MOBILE network (below M).
    public static boolean isMobileConnected(Context context) {
        boolean isMobileActive = false;

        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isMobileActive = isMobileTransport(conManager);
            } else {
                try {
                    NetworkInfo netInfo = conManager.getActiveNetworkInfo();

                    if (netInfo != null) {
                        if (netInfo.isConnected()) {
                            if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                                isMobileActive = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.error("isMobileActive Exception : " + e.getMessage());
                }
            }
        }

        return isMobileActive;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean isMobileTransport(ConnectivityManager conManager) {
        if (conManager != null) {
            NetworkCapabilities capability = conManager.getNetworkCapabilities(conManager.getActiveNetwork());
            if (capability != null) {
                return capability.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            }
        }

        return false;
    }

    // Also treats the literal text "null" as empty, so "null" gives true; the comparison is
    // case-sensitive, so "NULL" gives false.
    public static boolean isNullOrEmpty(String inputString) {
        return inputString == null || inputString.isEmpty() || inputString.equals("null");
    }

    // True when the active network is connected by any of the transports checked in
    // hasAnyTransport (M and later), or when any active network is connected (below M).
    public static boolean isNetworkConnected(Context context) {
        boolean isNetworkActive = false;

        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isNetworkActive = hasAnyTransport(conManager);
            } else {
                try {
                    NetworkInfo netInfo = conManager.getActiveNetworkInfo();
                    if (netInfo != null) {
                        if (netInfo.isConnected()) {
                            isNetworkActive = true;
                        }
                    }
                } catch (Exception e) {
                    Logger.error("isNetworkActive Exception : " + e.getMessage());
                }
            }
        }

        return isNetworkActive;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean hasAnyTransport(ConnectivityManager conManager) {
        if (conManager != null) {
            NetworkCapabilities capability = conManager.getNetworkCapabilities(conManager.getActiveNetwork());
            if (capability != null) {
                return capability.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || capability.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capability.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        || capability.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            }
        }

        return false;
    }

    // Below M both TYPE_WIFI and TYPE_WIMAX count as Wi-Fi; from M only TRANSPORT_WIFI does, so
    // the two paths can differ for the same network.
    public static boolean isWifiConnected(Context context) {
        boolean isWifiActive = false;

        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isWifiActive = isWifiTransport(conManager);
            } else {
                try {
                    NetworkInfo netInfo = conManager.getActiveNetworkInfo();

                    if (netInfo != null) {
                        if (netInfo.isConnected()) {
                            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI
                                    || netInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
                                isWifiActive = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.error("isWiFiActive Exception : " + e.getMessage());
                }
            }
        }

        return isWifiActive;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean isWifiTransport(ConnectivityManager conManager) {
        if (conManager != null) {
            NetworkCapabilities capability = conManager.getNetworkCapabilities(conManager.getActiveNetwork());
            if (capability != null) {
                return capability.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            }
        }

        return false;
    }
}
