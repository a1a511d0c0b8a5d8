/*
 * Shows a permission explanation sheet over app_box, which init inflates and leaves hidden.
 * slideInAndShow fills the labels from LocaleManager and slides the box up. The confirm button
 * starts disabled and is enabled when the scroll view reports the bottom, either during scrolling
 * or when the slide-in ends. Clicking it while visible slides the box out; when that animation
 * ends, the sheet is hidden and, on API 23 and above, all permissions are requested.
 */
package app.ui;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenvotix.rawady.zenvotix.MainActivity;
import com.zenvotix.rawady.zenvotix.R;
import com.zenvotix.rawady.zenvotix.extension.CWTextView;
import com.zenvotix.rawady.zenvotix.extension.CustomScrollView;

import app.bridge.PermissionHelper;

import app.core.AppConfig;
import app.core.LocaleManager;

import app.util.Logger;

public class PermissionScreen implements View.OnClickListener {

    /**
     * Kept for the country lookup in setTexts.
     */
    private MainActivity activity;
    private LinearLayout permissionBox;
    private CustomScrollView scrollView;
    private Button confirmButton;
    private RelativeLayout root;

    /**
     * True from the start of the slide-in until the slide-out begins; onClick ignores taps at
     * other times.
     */
    private boolean visible;

    /**
     * All setup happens in init, so a newly constructed sheet exists but is hidden.
     */
    public PermissionScreen(MainActivity act) {
        init(act);
    }

    /**
     * Slides the box down by AppConfig.screenHeight over 500 ms. visible clears at once, so clicks are
     * ignored during the slide. The root is hidden only when the animation ends.
     */
    private void slideOutAndHide() {
        root.setVisibility(View.VISIBLE);

        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, AppConfig.screenHeight);
        anim.setDuration(500);
        // Fill is off, so the translation is not kept after the animation ends, and
        // hideImmediately hides the root at that point.
        anim.setFillAfter(false);
        anim.setFillEnabled(false);
        permissionBox.startAnimation(anim);

        visible = false;

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                Logger.info("close anim finished");
                hideImmediately();
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }
        });
    }

    /**
     * Permissions are requested only after the sheet is gone; below API 23 nothing is requested
     * here.
     */
    private void hideImmediately() {
        visible = false;
        root.setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionHelper.requestAllPermissions();
        }
    }

    /**
     * Only the bottom check matters and the positions are ignored. Reaching the bottom enables the
     * button for good, since only init disables it.
     */
    private void onScrollChanged(int l, int t, int oldl, int oldt) {
        boolean end = scrollView.isScrolledToBottom();
        if (end) {
            setConfirmEnabled(true);
        }
    }

    /**
     * The background drawable is swapped to match the enabled state.
     */
    private void setConfirmEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
        if (enabled)
            confirmButton.setBackgroundResource(R.drawable.perm_enabled);
        else
            confirmButton.setBackgroundResource(R.drawable.perm_disabled);
    }

    @Override
    public void onClick(View view) {
        // Repeated taps during the slide-out are dropped because visible is already false.
        if (!visible) return;
        int id = view.getId();
        if (id == R.id.dialog_yes_btn) {
            slideOutAndHide();
        }
    }

    /**
     * Inflates the sheet into app_box and adds it hidden; the button starts disabled, and the
     * scroll listener forwards to onScrollChanged.
     */
    public void init(MainActivity act) {
        activity = act;

        LayoutInflater inf = act.getLayoutInflater();
        ConstraintLayout body = act.findViewById(R.id.app_box);
        root = (RelativeLayout) inf.inflate(R.layout.layout_permission, body, false);
        body.addView(root);
        root.setTag(-1);

        permissionBox = root.findViewById(R.id.permission_box);
        confirmButton = root.findViewById(R.id.dialog_yes_btn);
        confirmButton.setOnClickListener(this);
        setConfirmEnabled(false);

        scrollView = root.findViewById(R.id.perm_scroll);
        scrollView.setScrollViewListener((x, y, oldX, oldY) -> {
            PermissionScreen.this.onScrollChanged(x, y, oldX, oldY);
        });

        // Stays hidden until slideInAndShow.
        root.setVisibility(View.GONE);
    }

    /**
     * Texts are set before the sheet becomes visible. It slides up from screenHeight below over 500
     * ms.
     */
    public void slideInAndShow() {
        setTexts();

        root.setVisibility(View.VISIBLE);

        TranslateAnimation anim = new TranslateAnimation(0, 0, AppConfig.screenHeight, 0);
        anim.setDuration(500);
        anim.setFillAfter(false);
        anim.setFillEnabled(false);
        permissionBox.startAnimation(anim);

        // Set at the start, so a click counts as soon as the button is enabled.
        visible = true;

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            // Content that needs no scrolling may produce no scroll event, so the bottom is
            // checked once when the slide ends.
            @Override
            public void onAnimationEnd(Animation arg0) {
                boolean end = scrollView.isScrolledToBottom();
                if (end) {
                    setConfirmEnabled(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }
        });
    }

    /**
     * Each label is looked up by id with the view type it has in the layout, TextView or
     * CWTextView; a mismatched type makes the assignment throw ClassCastException.
     */
    public void setTexts() {
        TextView tvTemp;
        CWTextView cwtvTemp;
        String local = "";

        tvTemp = root.findViewById(R.id.perm_first_title);
        local = LocaleManager.translate("PSN_NA_002");
        tvTemp.setText(local);

        tvTemp = root.findViewById(R.id.perm_first_select_title);
        local = LocaleManager.translate("PSN_NA_003");
        tvTemp.setText(local);

        tvTemp = root.findViewById(R.id.perm_desc);
        local = LocaleManager.translate("PSN_NA_109");
        tvTemp.setText(local);

        tvTemp = root.findViewById(R.id.perm_first_select_storage_title);
        local = LocaleManager.translate("PSN_NA_004");
        tvTemp.setText(local);

        tvTemp = root.findViewById(R.id.perm_first_select_storage_desc);
        local = LocaleManager.translate("PSN_NA_005");
        tvTemp.setText(local);

        tvTemp = root.findViewById(R.id.perm_first_select_phone_title);
        local = LocaleManager.translate("PSN_NA_006");
        tvTemp.setText(local);

        cwtvTemp = root.findViewById(R.id.perm_first_select_phone_desc);
        local = LocaleManager.translate("PSN_NA_007");
        cwtvTemp.setText(local);

        tvTemp = root.findViewById(R.id.perm_first_select_camera_title);
        local = LocaleManager.translate("PSN_NA_008");
        tvTemp.setText(local);

        cwtvTemp = root.findViewById(R.id.perm_first_select_camera_desc);
        local = LocaleManager.translate("PSN_NA_009");
        cwtvTemp.setText(local);

        tvTemp = root.findViewById(R.id.perm_first_select_contact_title);
        local = LocaleManager.translate("PSN_NA_010");
        tvTemp.setText(local);

        cwtvTemp = root.findViewById(R.id.perm_first_select_contact_desc);
        local = LocaleManager.translate("PSN_NA_011");
        cwtvTemp.setText(local);

        tvTemp = root.findViewById(R.id.perm_first_select_location_title);
        local = LocaleManager.translate("PSN_NA_012");
        tvTemp.setText(local);

        cwtvTemp = root.findViewById(R.id.perm_first_select_location_desc);
        local = LocaleManager.translate("PSN_NA_013");
        cwtvTemp.setText(local);

        // The fit section is shown only for "KR"
        LinearLayout llFit = root.findViewById(R.id.perm_first_select_fit);
        // equals is called on the returned value, so a null country would throw.
        if (LocaleManager.getCurrentCountry(activity).equals("KR")) {
            tvTemp = root.findViewById(R.id.perm_first_select_fit_title);
            local = LocaleManager.translate("PSN_NA_088");
            tvTemp.setText(local);

            cwtvTemp = root.findViewById(R.id.perm_first_select_fit_desc);
            local = LocaleManager.translate("PSN_NA_089");
            cwtvTemp.setText(local);
        } else {
            llFit.setVisibility(View.GONE);
        }

        // The push section is shown only on API 33 and above
        LinearLayout llPush = root.findViewById(R.id.perm_first_select_push);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            tvTemp = root.findViewById(R.id.perm_first_select_push_title);
            local = LocaleManager.translate("PSN_NA_060");
            tvTemp.setText(local);

            cwtvTemp = root.findViewById(R.id.perm_first_select_push_desc);
            local = LocaleManager.translate("PSN_NA_061");
            cwtvTemp.setText(local);
        } else {
            llPush.setVisibility(View.GONE);
        }

        cwtvTemp = root.findViewById(R.id.perm_60_down_desc);
        local = LocaleManager.translate("PSN_NA_014");
        cwtvTemp.setText(local);

        cwtvTemp = root.findViewById(R.id.perm_app_delete_desc);
        local = LocaleManager.translate("PSN_NA_015");
        cwtvTemp.setText(local);

        local = LocaleManager.translate("PSN_NA_024");
        confirmButton.setText(local);
    }
}
