/*
 * Turns each incoming push into a system notification whose number is the user's badge count from
 * the server. onMessageReceived drops pushes the tracker marks as uninstall tracking. For the
 * rest, it submits a badge request carrying the push data with the shared badge handler and blocks
 * until that handler is notified or the timeout passes. handlePushData, given the data and a badge
 * count, builds and posts the notification. The badge handler lives from the service's onCreate to
 * its onDestroy. A new token is passed to the web bridge only when a user index above 0 is stored.
 */
package com.zenvotix.rawady.zenvotix;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

import java.util.Map;

import api.BadgeCountRequest;
import app.bridge.NotificationChannelManager;
import app.core.AirbridgeTracker;
import app.core.AppConfig;
import app.core.PrefStore;
import app.core.WebBridge;
import app.net.NetManager;
import app.push.handler.ServiceBadgeHandler;

/**
 * Receives pushes: asks the server for the user's badge count with the push data, then shows the
 * notification with that count. Tapping it opens MainActivity with the data under "push".
 */
public class ZenvoTixMessagingService extends FirebaseMessagingService {
    private ServiceBadgeHandler badgeHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        badgeHandler = new ServiceBadgeHandler(this);
    }

    @Override
    public void onDestroy() {
        badgeHandler.destroy();
        super.onDestroy();
    }

    @Override
    public void onNewToken(String token) {
        if (PrefStore.getInstance().getUserIdx() > 0) {
            // Posted to the main looper so the bridge call runs on the main thread, not on the
            // thread that delivered the token.
            new Handler(Looper.getMainLooper()).post(() -> WebBridge.getInstance().requestPushToken());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        if (AirbridgeTracker.getInstance().isUninstallTracking(data)) return;

        BadgeCountRequest request = new BadgeCountRequest(this, PrefStore.getInstance().getUserIdx());
        request.setPushData(data);
        // FCM stops the service once this returns, so wait (at most the network timeout) until the
        // badge answer has been handled or the request has ended without one.
        synchronized (badgeHandler) {
            // Submitting while holding the monitor matters: the handler must own this same monitor
            // to notify, so its signal cannot arrive before wait below has released it and be
            // lost.
            NetManager.getInstance().submit(request, badgeHandler);
            try {
                // netTimeout is taken as seconds, so a value of 10 gives a 10000 ms wait; wait
                // returns on notify or when that time runs out.
                badgeHandler.wait(AppConfig.netTimeout * 1000L);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so code further up can still see the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    public void handlePushData(Map<String, String> data, int badge) {
        NotificationChannelManager channels = NotificationChannelManager.getInstance();
        channels.updateChannelMode(true);
        String channelId = getString(R.string.default_channel_id);
        // From Android O on, a notification needs a channel, which the manager creates here; a
        // null id means no channel, so nothing is shown. Before O, the resource id is passed and
        // the platform ignores it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = channels.createChannel(this);
            if (channelId == null) return;
        }

        Intent intent = new Intent(this, MainActivity.class);
        // If a MainActivity is already on top, it receives this intent through onNewIntent instead
        // of a second instance being started.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("push", new JSONObject(data).toString());
        // The current time, cut to an int, serves as both the request code and the notification
        // id, so each push gets its own notification and its own PendingIntent whose extras are
        // kept apart from the others.
        int id = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_push)
                .setColor(getResources().getColor(R.color.color_push))
                .setAutoCancel(true)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("body"))
                .setNumber(badge)
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }
}
