/*
 * Detects signs of a rooted device and computes a fingerprint of the app's signing certificates.
 * isDeviceRooted chains four independent probes with short-circuit ||, so later probes run only
 * while earlier ones report nothing. On a positive result it shows a translated alert whose button
 * exits the app. getAppSignatureHash stands alone and returns an uppercase hex SHA-256 over all
 * signers, or null when the lookup fails.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import com.zenvotix.rawady.zenvotix.PersonalApplication;

import app.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityHelper {

    /**
     * Returns true at the first listed path that exists, logging it; the remaining paths are not
     * checked.
     */
    private static boolean isRootedByFiles() {
        String[] paths = {"sbin/su", "/system/su", "system/bin/su", "system/sbin/su", "system/xbin/su",
                "system/xbin/mu", "system/bin/.ext", "system/bin/.ext/.su", "system/xbin/.ext",
                "system/usr/su-backup", "data/data/com.noshufou.android.su", "system/app/Superuser.apk",
                "system/app/su.apk", "data/local/su","data/local/bin/su" ,
                "data/local/xbin/su", "system/bin/failsafe/su", "su/bin/su",
        };

        for (int i = 0; i < paths.length; i++) {
            String path = paths[i];
            File file = new File(path);
            if (file.exists()) {
                Logger.error("SecurityHelper : RootedFiles - " + file.getAbsolutePath() + file.getName());
                return true;
            }
        }

        return false;
    }

    /**
     * Counts as rooted whenever starting a process named su does not throw; any Exception or
     * Error, such as a missing binary, yields false.
     */
    private static boolean isRootedByExec() {
        try {
            Runtime.getRuntime().exec("su");
            return true;
        } catch (Error | Exception e) {
            return false;
        }
    }

    /**
     * True when which prints at least one line for su. Any Throwable, including a missing which
     * binary, yields false, and the process is destroyed in every case.
     */
    private static boolean isRootedByWhich() {
        Process process = null;

        try {
            process = Runtime.getRuntime().exec(new String[]{"system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return in.readLine() != null;
        } catch (Throwable e) {
            return false;
        } finally {
            if(process != null) {
                process.destroy();
            }
        }
    }

    private static boolean hasTestKeys() {
        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    public static void showAlertDialog(String msg, String buttonText) {
        AppUtils.showAlert(msg,buttonText,SecurityHelper::onDialogDismissed);
    }

    public static void showAlertForKeys(String msgKey, String buttonKey) {
        showAlertDialog(LocaleManager.translate(msgKey), LocaleManager.translate(buttonKey));
    }

    /**
     * API 28 and later read the signers from SigningInfo, earlier versions from the signatures
     * field. Every signer is fed to one digest in array order, so several signers hash as their
     * concatenation. A NameNotFoundException or NoSuchAlgorithmException is logged and the method
     * returns null.
     */
    public static String getAppSignatureHash() {
        Context context = PersonalApplication.getAppContext();
        String hash = null;
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        Signature[] signatures = null;
        int flags;
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                flags = PackageManager.GET_SIGNING_CERTIFICATES;
                PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
                SigningInfo signingInfo = packageInfo.signingInfo;
                signatures = signingInfo.getApkContentsSigners();
            } else {
                flags = PackageManager.GET_SIGNATURES;
                PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
                signatures = packageInfo.signatures;
            }

            MessageDigest md = MessageDigest.getInstance("SHA-256");
            for (Signature signature : signatures) {
                md.update(signature.toByteArray());
            }

            final byte[] digest = md.digest();
            hash = bytesToHex(digest);

        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("SecurityHelper : getAppHash NameNotFoundException - " + e.getMessage());
            hash = null;
        } catch (NoSuchAlgorithmException e) {
            Logger.error("SecurityHelper : getAppHash NoSuchAlgorithmException - " + e.getMessage());
            hash = null;
        }

        Logger.error("SecurityHelper : getAppHash hash - " + hash);
        return hash;
    }

    /**
     * Formats each byte as two hex digits, with negative bytes rendered unsigned, then uppercases:
     * {10, -1} gives "0AFF", and a 32-byte SHA-256 digest gives 64 characters.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }

        return builder.toString().toUpperCase();
    }

    public static boolean isDeviceRooted() {

        Logger.error("SecurityHelper : 루팅 디바이스 체크");
        boolean flagRooted = isRootedByFiles() || isRootedByExec() || isRootedByWhich() || hasTestKeys();

        if(flagRooted) {
            showAlertForKeys("PSN_NA_020", "PSN_NA_024");
        }

        return flagRooted;
    }

    /**
     * Matches DialogInterface.OnClickListener, so any button press on the alert ends the app with
     * code 100.
     */
    private static void onDialogDismissed(DialogInterface dialog, int which) {
        AppUtils.exitApp(100);
    }
}
