/*
 * Finds the package's launch activity, then broadcasts the count together with the package name
 * and that activity's class name.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;

/**
 * Puts the unread count on the app's launcher icon through the launchers' badge broadcast.
 */
public class BadgeCounter {

    public static void setBadge(Activity activity, int count) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // An app with no launch intent, or one without a component, has no class name to put the
        // badge on, so nothing is sent.
        if (launch == null || launch.getComponent() == null) return;

        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", activity.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        activity.sendBroadcast(intent);
    }
}
