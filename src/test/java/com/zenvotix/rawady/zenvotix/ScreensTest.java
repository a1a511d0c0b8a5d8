/*
 * One walk through the app from launch, covering the intro, permission sheet, in-app toast, store
 * panel, overlay browser and QR scanner. view() checks at each step that a view id resolves to a
 * view of the expected class. Each screen is opened by a bridge call on AppHarness, so each check
 * depends on the calls made before it, in order. Some texts are also compared with LocaleManager
 * translations of message keys.
 */
package com.zenvotix.rawady.zenvotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.zenvotix.rawady.zenvotix.extension.CWTextView;
import com.zenvotix.rawady.zenvotix.extension.CustomScrollView;
import com.zenvotix.rawady.zenvotix.qrcode.QRCodeScanActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.LocaleManager;

/**
 * Each screen the app opens inflates its layout with the views its code looks up, of their types.
 * One test: the screens are singletons that keep their views for the app's lifetime.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Fails with the id when the view is missing, or with both class names when it has the wrong
     * type. Otherwise it returns the view cast to that type, so callers can use type-specific
     * methods such as getText.
     */
    private static <T extends View> T view(View root, int id, Class<T> type) {
        View v = root.findViewById(id);
        assertNotNull("view " + id, v);
        assertTrue(v.getClass().getName() + " is no " + type.getName(), type.isInstance(v));
        return type.cast(v);
    }

    @Test
    public void eachScreenOpensWithTheViewsItsCodeUses() {
        AppHarness app = AppHarness.startUntilPageLoaded();
        // Every app screen is looked up under app_box, found from the window's decor view.
        View box = view(app.activity.getWindow().getDecorView(), R.id.app_box, ConstraintLayout.class);

        // The intro (IntroScreen.init), over the main web view (MainWebView.attach).
        view(box, R.id.ivIntroBg, ImageView.class);
        // The intro views are checked before close_intro, while the intro is still up.
        view(box, R.id.ivIntroLogo, ImageView.class);
        view(box, R.id.ivIntroTitle, ImageView.class);
        view(box, R.id.ivIntroAdv, ImageView.class);
        view(box, R.id.progressBar, ProgressBar.class);
        view(box, R.id.tvIntroMsg, TextView.class);
        view(box, R.id.tvIntroMsg2, TextView.class);
        view(box, R.id.introLoad, ConstraintLayout.class);
        // The main web view must sit directly inside a RelativeLayout.
        assertTrue(view(box, R.id.main_web, WebView.class).getParent() instanceof RelativeLayout);
        view(box, R.id.txt_host, TextView.class);

        // The permission sheet, shown on the first run once the app info is loaded.
        View sheet = (View) view(box, R.id.permission_box, LinearLayout.class).getParent();
        // The sheet is permission_box's parent; before the intro closes, it must be a
        // RelativeLayout and already visible.
        assertTrue(sheet instanceof RelativeLayout);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        view(sheet, R.id.perm_scroll, CustomScrollView.class);
        assertEquals(LocaleManager.translate("PSN_NA_024"), view(sheet, R.id.dialog_yes_btn, Button.class).getText().toString());
        assertEquals(LocaleManager.translate("PSN_NA_002"), view(sheet, R.id.perm_first_title, TextView.class).getText().toString());
        assertEquals(LocaleManager.translate("PSN_NA_007").replace(" ", "\u00A0"),
                view(sheet, R.id.perm_first_select_phone_desc, CWTextView.class).getText().toString());
        view(sheet, R.id.perm_first_select_fit, LinearLayout.class);
        view(sheet, R.id.perm_first_select_push, LinearLayout.class);
        CWTextView deleteDesc = view(sheet, R.id.perm_app_delete_desc, CWTextView.class);
        // Setting null text on CWTextView must leave an empty string.
        deleteDesc.setText(null);
        assertEquals("", deleteDesc.getText().toString());

        app.call("close_intro", "{\"user_idx\":0}", "intro");

        // The in-app toast: what it shows, seen as it is set (it hides itself after a second).
        TextView toast = view(box, R.id.toast_msg_txt, TextView.class);
        List<String> shown = new ArrayList<>();
        // The watcher records text only while the toast's parent is visible, so text set while it
        // is hidden is not counted.
        toast.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                if (((View) toast.getParent()).getVisibility() == View.VISIBLE) shown.add(s.toString());
            }
        });
        // The call sends a message key, and the translated text must be what is shown.
        app.call("toast", "{\"msg\":\"PSN_NA_040\"}", "t");
        assertTrue(shown.toString(), shown.contains(LocaleManager.translate("PSN_NA_040")));

        // The store panel, opened by the store sync and shown by the page's sssEvent.
        app.call("sssEvent", "{\"function\":\"onStore\",\"params\":{}}", "s");
        // After onStore, the store web view must sit in a visible ConstraintLayout.
        WebView sss = view(box, R.id.sss_webview, WebView.class);
        assertTrue(sss.getParent() instanceof ConstraintLayout);
        assertEquals(View.VISIBLE, ((View) sss.getParent()).getVisibility());
        view(box, R.id.btn_sss_close, Button.class);
        view(box, R.id.tv_sss_web, TextView.class);

        // The overlay browser, opened by the page's windowOpen.
        String url = "https://images.example/overlay.html";
        // showHeader true must make fgn_header visible, and the url must be loaded into a WebView.
        app.call("windowOpen", "{\"url\":\"" + url + "\",\"showHeader\":true,\"anim\":false}", "w");
        WebView fgn = view(box, R.id.fgn_webview, WebView.class);
        assertEquals(View.VISIBLE, ((View) fgn.getParent()).getVisibility());
        assertEquals(View.VISIBLE, view(box, R.id.fgn_header, ConstraintLayout.class).getVisibility());
        view(box, R.id.btn_fgn_close, Button.class);
        view(box, R.id.tv_fgn_web, TextView.class);
        view(box, R.id.fgn_loading_box, ConstraintLayout.class);
        view(box, R.id.fgn_lottie_main, LottieAnimationView.class);
        view(box, R.id.fgn_lottie_progress, LottieAnimationView.class);
        assertTrue(app.loaded().contains(url));

        // The QR scanner, which the page's readQRCode starts once the camera may be used.
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // With camera access granted on the application beforehand, the first activity readQRCode
        // starts must be the scanner.
        app.call("readQRCode", "{\"type\":\"ri\"}", "qr");
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(QRCodeScanActivity.class.getName(), intent.getComponent().getClassName());

        // setup takes the scanner through its lifecycle so its layout is inflated before the
        // lookups.
        QRCodeScanActivity scanner = Robolectric.buildActivity(QRCodeScanActivity.class, intent).setup().get();
        View root = scanner.getWindow().getDecorView();
        view(root, R.id.cameraSurface, SurfaceView.class);
        view(root, R.id.btn_back, Button.class);
        view(root, R.id.btn_flash, Button.class);
        view(root, R.id.qrcode_content, RelativeLayout.class);
        view(root, R.id.qrcode_title, TextView.class);
        view(root, R.id.qrcode_desc, TextView.class);
        view(root, R.id.shake_content, LinearLayout.class);
        view(root, R.id.txt_shake, TextView.class);
        view(root, R.id.btn_shake, ToggleButton.class);
    }
}
