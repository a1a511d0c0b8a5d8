package app.kakao;

import android.net.Uri;

/**
 * Builds the Kakao channel chat link for a channel id.
 */
public class KakaoLinkBuilder {
    private static final KakaoLinkBuilder instance = new KakaoLinkBuilder();

    private KakaoLinkBuilder() {
    }

    public static KakaoLinkBuilder getInstance() {
        return instance;
    }

    public Uri buildUrl(String channelId) {
        return Uri.parse("https://pf.kakao.com/" + channelId + "/chat");
    }
}
