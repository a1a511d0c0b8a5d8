/*
 * Hosts the browser chrome callbacks for the main activity's web views. These cover JavaScript
 * alert and confirm dialogs, the geolocation prompt, popup windows, the file chooser with optional
 * camera capture, and HTML fullscreen video. For fullscreen, the code stores the page's view and
 * callback, sets window flags, saves then hides the system bars, and places the view in a black
 * frame on the window's decor view. onHideCustomView and exitFullscreen undo those steps in
 * reverse: they restore the saved bars, clear MainWebView's fullscreen flag and remove the frame.
 * File picks go back to the page through the activity's filesCallback and cameraFileUri fields.
 */
package app.jsbridge;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zenvotix.rawady.zenvotix.MainActivity;

import app.core.AppConfig;
import app.core.AppUtils;
import app.core.LocaleManager;
import app.util.Logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomWebChromeClient extends WebChromeClient {
    private final String tag;
    /**
     * One shared instance, used each time the fullscreen frame is added to the decor view so it
     * fills the whole window.
     */
    private final static FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Filled by saveBottomSoftKey before the bars are hidden and written back by
     * showBottomSoftKey; it stays 0 until the first save.
     */
    private int savedSystemUiVisibility;

    /**
     * Non-null only while a fullscreen view is shown; onShowCustomView, onHideCustomView and
     * exitFullscreen test it to refuse a second show or a second hide.
     */
    private View customView;
    private FrameLayout fullscreenFrame;

    /**
     * Set in onShowCustomView and called in hideCustomView, so hideCustomView must not run before
     * a view has been shown.
     */
    private CustomViewCallback customViewCallback;

    private Context context;
    private MainActivity activity;
    /**
     * Bound to the main looper; removeCustomView uses it to defer removing the frame to a later
     * turn of the UI loop.
     */
    private Handler handler;

    public CustomWebChromeClient(MainActivity activity, Context context, String tag) {
        this.activity = activity;
        this.context = context;
        this.tag = tag;
        this.handler = new Handler(Looper.getMainLooper());
    }

    private void startFileChooser(String type) {
        boolean isVideo = "video/*".equals(type);

        Intent takePictureIntent = new Intent(
                isVideo ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            File imageFile = null; // Create the File where the photo should go
            try {
                imageFile = createMediaFile(isVideo);
                takePictureIntent.putExtra("FilePath", activity.cameraFileUri);
            } catch (IOException e) {
                // Error occurred while creating the File
                Logger.error("Unable to create File : " + e);
            }

            // Continue only if the File was successfully created
            if (imageFile != null) {
                Uri uri;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    uri = Uri.fromFile(imageFile);
                } else {
                    uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", imageFile);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // The activity later reads this "file:"-prefixed absolute path to find the photo
                // or video the camera wrote.
                activity.cameraFileUri = "file:" + imageFile.getAbsolutePath();
            } else {
                // Without a target file the capture option is dropped, so the chooser offers only
                // the content picker.
                takePictureIntent = null;
            }
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType(type);

        // EXTRA_INITIAL_INTENTS expects an array, so an empty one stands for "no extra options".
        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        // The result is delivered to the activity under request code 9001
        activity.startActivityForResult(chooserIntent, 9001);
    }

    /**
     * The view takes the foreground browser's layout params when that browser is ready, else the
     * main web view's current 16:9 or fill params. The frame goes on the decor view so it covers
     * all other content. Only for the main view, and only when the display is at rotation 0 or 180
     * (portrait), is landscape forced.
     */
    private void showCustomView(boolean useForegroundBrowser) {
        FrameLayout decor = (FrameLayout)activity.getWindow().getDecorView();

        FrameLayout.LayoutParams layout = (ForegroundBrowser.getInstance().isReady() ?
                ForegroundBrowser.getInstance().getLayoutParams() :
                MainWebView.getInstance().getCurrentLayoutParams());

        fullscreenFrame = new FullscreenFrame(activity);
        fullscreenFrame.addView(customView, layout);
        decor.addView(fullscreenFrame, fullscreenParams);

        if (!useForegroundBrowser) {
            final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                AppUtils.setLandscape(true);
            }
        }
    }

    /**
     * Name is the prefix plus a seconds-resolution timestamp; createTempFile adds random digits
     * before the suffix, so two calls in the same second still get distinct files. If
     * getExternalFilesDir returns null, createTempFile falls back to the default temporary
     * directory.
     */
    private File createMediaFile(boolean isVideo) throws IOException {
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = (isVideo ? "video_" : "jpeg_") + timeStamp;
        File storageDir = context
                .getExternalFilesDir(isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, (isVideo ? ".mp4" : ".jpg"), storageDir);
    }

    /**
     * confirmJs and cancelJs adapt the dialog click-listener signature to a single JsResult call.
     */
    private static void confirmJs(JsResult result, DialogInterface dialog, int which) {
        result.confirm();
    }

    private static void cancelJs(JsResult result, DialogInterface dialog, int which) {
        result.cancel();
    }

    /**
     * Answers window.open and target=_blank by handing a fresh WebView back through the
     * WebViewTransport in resultMsg; sendToTarget delivers it so the engine loads the popup there.
     * Returning true tells WebView that a window was supplied.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView newView = new WebView(context);

        WebSettings webSettings = newView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);

        // Content and file loads are allowed, but pages loaded from file URLs may not read other
        // files or other origins.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newView);

        resultMsg.sendToTarget();

        // Every navigation inside the popup is sent out as an ACTION_VIEW intent to another app
        // instead of loading in the popup itself.
        newView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.error("newWebView url : " + url);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                Context ctx = view.getContext();
                try {
                    ctx.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.error("newWebView no app for : " + url);
                }
                // Cancels the load in the popup whether or not an app handled the intent.
                return true;
            }
        });

        newView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView view) {
                super.onCloseWindow(view);
                Logger.error("newWebView url onCloseWindow : ");
            }

        });

        return true;
    }

    private void hideCustomViewPosted(FrameLayout decor) {
        hideCustomView(decor);
    }

    /**
     * The frame is removed and both fields are cleared before the WebView is told the view is
     * gone. Orientation then returns to the user's choice when autoRotate is on, or is locked to
     * portrait otherwise.
     */
    private void hideCustomView(FrameLayout decor) {
        decor.removeView(fullscreenFrame);
        fullscreenFrame = null;
        customView = null;

        customViewCallback.onCustomViewHidden();
        activity.setRequestedOrientation(AppConfig.autoRotate ?
                ActivityInfo.SCREEN_ORIENTATION_USER : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * With useHandler true the removal runs on a later main-loop turn instead of inside the
     * current call.
     */
    private void removeCustomView(boolean useHandler) {
        FrameLayout decor = (FrameLayout)activity.getWindow().getDecorView();

        if (useHandler) {
            handler.post(() -> hideCustomViewPosted(decor));
        } else {
            hideCustomView(decor);
        }
    }

    public View getCustomView() {
        return this.customView;
    }

    /**
     * App-side exit, used when the layout mode or auto-rotate setting changes. customView is
     * cleared before setFullscreen, so no system-UI flag is set on that view, and a later
     * onHideCustomView from WebView returns early. Removal here runs at once.
     */
    public void exitFullscreen() {
        if (customView == null) {
            return;
        }

        customView = null;
        setFullscreen(false);
        showBottomSoftKey();

        MainWebView.getInstance().setFullscreenFlag(false);
        removeCustomView(false);
    }

    @Override
    public void onCloseWindow(WebView window) {
        Logger.error("newWebView url onCloseWindow : ");
        super.onCloseWindow(window);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // The dialog shows the requesting origin. The third argument false means the answer is not
        // remembered, so the prompt appears again on the next request. Dismissing with back counts
        // as a refusal.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        new AlertDialog.Builder(activity)
                .setMessage(origin + "\n" + LocaleManager.translateFormat("PSN_NA_046", LocaleManager.translate("PSN_NA_030")))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.invoke(origin, true, false))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.invoke(origin, false, false))
                .setOnCancelListener(dialog -> callback.invoke(origin, false, false))
                .show();
    }

    /**
     * WebView-side exit. It runs the same steps as exitFullscreen, but the frame removal is posted
     * to the main handler.
     */
    @Override
    public void onHideCustomView() {
        Logger.error("CustomView onHideCustomView : " + customView);
        if(customView == null) {
            return;
        }
        customView = null;
        setFullscreen(false);

        this.showBottomSoftKey();

        MainWebView.getInstance().setFullscreenFlag(false);
        removeCustomView(true);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        Logger.error("onJsAlert : " + message);

        new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setCancelable(false)
                .create()
                .show();

        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        Logger.error("onJsConfirm : " + message);
        // OK confirms, so the script's confirm() returns true. The cancel button or the back key
        // cancels, so it returns false; every way of closing the dialog settles the result once.
        new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> confirmJs(result, dialog, which))
                .setNegativeButton(android.R.string.cancel,
                        (dialog, which) -> cancelJs(result, dialog, which))
                .setOnCancelListener(dialog -> result.cancel())
                .create()
                .show();

        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
    }

    /**
     * A second request while one is showing is refused at once through its own callback, and the
     * first view stays. customView is set before setFullscreen so the low-profile flag lands on
     * it, and saveBottomSoftKey records the bars before hiding them.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        Logger.error("CustomView onShowCustomView : " + customView);
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        customView = view;

        customViewCallback = callback;
        setFullscreen(true);
        saveBottomSoftKey();

        showCustomView(ForegroundBrowser.getInstance().isReady());

        super.onShowCustomView(view, callback);
    }

    /**
     * A pending callback is settled with null, so the earlier request ends as cancelled before the
     * new one replaces it. Returning true makes WebView wait for the activity to answer
     * filesCallback; only the first accept type is used.
     */
    @Override
    public boolean onShowFileChooser(
            WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        System.out.println("WebViewActivity A>5, OS Version : "
                + Build.VERSION.SDK_INT + "\t onSFC(WV,VCUB,FCP), n=3");

        if (activity.filesCallback != null) {
            activity.filesCallback.onReceiveValue(null);
        }

        activity.filesCallback = filePathCallback;
        startFileChooser(fileChooserParams.getAcceptTypes()[0]);

        return true;
    }

    /**
     * FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON are set or cleared together; clearing them removes
     * both even if they were set before fullscreen began.
     */
    private void setFullscreen(boolean fullscreen) {
        Logger.error("CustomView setFullscreen : " + fullscreen);
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        if (fullscreen) {
            winParams.flags |= bits;
            if (customView != null) {
                customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        } else {
            winParams.flags &= ~bits;
            if (customView != null) {
                customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        win.setAttributes(winParams);
    }

    /**
     * ORs the hide-navigation, fullscreen and immersive-sticky bits into the current value,
     * keeping other bits. Sticky mode lets a swipe show the bars briefly before they hide again.
     */
    public void hideBottomSoftKey() {
        Logger.error("CustomView hideBottomSoftKey : ");
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(
                decor.getSystemUiVisibility() |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    /**
     * The save must come before the hide, or the stored value would already contain the hiding
     * bits and showBottomSoftKey could not undo them.
     */
    public void saveBottomSoftKey() {
        Logger.error("CustomView saveBottomSoftKey : ");
        View decor = activity.getWindow().getDecorView();
        savedSystemUiVisibility = decor.getSystemUiVisibility();
        this.hideBottomSoftKey();
    }

    /**
     * Writes back the exact saved value, which also drops the bits hideBottomSoftKey added.
     */
    public void showBottomSoftKey() {
        Logger.error("CustomView showBottomSoftKey : ");
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(savedSystemUiVisibility);
    }

    /**
     * Black backdrop behind the fullscreen view. onTouchEvent returns true, so touches the
     * children do not handle are consumed instead of reaching the views underneath.
     */
    private static class FullscreenFrame extends FrameLayout {
        public FullscreenFrame(Context ctx) {
            super(ctx);
            setBackgroundColor(
                    ContextCompat.getColor(ctx, android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }
}
