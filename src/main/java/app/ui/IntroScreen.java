/*
 * Runs the startup intro overlay as a singleton, and init must be called before any other method.
 * poll reposts itself on the main thread every 60 ms, advancing the progress bar and stepping a
 * state machine. State 0 sends the menu and store requests, 1 waits for app info with a timeout, 2
 * follows a true checkUpdate result, and 3 closes the overlay once markIntroDone has been called
 * and the ad time has passed. onAppInfoLoaded moves the state on, loads the web view, shows cached
 * intro images and queues ad downloads on a single background thread. Network errors set a
 * negative errorCode, which halts polling until the retry dialog's cancel path clears it.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ads.AdEntry;

import app.bridge.UpdateChecker;
import app.bridge.WebEventBridge;

import app.core.AppConfig;
import app.core.AppUtils;
import app.core.LocaleManager;
import app.core.IntroHelper;
import app.core.JsonUtils;
import app.core.PrefStore;
import app.core.SecurityHelper;
import app.core.SyncManager;

import app.jsbridge.MainWebView;

import app.util.DeviceUtils;
import app.util.Logger;

import com.bumptech.glide.Glide;
import com.zenvotix.rawady.zenvotix.MainActivity;
import com.zenvotix.rawady.zenvotix.PersonalApplication;
import com.zenvotix.rawady.zenvotix.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class IntroScreen {

    /**
     * Created in init and slid in by onAppInfoLoaded on a first run.
     */
    private PermissionScreen permissionScreen;
    private ImageView bgImage, logoImage, titleImage, advImage;
    private ProgressBar progressBar;
    private TextView messageText, subMessageText;
    private ConstraintLayout introRoot, loadingLayout;

    /**
     * Main-thread handler created in init; every poll and retry is posted here, so the view
     * updates in poll run on the main thread.
     */
    private Handler handler;
    /**
     * App files directory captured in init; ad images are stored under filesDir/advFolder.
     */
    private String filesDir;
    String advFolder = "adv";
    /**
     * Set when app info arrives; checkTime measures the ad display time from here.
     */
    private long startTime;
    /**
     * Optional title image of the chosen intro set, held in fields between opening it in the loop
     * and decoding it after the exists check.
     */
    private File textFile = null;
    private InputStream textStream = null;
    /**
     * state is the poll step from 0 to 3; a negative errorCode stops poll until the retry dialog
     * clears it; progressValue cycles from 2 to 100; retryCount counts ticks in states 1 and 2 and
     * is reset on errors and on close.
     */
    private int progressValue, retryCount, state, errorCode;
    /**
     * appInfoReady is what isReady reports; finishRequested, set by markIntroDone, is one of the
     * two conditions checkTime needs.
     */
    private boolean appInfoReady, finishRequested;

    /**
     * One worker thread, so queued ad downloads run one at a time, in queue order, off the main
     * thread.
     */
    private ExecutorService downloader = Executors.newSingleThreadExecutor();

    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and class
     * initialization makes that thread-safe.
     */
    private static class IntroInstanceHolder {
        private static final IntroScreen instance = new IntroScreen();
    }

    private IntroScreen() {
    }

    public static IntroScreen getInstance() {
        return IntroInstanceHolder.instance;
    }

    /**
     * Queues a download for each current ad whose file is missing, then shows only the last entry
     * in the list, and only if its file is already on disk. A download queued just above runs on
     * the other thread and may not have finished yet.
     */
    private void downloadAdvImages() {
        ArrayList<AdEntry> entryList = readAdList();

        // The folder must exist before the worker writes into it; the result of mkdir is not
        // checked.
        if (!folderExists()) {
            createFolder();
        }

        for (AdEntry info : entryList) {
            String path = info.getFileName();
            String name = fileNameOf(path);

            if (!fileExists(name)) {
                downloader.execute(downloadTask(path));
            }
        }

        // With no matching ads nothing is shown; get(size - 1) would throw on an empty list.
        if (entryList.size() == 0) return;

        String path = entryList.get(entryList.size() - 1).getFileName();
        String name = fileNameOf(path);
        if (!fileExists(name)) return;

        File img = new File(filesDir + "/" + advFolder + "/" + name);
        showImage(img);
    }

    /**
     * Picks an intro image set for the current language, scanning from the last entry back, and
     * shows the first set with both a background and a logo file. Sets missing either name are
     * skipped; the text image is optional, and the title view is hidden without it. Any exception,
     * including a file that fails to open, falls back to the default images. Afterwards, when the
     * helper reports the date as expired, files not in the saved list are deleted.
     */
    private void showCachedAds() {
        IntroHelper introHelper = IntroHelper.getInstance();
        try {
            if (introHelper.getIntroImagesForLanguage().length() > 0) {
                JSONArray listByLanguage = introHelper.getIntroImagesForLanguage();
                listByLanguage = introHelper.filterByStartDate(listByLanguage);
                for (int i = listByLanguage.length() - 1; i >= 0; i--) {
                    JSONObject currentSet = listByLanguage.getJSONObject(i);
                    String backgroundPath = introHelper.getFileName(JsonUtils.getString(currentSet, "background_image"));
                    String logoPath = introHelper.getFileName(JsonUtils.getString(currentSet, "logo_image"));
                    String textPath = introHelper.getFileName(JsonUtils.getString(currentSet, "text_image"));
                    if (DeviceUtils.isNullOrEmpty(backgroundPath) || DeviceUtils.isNullOrEmpty(logoPath)) {
                        continue;
                    }

                    File backgroundFile = new File(introHelper.getIntroFolderPath() + backgroundPath);
                    InputStream backgroundInputStream = new FileInputStream(backgroundFile);
                    File logoFile = new File(introHelper.getIntroFolderPath() + logoPath);
                    InputStream logoInputStream = new FileInputStream(logoFile);

                    if (!DeviceUtils.isNullOrEmpty(textPath)) {
                        textFile = new File(introHelper.getIntroFolderPath() + textPath);
                        textStream = new FileInputStream(textFile);
                    }

                    if (backgroundFile.exists() && logoFile.exists()) {
                        Bitmap backgroundBitmap = BitmapFactory.decodeStream(backgroundInputStream);
                        Bitmap logoBitmap = BitmapFactory.decodeStream(logoInputStream);
                        backgroundInputStream.close();
                        logoInputStream.close();

                        logoImage.setImageBitmap(logoBitmap);
                        bgImage.setImageBitmap(backgroundBitmap);
                        if (textFile != null) {
                            Bitmap textBitmap = BitmapFactory.decodeStream(textStream);
                            textStream.close();
                            titleImage.setImageBitmap(textBitmap);
                        } else {
                            titleImage.setVisibility(View.INVISIBLE);
                        }
                        // Stops at the first usable set found from the end.
                        break;
                    }
                }
            } else {
                // Default images are used only when the language list is empty or an exception
                // occurs; a list in which every set is skipped leaves the views unchanged.
                showDefaultImages();
            }

            // The background is cropped to fill its view on both the normal path and the fallback
            // path.
            bgImage.setAdjustViewBounds(true);
            bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } catch (Exception e) {
            showDefaultImages();
            bgImage.setAdjustViewBounds(true);
            bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        if (introHelper.isDateExpired()) {
            JSONArray currentAdList = introHelper.getSavedIntroImageList();
            introHelper.deleteUnusedIntroFiles(currentAdList);
        }
    }

    /**
     * Any country value other than "ko", including null, selects the English drawables; the logo
     * is not changed.
     */
    private void showDefaultImages() {
        MainActivity current = PersonalApplication.getCurrentActivity();
        String country = LocaleManager.getCountryLanguage(current);

        boolean isEnglish = !"ko".equals(country);
        bgImage.setImageResource(isEnglish ? R.drawable.intro_bg_en : R.drawable.intro_bg);
        titleImage.setImageResource(isEnglish ? R.drawable.intro_title_en : R.drawable.intro_title);
    }

    /**
     * Returns the stored ads that run today and match the SIM country. Today is formatted and
     * parsed back, so it has day precision like the stored dates, and both bounds are inclusive:
     * an entry whose eDate is today still passes. Any exception, such as bad JSON, a missing key
     * or an unparsable date, stops the scan and returns the entries gathered before it.
     */
    private ArrayList<AdEntry> readAdList() {
        MainActivity current = PersonalApplication.getCurrentActivity();
        PrefStore pref = PrefStore.getInstance();
        String json = pref.getAdvList();
        String countryLanguage = LocaleManager.getSimCountry(current);
        ArrayList<AdEntry> result = new ArrayList<AdEntry>();

        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        try {
            String date = format.format(new Date());
            Date today = format.parse(date);

            JSONArray arr = new JSONArray(json);
            int length = arr.length();
            for (int i = 0; i < length; i++) {
                JSONObject one = arr.getJSONObject(i);

                String sDate = one.getString("sDate");
                String eDate = one.getString("eDate");
                String country = one.getString("country");
                String fileName = one.getString("ads_file");

                Date sdate = format.parse(sDate);
                Date edate = format.parse(eDate);

                if (today == null || sdate == null || edate == null) continue;
                if (today.compareTo(sdate) < 0 || today.compareTo(edate) > 0) continue;
                // The country must match exactly, including case.
                if (!countryLanguage.equals(country)) continue;

                AdEntry info = new AdEntry(sdate, edate, country, fileName);
                result.add(info);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Captures the path so the worker thread runs downloadFile for it.
     */
    private Runnable downloadTask(String path) {
        return () -> downloadFile(path);
    }

    /**
     * Returns the text after the first dot of the last path segment, up to any second dot, so the
     * name must contain a dot: "ads/pic.jpg" gives "jpg".
     */
    private String extensionOf(String path) {
        String[] a = path.split("/");
        String name = a[a.length - 1];
        String[] b = name.split("\\.");
        return b[1];
    }

    private boolean folderExists() {
        File folder = new File(filesDir + "/" + advFolder);
        return folder.exists();
    }

    private boolean fileExists(String fileName) {
        File img = new File(filesDir + "/" + advFolder + "/" + fileName);
        return img.exists();
    }

    /**
     * Returns the segment after the final slash: "ads/2/pic.jpg" gives "pic.jpg", and a path
     * without a slash comes back whole.
     */
    private String fileNameOf(String path) {
        String[] a = path.split("/");
        return a[a.length - 1];
    }

    /**
     * Runs on the downloader thread, and a non-200 response writes nothing. JPEG is re-encoded at
     * quality 90, GIF bytes are copied unchanged, and anything else becomes PNG, where the quality
     * value has no effect. On IOException, an undecodable image included, the partial file is
     * deleted.
     */
    private void downloadFile(String imagePath) {
        File img = null;
        try {
            URL url = new URL("https://images.example/" + imagePath);
            // The saved file keeps only the last path segment as its name, so every ad lands
            // directly in the adv folder.
            String extension = extensionOf(imagePath);
            String fileName = fileNameOf(imagePath);

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) { urlConnection.disconnect(); return; } //invalid response code

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            img = new File(filesDir + "/" + advFolder + "/" + fileName);
            FileOutputStream out = new FileOutputStream(img);

            // The match is case-sensitive, so "JPG" takes the default branch and is stored as PNG
            // data.
            switch (extension) {
                case "jpeg":
                case "jpg":
                    Bitmap jpgBitmap;
                    jpgBitmap = BitmapFactory.decodeStream(in);
                    if (jpgBitmap == null) throw new IOException("not an image: " + imagePath);
                    jpgBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    break;
                case "gif":
                    int bytesRead = -1;
                    byte[] buffer = new byte[1024];
                    // read returns -1 at end of stream, and each chunk is written for its actual
                    // length.
                    while ((bytesRead = in.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                    }
                    break;
                default:
                    Bitmap pngBitmap;
                    pngBitmap = BitmapFactory.decodeStream(in);
                    if (pngBitmap == null) throw new IOException("not an image: " + imagePath);
                    pngBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            }

            out.close();
            in.close();
            urlConnection.disconnect();

        } catch (IOException e) {
            e.printStackTrace();
            if (img != null && img.exists()) {
                img.delete();
            }
        }
    }

    /**
     * mkdir creates only the last level, so filesDir must already exist; it returns false on
     * failure.
     */
    private boolean createFolder() {
        File folder = new File(filesDir + "/" + advFolder);
        return folder.mkdir();
    }

    /**
     * onConfirm exits the app with code 400. onCancel sends a stalled state 1 back to 0 so the
     * next poll repeats the menu and store requests, clears errorCode so poll stops returning
     * early, and restarts the loop after 500 ms.
     */
    private void showRetryDialog(String msg) {
        String yes = LocaleManager.translate("PSN_NA_053");
        String no = LocaleManager.translate("PSN_NA_054");
        LoginState.getInstance().showDialog("Retry", msg, yes, no, new LoginState.Listener() {
            @Override
            public void onConfirm(String id) {
                AppUtils.exitApp(400);
            }

            @Override
            public void onCancel(String id) {
                if (state == 1) {
                    state = 0;
                }
                errorCode = 0;
                handler.postDelayed(pollRunnable, 500);
            }
        }, false);
    }

    private void showErrorKey(String key) {
        String msg = LocaleManager.translate(key);
        showRetryDialog(msg);
    }

    /**
     * GIFs are loaded through asGif so they animate; the disk cache is off because the source is
     * already a local file.
     */
    private void showImage(File img) {
        String path = img.getPath();
        String extension = extensionOf(path);
        switch (extension) {
            case "gif":
                Glide.with(advImage).asGif().load(img).diskCacheStrategy(DiskCacheStrategy.NONE).into(advImage);
                break;
            default:
                Glide.with(advImage).load(img).diskCacheStrategy(DiskCacheStrategy.NONE).into(advImage);
        }
    }

    /**
     * A single stored Runnable, so removeCallbacks cancels exactly the posts made with it.
     */
    private final Runnable pollRunnable = this::poll;

    /**
     * Codes -1 to -4 each show the retry dialog with their own translated message, and the
     * negative errorCode stops poll from reposting until onCancel clears it. Any other code only
     * removes pending polls.
     */
    public void onNetworkError(int error) {
        retryCount = 0;
        errorCode = error;

        if (error == -1) {
            showErrorKey("PSN_NA_032");
        } else if (error == -2) {
            showErrorKey("PSN_NA_033");
        } else if (error == -3) {
            showErrorKey("PSN_NA_034");
        } else if (error == -4) {
            showErrorKey("PSN_NA_035");
        } else {
            handler.removeCallbacks(pollRunnable);
        }
        Logger.error("NetworkError");
    }

    /**
     * Only a request; checkTime closes the overlay once the ad time has also passed.
     */
    public void markIntroDone() {
        finishRequested = true;
    }

    /**
     * Network loss is checked on every tick before anything else.
     */
    public void poll() {
        MainActivity current = PersonalApplication.getCurrentActivity();

        if (!DeviceUtils.isNetworkConnected(current)) {
            onNetworkError(-1);
            return;
        }

        if (errorCode < 0) return;

        switch (state) {
            case 0:
                // When isDeviceRooted returns true, poll returns without reposting, so the loop
                // stops at state 0.
                if (SecurityHelper.isDeviceRooted()) return;

                // State is advanced before the requests go out, so the next tick waits in state 1
                // instead of sending them again.
                state++;
                LocaleManager.getCurrentCountry(current);
                SyncManager sync = SyncManager.getInstance();
                sync.requestMenuInfo();
                sync.requestStoreInfo();
                break;
            // State 1 lasts until onAppInfoLoaded sets 2 or 3, or markAppInfoFailed sets 3.
            case 1:
                retryCount++;
                // Timeout counted in ticks of about 60 ms. Example: netTimeout 5 allows 100
                // polls, roughly 6 s.
                if (retryCount > (20 * AppConfig.netTimeout)) {
                    onNetworkError(-2);
                    return;
                }
                break;
            // checkTime is not called in this state, so the loop keeps ticking without closing the
            // overlay.
            case 2:
                retryCount++;
                break;
            case 3:
                // Returns without reposting once the overlay is closed.
                if (checkTime()) return;
                break;
        }

        // The bar steps by 2 and wraps: 98, then 100, then 102 exceeds 100 and becomes 2.
        progressValue += 2;
        if (progressValue > 100) {
            progressValue = 2;
        }
        progressBar.setProgress(progressValue);

        handler.postDelayed(pollRunnable, 60);
    }

    /**
     * Must run before poll and onAppInfoLoaded. It creates the handler, inflates the intro layout
     * into app_box and looks up its views, which works only after addView. It resets the flags,
     * state and errorCode but does not start polling; the first call to poll does.
     */
    public void init(final MainActivity act) {
        handler = new Handler(Looper.getMainLooper());

        retryCount = 0;
        appInfoReady = false;
        finishRequested = false;
        AppConfig.introPath = "";
        filesDir = act.getFilesDir().toString();

        LayoutInflater inf = act.getLayoutInflater();
        ConstraintLayout body = act.findViewById(R.id.app_box);
        introRoot = (ConstraintLayout) inf.inflate(R.layout.layout_intro, body, false);
        body.addView(introRoot);

        bgImage = act.findViewById(R.id.ivIntroBg);
        logoImage = act.findViewById(R.id.ivIntroLogo);
        titleImage = act.findViewById(R.id.ivIntroTitle);
        advImage = act.findViewById(R.id.ivIntroAdv);

        progressBar = act.findViewById(R.id.progressBar);

        messageText = act.findViewById(R.id.tvIntroMsg);
        subMessageText = act.findViewById(R.id.tvIntroMsg2);
        loadingLayout = act.findViewById(R.id.introLoad);

        AppConfig.introShown = false;
        AppConfig.introClosed = false;

        WebEventBridge.setReady(false);

        state = 0;
        errorCode = 0;

        messageText.setVisibility(View.GONE);
        subMessageText.setVisibility(View.GONE);

        permissionScreen = new PermissionScreen(act);
    }

    public boolean isReady() {
        return appInfoReady;
    }

    /**
     * Returns true, after hiding the overlay and setting the first-run flag, once markIntroDone
     * has been called and advTime ms have passed since startTime. Example: with advTime 3000 and
     * startTime t, the overlay closes on the first state-3 tick at or after t + 3000. If
     * onAppInfoLoaded never ran, startTime keeps its earlier value, 0 on first use, so only
     * finishRequested matters.
     */
    public boolean checkTime() {
        final long curTime = System.currentTimeMillis();
        Logger.info("checkTime : " + curTime);

        final PrefStore pref = PrefStore.getInstance();
        final int advTime = pref.getAdvTime();

        if (finishRequested && curTime - startTime >= advTime) {
            Logger.info("intro closed");

            retryCount = 0;
            handler.removeCallbacks(pollRunnable);
            introRoot.setVisibility(View.GONE);
            AppConfig.introClosed = true;
            // Because the first-run flag is stored only here, onAppInfoLoaded keeps showing the
            // permission sheet until an intro has closed once.
            pref.setFirstRunFlag(true);
            return true;
        }
        return false;
    }

    /**
     * Starts the ad timer and sets state 2 when checkUpdate returns true, otherwise 3, so the next
     * poll tick leaves the wait in state 1.
     */
    public void onAppInfoLoaded(JSONObject data) {
        startTime = System.currentTimeMillis();
        Logger.info("intro AppInfo Complete");
        appInfoReady = true;
        boolean required = UpdateChecker.checkUpdate(data, false);
        state = required ? 2 : 3;

        String locale = PrefStore.getInstance().getLocaleCountry();
        String path = LocaleManager.getBasePath(locale);
        String url = String.format("%s%s", AppConfig.serverUrl, path);
        MainWebView.getInstance().loadUrl(url);

        MainActivity act = PersonalApplication.getCurrentActivity();
        String lang = LocaleManager.getCountryLanguage(act);
        // Localization is loaded before the permission sheet and the loading text, which both read
        // translated strings.
        LocaleManager.loadLocalization(lang);

        showCachedAds();
        downloadAdvImages();

        PrefStore local = PrefStore.getInstance();
        if (!local.isFirstRunFlag()) {
            permissionScreen.slideInAndShow();
            showLoadingText();
        }
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Skips the wait for app info; poll goes straight to the close check.
     */
    public void markAppInfoFailed() {
        state = 3;
    }

    /**
     * Parses base 10, so a non-numeric string throws NumberFormatException. Zero leaves the
     * messages unchanged; "45" shows the translated label and "45%".
     */
    public void updateProgress(String progress) {
        int value = Integer.parseInt(progress, 10);
        if (value != 0) {
            messageText.setVisibility(View.VISIBLE);
            subMessageText.setVisibility(View.VISIBLE);
            String msg1 = LocaleManager.translate("PSN_NA_051");
            messageText.setText(msg1);
            // Adding a char to a String appends the percent sign.
            subMessageText.setText(progress + '%');
        }
    }

    public void showLoadingText() {
        messageText.setVisibility(View.VISIBLE);
        subMessageText.setVisibility(View.VISIBLE);

        String msg1 = LocaleManager.translate("PSN_NA_048");
        messageText.setText(msg1);
        String msg2 = LocaleManager.translate("PSN_NA_050");
        subMessageText.setText(msg2);
    }
}
