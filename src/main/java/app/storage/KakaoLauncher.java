package app.storage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a Kakao link with whatever handles it (KakaoTalk or a browser).
 */
public final class KakaoLauncher {
    public static final KakaoLauncher INSTANCE = new KakaoLauncher();

    private KakaoLauncher() {
    }

    public final void openUri(Context context, Uri uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
