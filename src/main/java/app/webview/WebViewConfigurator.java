/*
 * Configures a browser WebView and keeps the state its helper objects share. The constructor
 * creates a view client, a chrome client and a JavaScript bridge, each given this instance. It
 * then applies settings for scripting, storage, caching, layout, user agent and the X5 extension,
 * prepares the progress bar, and only at the end installs the two clients on the view. Text zoom
 * is loaded from shared preferences into DownloadCallback.textZoom before it is applied.
 * animateProgress moves the progress bar with a ValueAnimator whose listeners also receive this
 * instance.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import app.browser.widget.BrowserWebView;
import app.browser.StartupApplication;
import app.browser.PayloadDecoder;
import app.browser.BrowserController;
import app.dialogs.BrowserViewClient;
import app.config.AppConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.download.DownloadCallback;

public final class WebViewConfigurator {

    /**
     * Public mutable fields, readable and writable by any object holding this instance, such as
     * the clients and listeners created here.
     */
    public View videoContainer;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public View customView;
    /**
     * Kept so that animateProgress can stop a running animation before it starts a new one.
     */
    public ValueAnimator progressAnimator;
    public int lastProgress = 0;
    public final BrowserController hostContext;
    public final BrowserWebView webView;
    public final ProgressBar progressBar;
    /**
     * Declared as Context but assigned from a BrowserController parameter, so BrowserController
     * must be a Context subtype.
     */
    public final Context appContext;
    public WebSettings webSettings;

    @SuppressWarnings("deprecation")
    @SuppressLint({"SetJavaScriptEnabled", "AllowJSInterfaceMissingAnnotation"})
    public WebViewConfigurator(final BrowserController hostContext,
                               final BrowserWebView webView,
                               final ProgressBar progressBar,
                               final BrowserController appContext) {

        new ArrayList<>();
        // Both clients receive this before any field is assigned, but they are attached to the
        // view only at the end of the constructor, so the view cannot call them before its
        // settings are in place.
        final BrowserViewClient webViewClient = new BrowserViewClient(1, this);
        final WebViewChromeClient webChromeClient = new WebViewChromeClient(this);

        this.hostContext = hostContext;
        this.webView = webView;
        this.progressBar = progressBar;
        this.appContext = appContext;
        this.webSettings = webView.getSettings();
        final JsBridge2 jsBridge = new JsBridge2(this);
        // The bridge is registered before JavaScript is enabled, and from then on every page the
        // view loads can reach it by the decoded name.
        webView.addJavascriptInterface(jsBridge,
                PayloadDecoder.decodePayloadB(decodeString("")));
        this.webSettings.setBlockNetworkImage(false);

        // Must run before the next line, because it overwrites DownloadCallback.textZoom, which
        // setTextZoom then reads.
        loadTextZoom();
        this.webSettings.setTextZoom(DownloadCallback.textZoom);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);

        String userAgent = AppConfig.userAgent;
        // An empty configured user agent keeps the view's default string.
        if (!"".equals(userAgent)) {
            webSettings.setUserAgentString(AppConfig.userAgent);
        }

        final int cacheMode;
        // The same flag also drives setAppCacheEnabled below. When it is true, the view uses
        // LOAD_DEFAULT and the app cache; when it is false, it uses LOAD_NO_CACHE with the app
        // cache off.
        if (AppConfig.cacheEnabled) {
            webView.getContext();
            cacheMode = WebSettings.LOAD_DEFAULT;
        } else {
            cacheMode = WebSettings.LOAD_NO_CACHE;
        }

        webSettings.setCacheMode(cacheMode);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);

        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setAppCacheEnabled(AppConfig.cacheEnabled);
        // Long.MAX_VALUE leaves the app cache without a size cap from this setting.
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);

        // The app cache directory comes from the application context and the database directory
        // from the view's context. Context.getDir creates each directory if it does not exist.
        Context dirContext = webView.getContext().getApplicationContext();
        webSettings
                .setAppCachePath(dirContext.getDir(PayloadDecoder.decodePayloadB(decodeString("")), Context.MODE_MULTI_PROCESS).getPath());
        dirContext = webView.getContext();
        webSettings
                .setDatabasePath(dirContext.getDir(PayloadDecoder.decodePayloadB(decodeString("")), Context.MODE_MULTI_PROCESS)
                        .getPath());

        // Uses the platform android.webkit constant with the X5 settings, so HTTPS pages do not
        // load HTTP subresources.
        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // The Bundle options are sent only when the view returns an X5 extension; without one this
        // block is skipped.
        if (webView.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(PayloadDecoder.decodePayloadB(decodeString("")), true);
            Thread.currentThread();
            bundle.putBoolean(PayloadDecoder.decodePayloadB(decodeString("")), false);
            bundle.putInt(PayloadDecoder.decodePayloadB(decodeString("")), 1);
            final IX5WebViewExtension extension = webView.getX5WebViewExtension();
            TimeUnit.values();
            extension.invokeMiscMethod(PayloadDecoder.decodePayloadB(decodeString("")), bundle);
        }

        // Fetched and null-checked again on its own, so scrollbar fading is set whenever an
        // extension exists, independently of the block above.
        final IX5WebViewExtension x5WebViewExtension = webView.getX5WebViewExtension();

        if (x5WebViewExtension != null) {
            x5WebViewExtension.setScrollBarFadingEnabled(false);
        }

        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();

        // A 0 to 100 range matches load progress reported as a percentage; secondary progress
        // starts cleared.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
    }

    /**
     * Decodes a Base64 payload and returns its second field with escapes replaced;
     * returns the input unchanged if decoding fails.
     */
    public static String decodeString(String encoded) {
        String decoded;
        try {
            Calendar.getInstance();
            // Invalid Base64 throws IllegalArgumentException, and a result without a second field
            // throws ArrayIndexOutOfBoundsException. Both land in the catch block and return the
            // input unchanged.
            final byte[] decode = Base64.decode(encoded, Base64.DEFAULT);
            Thread.currentThread();
            final String string = new String(decode);
            decoded = string.split("")[1];
        } catch (Exception e) {
            return encoded;
        }
        ViewConfiguration.getLongPressTimeout();
        SystemClock.uptimeMillis();
        // Unescapes single quotes, for example it\'s becomes it's.
        final String replace = decoded.replace("\\'", "'");
        Thread.yield();
        final String replace2 = replace.replace("", "\n");
        final String replace3 = replace2.replace("", "");
        System.nanoTime();
        return replace3;
    }

    private void loadTextZoom() {
        final Context appContext = StartupApplication.appContext;
        // Throws if the application context has not been set yet, so this configurator must be
        // built after StartupApplication has initialised it.
        if (appContext == null) {
            throw new IllegalStateException();
        }
        final int defaultZoom = DownloadCallback.textZoom;
        final SharedPreferences cachedPreferences = AppConfig.preferences;
        Looper.getMainLooper();
        // Preferences are created lazily once and cached in AppConfig.preferences for later
        // callers.
        if (cachedPreferences == null) {
            AppConfig.preferences = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        final SharedPreferences preferences = AppConfig.preferences;
        Collections.emptySet();
        // When no value is stored, the current DownloadCallback.textZoom is kept as the result.
        final int storedZoom = preferences.getInt("", defaultZoom);
        DownloadCallback.textZoom = storedZoom;
        // Values below 50 are reset to the default zoom and stored back
        if (storedZoom < 50) {
            // For example, a stored 30 becomes 100 and 100 is written back, while a stored 50 is
            // kept. commit writes synchronously on the calling thread.
            DownloadCallback.textZoom = 100;
            final Context context = StartupApplication.appContext;
            if (context == null) {
                throw new IllegalStateException();
            }
            final int resetZoom = DownloadCallback.textZoom;
            if (AppConfig.preferences == null) {
                AppConfig.preferences = context.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            AppConfig.preferences.edit().putInt("", resetZoom).commit();
        }
    }

    /**
     * Animates the bar from one value to another over the given number of milliseconds. Each call
     * replaces any animation already running.
     */
    public final void animateProgress(final int from, final int to, final int duration) {
        // Update listeners are removed before cancel, so the old animation pushes no further
        // values. Its animator listener is still attached and is notified of the cancellation.
        if ((this.progressAnimator != null) && (this.progressAnimator.isRunning())) {
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }

        this.progressAnimator = ValueAnimator.ofInt(from, to);

        ValueAnimator valueAnimator = this.progressAnimator;
        ProgressUpdateListener updateListener = new ProgressUpdateListener(1, this);
        valueAnimator.addUpdateListener(updateListener);

        valueAnimator = this.progressAnimator;
        ProgressAnimatorListener animatorListener = new ProgressAnimatorListener(1, this);
        valueAnimator.addListener(animatorListener);

        // For example, 20 to 80 over 300 ms; the DecelerateInterpolator puts most of the rise
        // early and slows toward 80.
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();

        emptyString();
    }

    public static void discard(String first, String second) {}

    public static String emptyString() {
        return "";
    }
}
