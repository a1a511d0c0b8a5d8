// Stand-in for AdMob: InterstitialAd (obfuscated r5.a_2; b = load, c = setFullScreenContentCallback,
// e = show). Loading always succeeds (on the main thread) with an ad of that unit. Shown, the ad is
// a full-screen dialog naming its unit: on show it reports showed and impression, a tap reports a
// click, and closing it (back or dismiss) reports dismissed.
package r5;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import g5.f_2;
import g5.k_2;

public class a_2 {

    private final String adUnitId;
    private k_2 callback;

    private a_2(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** load */
    public static void b(Context context, String adUnitId, f_2 request, b_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.b(new a_2(adUnitId)));
    }

    /** setFullScreenContentCallback */
    public void c(k_2 callback) {
        this.callback = callback;
    }

    /** show */
    public void e(Activity activity) {
        TextView content = new TextView(activity);
        content.setText("Ad " + adUnitId);
        content.setOnClickListener(v -> { if (callback != null) callback.a(); });
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(content);
        dialog.setOnShowListener(d -> {
            if (callback != null) {
                callback.e();
                callback.d();
            }
        });
        dialog.setOnDismissListener(d -> { if (callback != null) callback.b(); });
        dialog.show();
    }
}
