/*
 * Decides for each navigation whether the WebView loads the URL itself or hands it to another app,
 * a store page, a confirm dialog or the listener. shouldOverrideUrlLoading tests the URL against
 * an ordered chain of prefix and substring checks, and the first match wins, so the order decides
 * the outcome where patterns overlap. Other callbacks report through NavigationListener: the first
 * finished page triggers onFirstPageLoaded once per client. Each visited-history update triggers
 * onClearHistory and, 50 ms later, an ad check for that URL. The tag labels log lines and is the
 * value handed to onFirstPageLoaded.
 */
package app.jsbridge;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.provider.Browser;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvotix.rawady.zenvotix.MainActivity;

import app.core.AdManager;
import app.core.AppConfig;
import app.core.AppUtils;
import app.core.LocaleManager;
import app.util.DeviceUtils;
import app.util.Logger;

import java.net.URISyntaxException;

public class UrlWebViewClient extends WebViewClient {

    /**
     * Used for installed-package checks and to start the payment apps and store pages.
     */
    private MainActivity activity;
    private final String tag;
    private final NavigationListener listener;

    public interface NavigationListener {
        void onFirstPageLoaded(String mode);
        void onIntentReady(Intent intent);
        void onClearHistory();
    }

    public UrlWebViewClient(MainActivity activity, NavigationListener listener, String tag) {
        this.activity = activity;
        this.listener = listener;
        this.tag = tag;
    }

    /**
     * Starts false and is set on the first onPageFinished. Nothing in this class resets it, so
     * onFirstPageLoaded fires at most once per client.
     */
    private boolean pageInitialized;

    /**
     * Plain substring test against each entry of AppConfig.fgnExitList, so an entry matches
     * anywhere in the URL. An empty list never matches.
     */
    private boolean isBlockedUrl(String url) {
        for (String blockUrl : AppConfig.fgnExitList) {
            if (url.contains(blockUrl)) return true;
        }
        return false;
    }

    private static void showAdForUrl(String url) {
        AdManager.getInstance().showAdFor(url);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        Logger.error("doClearHistory [" + tag + "] doUpdateVisitedHistory : " + url + "    isReload : " + isReload);
        super.doUpdateVisitedHistory(view, url, isReload);
        listener.onClearHistory();
        // The Handler binds to the calling thread's looper, and the ad check runs 50 ms after the
        // history update.
        new Handler().postDelayed(() -> showAdForUrl(url), 50);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.error("[" + tag + "] onPageFinished:" + url);

        // Writes the in-memory cookies to persistent storage after every finished page.
        CookieManager.getInstance().flush();

        Logger.error("onPageFinished initedWebView : " + pageInitialized);

        if (!pageInitialized) {
            pageInitialized = true;
            listener.onFirstPageLoaded(tag);
            Logger.error("initedWebView : " + tag);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.error("[" + tag + "] onPageStarted:" + url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.debug("[" + tag + "] onReceivedError:" + description + " >>> " + failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Logger.debug("[" + tag + "] onReceiveSslError:" + error);
        // The default handling cancels the load, so pages with certificate errors do not display.
        super.onReceivedSslError(view, handler, error);
    }

    /**
     * Returning true means the URL was handled here and the WebView does not load it. Returning
     * false lets the WebView load it.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.error("[" + tag + "] --------------------- should override url loading:" + url);

        Intent intent;

        // The return value for the payment-app branches. It turns false only when launching the
        // installed app throws ActivityNotFoundException, which lets the WebView try the URL.
        boolean startActivityFlag = true;


        // Phone and SMS links, for example "tel:0123", go to the listener instead of being started
        // here.
        boolean isTel = url.startsWith("tel:");
        boolean isSms = url.startsWith("sms:");

        if (isTel || isSms) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            listener.onIntentReady(intent);
            return true;
        } else if (url.startsWith("intent:") || url.startsWith("kakaolink:") || url.startsWith("storylink:") ||
                url.contains("market://") || url.contains("mailto:") || url.contains("play.google")
                || url.contains("vid:") || (url.contains("bankpay://"))) {

            try {
                // Only "intent" URLs use this parsed result. Every other URL in this branch is
                // rebuilt below as a plain VIEW intent.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                Logger.debug("[" + tag + "] intent getScheme +++===>" + intent.getScheme());

                Logger.debug("[" + tag + "] intent getDataString +++===>" + intent.getDataString());

                if (url.startsWith("intent")) {
                    if (view.getContext().getPackageManager().resolveActivity(intent, 0) == null) {
                        String packName = intent.getPackage();
                        if (packName != null) {
                            Uri uri = Uri.parse("market://search?q=pname:" + packName);
                            intent = new Intent(Intent.ACTION_VIEW, uri);

                            view.getContext().startActivity(intent);
                            return true;
                        }
                    }
                    // When the intent carries data, only that data is kept, in a plain VIEW
                    // intent. Otherwise the intent is marked browsable and its component and
                    // selector are cleared, so it cannot name a specific activity.
                    if (intent.getDataString() != null) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getDataString()));
                    } else {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                    }

                    view.getContext().startActivity(intent);
                    return true;
                } else {
                    Uri uri = Uri.parse(url);
                    intent = new Intent(Intent.ACTION_VIEW, uri);

                    view.getContext().startActivity(intent);
                    return true;
                }
            } catch (ActivityNotFoundException e) {
                // Returning false lets the WebView try to load the URL itself.
                Logger.error("[" + tag + "] error ===>" + e.getMessage());
                return false;
            } catch (URISyntaxException e) {
                // Thrown by Intent.parseUri when the URL cannot be parsed as an intent.
                Logger.error("Browser Bad URI " + url + ":" + e.getMessage());
                return false;
            }
        } else if (url.endsWith(".mp4") || url.endsWith(".avi") || url.endsWith(".flv")) {
            try {
                // Any URL ending in .mp4, .avi or .flv is offered to an external player as
                // "video/mp4". A failure is only logged, and true is still returned, so the
                // WebView never loads the URL.
                Intent vintent = new Intent(Intent.ACTION_VIEW);
                vintent.setDataAndType(Uri.parse(url), "video/mp4");
                view.getContext().startActivity(vintent);
            } catch (Exception e) {
                Logger.error(e.toString());
            }
            return true;
        } else if (url.startsWith("lguthepay://")) {
            // When the scheme's app is installed, the URL is sent to it as a browsable VIEW
            // intent. When it is missing, a confirm dialog offers the store page, and true is
            // returned at once while the dialog is still open.
            if (DeviceUtils.isPackageInstalled(activity, "com.lguplus.paynow")) {
                intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.addCategory("android.intent.category.BROWSABLE");
                // This key is the value of Browser.EXTRA_APPLICATION_ID, the constant used in the
                // dialog branch.
                intent.putExtra("com.android.browser.application_id",
                        activity.getPackageName());

                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    startActivityFlag = false;
                }
            } else {
                AppUtils.showConfirm(LocaleManager.translate("PSN_NA_082"), LocaleManager.translate("PSN_NA_024"),
                        (dlg, btn) -> {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lguplus.paynow"));
                            marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            marketIntent.putExtra(Browser.EXTRA_APPLICATION_ID, activity.getPackageName());
                            activity.startActivity(marketIntent);
                            // Passing 0 for both animations turns off the transition into the
                            // store.
                            activity.overridePendingTransition(0, 0);
                        },
                        LocaleManager.translate("PSN_NA_025"),
                        (dlg, btn) -> {
                            dlg.cancel();
                        });
                return true;
            }

            return startActivityFlag;
        } else if (url.startsWith("ispmobile://")) {
            if (DeviceUtils.isPackageInstalled(activity, "kvp.jjy.MispAndroid320")) {
                intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.putExtra("com.android.browser.application_id",
                        activity.getPackageName());

                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    startActivityFlag = false;
                }
            } else {
                // Unlike the other payment branches, the confirm button loads an installer page
                // inside this WebView instead of opening a store page.
                AppUtils.showConfirm(LocaleManager.translate("PSN_NA_082"), LocaleManager.translate("PSN_NA_024"),
                        (dlg, btn) -> view.loadUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp"),
                        LocaleManager.translate("PSN_NA_025"),
                        (dlg, btn) -> {
                            dlg.cancel();
                        });

                return true;
            }

            return startActivityFlag;
        } else if (url.startsWith("paypin://")) {
            if (DeviceUtils.isPackageInstalled(activity, "com.skp.android.paypin")) {
                intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.putExtra("com.android.browser.application_id",
                        activity.getPackageName());

                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    startActivityFlag = false;
                }
            } else {
                // No dialog is shown here; a missing app sends the user straight to its store
                // page.
                intent = new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=com.skp.android.paypin&feature=search_result#?t=W251bGwsMSwxLDEsImNvbS5za3AuYW5kcm9pZC5wYXlwaW4iXQ.."));
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.putExtra("com.android.browser.application_id", activity.getPackageName());
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);

                return true;
            }

            return startActivityFlag;
        } else if (url.startsWith("smartxpay-transfer://")) {
            if (DeviceUtils.isPackageInstalled(activity, "kr.co.uplus.ecredit")) {
                intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.putExtra("com.android.browser.application_id",
                        activity.getPackageName());

                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    startActivityFlag = false;
                }
            } else {
                AppUtils.showConfirm(LocaleManager.translate("PSN_NA_082"), LocaleManager.translate("PSN_NA_024"),
                        (dlg, btn) -> {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.uplus.ecredit"));
                            marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            marketIntent.putExtra(Browser.EXTRA_APPLICATION_ID, activity.getPackageName());
                            activity.startActivity(marketIntent);
                            activity.overridePendingTransition(0, 0);
                        },
                        LocaleManager.translate("PSN_NA_025"),
                        (dlg, btn) -> {
                            dlg.cancel();
                        });
                return true;
            }

            return startActivityFlag;
        } else if (url.startsWith("kakaotalk:")) {
            Uri uri = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app handles the scheme, so the WebView gets to try the URL.
                return false;
            }
            return true;
        } else if (isBlockedUrl(url)) {
            // Matching URLs close the foreground browser instead of loading. This test runs before
            // the long list below, so a URL matching both exits.
            ForegroundBrowser.getInstance().exitBrowser();
            return true;
        } else if (url.contains("http://market.android.com") || url.contains("http://m.ahnlab.com/kr/site/download") || url.endsWith(".apk") ||
                url.contains("cloudpay") || url.contains("hanaansim") || url.contains("citispayapp") || url.contains("citicardapp") ||
                url.contains("mvaccine") || url.contains("com.TouchEn.mVaccine.webs") || url.contains("com.ahnlab.v3mobileplus") ||
                url.contains("droidxantivirus") || url.contains("v3mobile") || url.contains("ansimclick") || url.contains("market://details?id=com.shcard.smartpay") ||
                url.contains("shinhan-sr-ansimclick://") || url.contains("com.lotte.lottesmartpay") || url.startsWith("lottesmartpay://") ||
                url.contains("vguard") || url.contains("smhyundaiansimclick://") || url.contains("smshinhanansimclick://") || url.contains("smshinhancardusim://") ||
                url.contains("smartwall://") || url.contains("appfree://") || url.startsWith("kb-acp://") || url.startsWith("intent://") ||
                url.startsWith("ahnlabv3mobileplus")) {
            Logger.error("실행중???");
            // An app's own scheme opens that app; web addresses in this list stay in the WebView.
            if (!url.startsWith("http")) {
                // If no app takes the scheme, control falls through to the default handling at the
                // end of the method.
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } catch (ActivityNotFoundException e) {
                    Logger.error("[" + tag + "] error ===>" + e.getMessage());
                }
            }
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            // Type 0 means the hit test found no element, as with a redirect or a script-driven
            // navigation, and the WebView loads the URL normally. A tap on a link has a positive
            // type, and the URL is loaded here with loadUrl.
            WebView.HitTestResult result = view.getHitTestResult();
            if (result == null || result.getType() <= 0) {
                return false;
            } else {
                view.loadUrl(url);
            }

            return true;
        }

        // URLs no branch claimed, and failed launches from the list branch, get the default
        // behaviour, which returns false so the WebView loads them.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
