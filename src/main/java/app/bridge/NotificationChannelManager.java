/*
 * Keeps a single notification channel that matches a quiet-hours setting, and routes push payloads
 * to the web layer. updateChannelMode reads the quiet window from PrefStore and sets the shared
 * static channelMode. createChannel reads that mode to build either a low-importance silent
 * channel or a high-importance default one, so the mode must be updated before the channel is
 * created. handlePushData fires the push event at once, or parks the payload in pendingPushData
 * until the web side is ready.
 */
package app.bridge;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.zenvotix.rawady.zenvotix.R;

import app.core.PrefStore;
import app.util.Logger;

import java.util.Calendar;
import java.util.List;

/**
 * 알림 채널 관리 (Android O+)
 */
public class NotificationChannelManager {

    /**
     * Read by createChannel: 0 selects the silent channel and any other value selects the default
     * one. updateChannelMode and reset only ever write 0 or 3.
     */
    public static int channelMode;
    /**
     * Holds only the most recent payload that arrived while the web side was not ready; a second
     * early push overwrites the first.
     */
    public static String pendingPushData;

    // ===== 싱글톤 =====
    private static class SingletonHolder {
        /**
         * The JVM builds this the first time getInstance touches the holder class, so creation is
         * lazy and needs no explicit locking.
         */
        private static final NotificationChannelManager INSTANCE = new NotificationChannelManager();
    }

    private NotificationChannelManager() {}

    public static NotificationChannelManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 채널 삭제
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void deleteChannel(Context context, String channelId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        manager.deleteNotificationChannel(channelId);
    }

    /**
     * 모든 알림 삭제
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void cancelAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        manager.cancelAll();
    }

    /**
     * 대기 중인 푸시 데이터와 채널 모드 초기화
     */
    public void reset() {
        // Drops any parked payload and returns to the non-silent mode, the same value
        // updateChannelMode writes outside the quiet window.
        pendingPushData = "";
        channelMode = 3;
    }

    /**
     * 기존 채널을 정리하고 현재 모드의 채널을 생성한 뒤 채널 ID 반환
     */
    @TargetApi(Build.VERSION_CODES.O)
    public String createChannel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null instead of a channel id when the notification service is unavailable.
        if (manager == null) return null;

        final String silentChannelId = context.getString(R.string.silent_channel_id);
        final String defaultChannelId = context.getString(R.string.default_channel_id);

        List<NotificationChannel> channelList = manager.getNotificationChannels();
        for (NotificationChannel channel : channelList) {
            // Every existing channel except the default one is deleted, the silent one included,
            // so at most the default channel remains before the new one is created.
            if (!defaultChannelId.equals(channel.getId())) deleteChannel(context, channel.getId());
            Logger.error("channel : " + channel);
        }

        // The returned id always matches the channel built below, so callers can post to it
        // directly.
        String channelId = channelMode == 0 ? silentChannelId : defaultChannelId;
        final String channelName = context.getString(R.string.channel_name);
        NotificationChannel channel;

        if (channelMode == 0) {
            // 고요한 채널
            channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);
            // With no delay and no vibrating segment, nothing vibrates even if a device ignores
            // enableVibration.
            channel.setVibrationPattern(new long[]{0, 0});
            channel.setShowBadge(false);
        } else {
            // 일반 채널
            channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            // Waits 1 ms, then vibrates for 500 ms.
            channel.setVibrationPattern(new long[]{1, 500});
            channel.setShowBadge(true);
        }

        // Private visibility shows the notification on a secure lock screen but hides its content.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        // The default channel is never deleted, so for that id the platform keeps most settings
        // from when it was first created, and the vibration and badge values here apply only at
        // that first creation.
        manager.createNotificationChannel(channel);
        return channelId;
    }

    /**
     * 설정 시간대 기반 채널 모드 결정 (pushFlag가 참이고 현재 시각이 설정 시간대 안이면 silent)
     */
    public void updateChannelMode(boolean pushFlag) {
        // Both bounds are whole hours compared with HOUR_OF_DAY (0–23); the start hour is
        // inclusive and the end hour exclusive.
        int nStartTime = PrefStore.getInstance().getPushSilentStart();
        int nEndTime = PrefStore.getInstance().getPushSilentEnd();
        int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        boolean silentMode = false;
        if (pushFlag) {
            // The first test covers a same-day window and the second a window that crosses
            // midnight. For start 22, end 7 and hour 23, the first test fails (23 < 7 is false)
            // but the second passes (22 > 7 and 23 >= 22), so the mode is silent. For hour 12 both
            // fail. When start equals end, no hour is silent.
            if ((nowHour >= nStartTime && nowHour < nEndTime) ||
                ((nStartTime > nEndTime) && (nowHour >= nStartTime || nowHour < nEndTime))) {
                silentMode = true;
            }
        }

        // With pushFlag false the mode is always 3, whatever the time.
        if (silentMode) channelMode = 0;
        else channelMode = 3;
    }

    /**
     * 푸시 데이터 처리 (웹 준비 상태에 따라 즉시 전달 or 대기)
     */
    public void handlePushData(String data) {
        // When the web side is not ready the payload is kept, not dropped, and a later ready
        // handler can pick it up from pendingPushData.
        if (WebEventBridge.isReady()) {
            WebEventBridge.triggerEvent("push", data);
        } else {
            pendingPushData = data;
        }
    }
}
