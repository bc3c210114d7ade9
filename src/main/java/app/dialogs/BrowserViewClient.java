/*
 * Routes the X5 web view callbacks of two different hosts through one client, choosing behavior in
 * each callback by the variant field and casting the untyped target to the host that variant
 * names. For a BrowserController host, each finished page colors the chrome from a sampled pixel,
 * schedules a handler message, refreshes navigation buttons and runs configured and decoded
 * scripts. URLs stay in that host's view only when they match the configured list. For a
 * WebViewConfigurator host, the client shows and hides the progress bar around loads, reports URLs
 * and titles to the host context, cancels on SSL errors and hands recognized URL prefixes to
 * another activity through an Intent. Script and prefix text is produced by unpack followed by
 * PayloadDecoder.decodePayloadB.
 */
package app.dialogs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.browser.BrowserController;
import app.browser.PayloadDecoder;
import app.webview.WebViewConfigurator;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.download.DownloadCallback;
import app.config.AppConfig;

/**
 * Web view client shared by two hosts: variant 0 serves a {@link BrowserController},
 * variant 1 serves a {@link WebViewConfigurator}.
 */
public final class BrowserViewClient extends WebViewClient {
    /**
     * Selects the branch in every callback; a value other than 0 or 1 takes each switch's default
     * arm, so a variant of 2 would get the WebViewConfigurator handling in onPageFinished but only
     * the superclass call in onPageStarted.
     */
    public final int variant;
    /**
     * Must be a BrowserController when variant is 0 and a WebViewConfigurator when variant is 1,
     * otherwise the casts in the callbacks throw ClassCastException.
     */
    public final Object target;

    public BrowserViewClient(int variant, Object target) {
        this.variant = variant;
        this.target = target;
        blank();
    }

    public static String blank() {
        return "";
    }

    /**
     * Base64-decodes the input, takes its second segment and unescapes quotes.
     * Returns the input unchanged if decoding fails.
     */
    public static String unpack(String str) {
        String segment;
        try {
            System.currentTimeMillis();
            // Malformed Base64 throws IllegalArgumentException, which the catch below turns into
            // returning the original string.
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            String decoded = new String(bytes);
            blank();
            Looper.getMainLooper();
            // Index 1 throws ArrayIndexOutOfBoundsException when the split yields fewer than two
            // pieces, which also sends the method to the fallback return.
            segment = decoded.split("")[1];
        } catch (Exception e) {
            blank();
            return str;
        }
        TimeUnit.values();
        blank();
        Thread.yield();
        blank();
        consume("'", "'");
        // Turns each backslash-quote pair into a bare quote, so a segment reading it\'s becomes
        // it's; only the decode and split above are guarded, the replacements run outside the try.
        String unescaped = segment.replace("\\'", "'");
        SystemClock.uptimeMillis();
        blank();
        Parcel.obtain();
        blank();
        String withNewlines = unescaped.replace("", "\n");
        SystemClock.elapsedRealtime();
        blank();
        consume("", "");
        blank();
        Looper.getMainLooper();
        String result = withNewlines.replace("", "");
        Parcel.obtain();
        blank();
        return result;
    }

    public static void consume(String str, String str2) {}

    @Override // com.tencent.smtt.sdk.WebViewClient
    public final void onLoadResource(WebView webView, String url) {
        // Both arms only defer to the superclass, so the variant makes no difference for this
        // callback.
        switch (this.variant) {
            case 1:
                super.onLoadResource(webView, url);
                blank();
                return;
            default:
                super.onLoadResource(webView, url);
                blank();
                return;
        }
    }

    @Override // com.tencent.smtt.sdk.WebViewClient
    public final void onPageFinished(WebView webView, String url) {
        String extraScript;
        switch (variant) {
            case 0:
                // The superclass runs first, then all further work uses the BrowserController
                // host.
                super.onPageFinished(webView, url);
                String themeColor = AppConfig.themeColor;
                blank();
                consume("", "");
                // The page color is sampled only when no theme color is configured.
                if ("".equals(themeColor)) {
                    Bitmap drawingCache = webView.getDrawingCache();
                    // The drawing cache may be null, in which case coloring is skipped; the pixel
                    // at x 100, y 3 sits near the top edge, and Bitmap.getPixel throws
                    // IllegalArgumentException if the bitmap is narrower than 101 or shorter than
                    // 4 pixels.
                    if (drawingCache != null) {
                        int pixel = drawingCache.getPixel(100, 3);
                        DownloadCallback.applyPageColor((BrowserController) target, pixel);
                    }
                }
                BrowserController browserController = (BrowserController) target;
                // Queues message code 0 on the host's main handler 5000 ms after each page finish;
                // each load queues its own message, since no earlier one is removed here.
                browserController.mainHandler.sendEmptyMessageDelayed(0, 5000L);
                // updateNavButtons runs only on API level 16 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    browserController.updateNavButtons();
                }
                // Scripts run in this order: the configured script if non-empty, the default
                // script unless disabled, then the combined script built below; none of the
                // evaluateJavascript calls passes a result callback.
                if (!"".equals(AppConfig.injectedScript)) {
                    browserController.x5WebView.evaluateJavascript(AppConfig.injectedScript, null);
                }
                if (!AppConfig.defaultScriptDisabled) {
                    WebView x5WebView = browserController.x5WebView;
                    blank();
                    consume("", "");
                    x5WebView.evaluateJavascript(PayloadDecoder.decodePayloadB(unpack("")), null);
                }
                WebView x5WebView = browserController.x5WebView;
                blank();
                consume("", "");
                // The combined script is a base part, then an extra part only when
                // extraScriptEnabled is true, then a closing part, concatenated in that order and
                // sent in a single evaluation.
                StringBuilder script = new StringBuilder(PayloadDecoder.decodePayloadB(unpack("")));
                if (AppConfig.extraScriptEnabled) {
                    blank();
                    consume("", "");
                    extraScript = PayloadDecoder.decodePayloadB(unpack(""));
                } else {
                    extraScript = "";
                }
                script.append(extraScript);
                blank();
                ViewConfiguration.getPressedStateDuration();
                x5WebView.evaluateJavascript(script.append(PayloadDecoder.decodePayloadB(unpack(""))).toString(), null);
                blank();
                return;
            default:
                // Any variant other than 0 lands here and treats target as a WebViewConfigurator.
                WebViewConfigurator webViewConfigurator = (WebViewConfigurator) target;
                // Hides the progress bar and reveals the view once loading ends, reversing the
                // setup done at the end of shouldOverrideUrlLoading.
                webViewConfigurator.progressBar.setVisibility(View.GONE);
                webViewConfigurator.webView.setVisibility(View.VISIBLE);
                BrowserController browserController2 = webViewConfigurator.hostContext;
                // With a null host context the title is not reported; otherwise the page title,
                // not the URL, goes to onAddressSubmitted.
                if (browserController2 != null) {
                    browserController2.onAddressSubmitted(webView.getTitle());
                }
                super.onPageFinished(webView, url);
                blank();
                return;
        }
    }

    @Override // com.tencent.smtt.sdk.WebViewClient
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // Variant 1 reports the starting URL to the host context and skips the superclass call;
        // every other variant only calls the superclass.
        switch (this.variant) {
            case 1:
                BrowserController browserController = ((WebViewConfigurator) this.target).hostContext;
                if (browserController != null) {
                    browserController.onAddressSubmitted(url);
                    break;
                }
                break;
            default:
                super.onPageStarted(webView, url, favicon);
                break;
        }
        blank();
    }

    @Override // com.tencent.smtt.sdk.WebViewClient
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        switch (this.variant) {
            case 1:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                blank();
                return;
            default:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                blank();
                return;
        }
    }

    @Override // com.tencent.smtt.sdk.WebViewClient
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Variant 1 cancels the load on any SSL error; other variants keep the superclass
        // handling.
        switch (this.variant) {
            case 1:
                sslErrorHandler.cancel();
                blank();
                return;
            default:
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                blank();
                return;
        }
    }

    @Override // com.tencent.smtt.sdk.WebViewClient
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        // Variant 1 returns null, so no response is substituted and the view fetches the resource
        // itself.
        switch (this.variant) {
            case 1:
                blank();
                return null;
            default:
                WebResourceResponse response = super.shouldInterceptRequest(webView, url);
                blank();
                return response;
        }
    }

    @Override // com.tencent.smtt.sdk.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        // Variant 1 reduces the request to its URL string and reuses the string overload below, so
        // both overloads share one decision for that host.
        switch (this.variant) {
            case 1:
                return shouldOverrideUrlLoading(webView, webResourceRequest.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }

    @Override // com.tencent.smtt.sdk.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        int index = 0;
        switch (variant) {
            case 0:
                BrowserController browserController = (BrowserController) target;
                // Matching is done on the lowercased URL; URLs that isAppScheme rejects go to
                // openExternalIntent and are consumed by returning true.
                if (BrowserController.isAppScheme(browserController, url.toLowerCase())) {
                    String inAppUrls = AppConfig.inAppUrls;
                    blank();
                    consume("", "");
                    // URLs matching none of the configured entries leave the app
                    if (!inAppUrls.equals("")) {
                        blank();
                        SystemClock.uptimeMillis();
                        // The list is comma-separated and each entry is tested as a
                        // case-insensitive substring, so an entry Shop matches any URL containing
                        // shop; an empty entry between two commas is contained in every URL and so
                        // matches all of them.
                        String[] entries = inAppUrls.split(",");
                        int length = entries.length;
                        boolean inApp = false;
                        while (index < length) {
                            String entry = entries[index];
                            if (url.toLowerCase().contains(entry.toLowerCase())) {
                                inApp = true;
                                break;
                            }
                            index++;
                        }
                        // With no match, the URL opens through the browser chooser and returning
                        // true keeps the view from loading it.
                        if (!inApp) {
                            BrowserController.openInBrowserChooser(browserController.activity, url);
                            return true;
                        }
                    }
                    // An empty list or any matching entry returns false, so the view loads the URL
                    // itself.
                    return false;
                }
                BrowserController.openExternalIntent(browserController, url);
                return true;
            default:
                WebViewConfigurator webViewConfigurator = (WebViewConfigurator) target;
                // Leaving this block loads the URL in the view; recognized schemes go to another activity
                loadInView:
                {
                    Uri uri;
                    boolean startsWith;
                    // Each matching prefix test, an empty scheme, or any exception in this try
                    // exits to the progress setup and lets the view load the URL.
                    try {
                        blank();
                        consume("", "");
                        if (url.startsWith(PayloadDecoder.decodePayloadB(unpack("")))) {
                            break loadInView;
                        }
                        blank();
                        Thread.yield();
                        if (url.startsWith(PayloadDecoder.decodePayloadB(unpack("")))) {
                            break loadInView;
                        }
                        blank();
                        consume("ftp", "ftp");
                        // URLs beginning with ftp load in place.
                        if (url.startsWith("ftp")) {
                            break loadInView;
                        }
                        uri = Uri.parse(url);
                        // Uri.parse does not validate, so a string with no scheme, such as a
                        // relative path, yields an empty scheme and loads in place.
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInView;
                        }
                        blank();
                        System.currentTimeMillis();
                        // The result is kept for the nested checks below, and prefix is likewise
                        // decoded once and reused.
                        startsWith = url.startsWith(PayloadDecoder.decodePayloadB(unpack("")));
                    } catch (Exception unused) {
                        break loadInView;
                    }
                    blank();
                    String prefix = PayloadDecoder.decodePayloadB(unpack(""));
                    try {
                        // If the saved test matched, the chain is skipped and the URL goes
                        // straight to the Intent; otherwise the first nested prefix that matches
                        // falls through to the Intent, and a URL matching none returns true, so it
                        // is neither loaded nor handed off.
                        if (!startsWith) {
                            blank();
                            if (!url.startsWith(PayloadDecoder.decodePayloadB(unpack("")))) {
                                blank();
                                consume("", "");
                                if (!url.startsWith("")) {
                                    blank();
                                    Collections.emptySet();
                                    if (!url.startsWith(PayloadDecoder.decodePayloadB(unpack("")))) {
                                        blank();
                                        Locale.getDefault();
                                        if (!url.startsWith(PayloadDecoder.decodePayloadB(unpack("")))) {
                                            blank();
                                            System.nanoTime();
                                            if (!url.startsWith(PayloadDecoder.decodePayloadB(unpack("")))) {
                                                blank();
                                                Thread.yield();
                                                if (!url.startsWith(PayloadDecoder.decodePayloadB(unpack("")))) {
                                                    blank();
                                                    Thread.currentThread();
                                                    if (!url.startsWith(PayloadDecoder.decodePayloadB(unpack("")))
                                                            && !url.startsWith(prefix)) {
                                                        blank();
                                                        consume("", "");
                                                        if (!url.startsWith(PayloadDecoder.decodePayloadB(unpack("")))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        url.startsWith(prefix);
                        blank();
                        Calendar.getInstance();
                        // The Intent action is a decoded string and the data is the parsed uri; if
                        // startActivity throws, for example ActivityNotFoundException when nothing
                        // handles it, the exception is swallowed and the URL loads in the view
                        // instead.
                        Intent intent = new Intent(PayloadDecoder.decodePayloadB(unpack("")), uri);
                        webViewConfigurator.appContext.startActivity(intent);
                        return true;
                    } catch (Exception unused) {
                    }
                }
                // Resets progress tracking and shows the bar from 0 before calling
                // animateProgress(0, 95, 400); onPageFinished later hides the bar, and returning
                // false lets the view perform the load.
                webViewConfigurator.lastProgress = 0;
                ProgressBar progressBar = webViewConfigurator.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                webViewConfigurator.animateProgress(0, 95, 400);
                return false;
        }
    }
}
