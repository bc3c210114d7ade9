/*
 * Configures a WebHost web view. It registers a JavaScript bridge, restores the saved text zoom,
 * and applies script, storage, cache, user-agent and mixed-content settings. It then styles the
 * progress bar and installs page and chrome clients that both receive this object. The object also
 * holds state those clients share: the fullscreen custom view and its callback, a loading view, a
 * progress value and the progress animator. StartupApplication.appContext must be set before
 * construction, or an IllegalStateException is thrown.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import app.browser.BrowserController;
import app.browser.PayloadDecoder;
import app.browser.StartupApplication;
import app.browser.view.WebHost;
import app.config.AppConfig;
import app.dialogs.PageEventClient;
import app.download.DownloadCallback;

import java.util.ArrayList;
import java.util.Collections;

public final class WebViewSetup {
    public final Context context;
    public final BrowserController host;
    public final ProgressBar progressBar;
    public View customView;
    public View loadingView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public ValueAnimator progressAnimator;
    public final WebHost webView;
    public WebSettings settings;
    public int progress = 0;

    // Decodes an obfuscated string; returns the input unchanged when it cannot be decoded
    public static String decodeString(String str) {
        String decoded;
        try {
            Collections.emptySet();
            byte[] decodedBytes = Base64.decode(str, Base64.DEFAULT);
            Collections.emptySet();
            String text = new String(decodedBytes);
            emptyString();
            decoded = text.split("")[1];
        } catch (Exception e) {
            emptyString();
            return str;
        }
        SystemClock.uptimeMillis();
        emptyString();
        Thread.currentThread();
        emptyString();
        ignore("'", "'");
        decoded = decoded.replace("\\'", "'");
        Resources.getSystem();
        emptyString();
        SystemClock.uptimeMillis();
        emptyString();
        decoded = decoded.replace("", "\n");
        Thread.currentThread();
        emptyString();
        ignore("", "");
        emptyString();
        ViewConfiguration.getLongPressTimeout();
        decoded = decoded.replace("", "");
        emptyString();
        return decoded;
    }

    public static String emptyString() {
        return "";
    }

    public static void ignore(String first, String second) {
    }

    public WebViewSetup(BrowserController controller, WebHost view, ProgressBar bar, BrowserController ctx) {
        new ArrayList<>();
        // Both clients receive this before host, webView, progressBar and context are assigned.
        // Their constructors must not read those fields.
        PageEventClient pageEventClient = new PageEventClient(1, this);
        BrowserChromeClient chromeClient = new BrowserChromeClient(this);

        this.host = controller;
        this.webView = view;
        this.progressBar = bar;
        this.context = ctx;
        settings = webView.getSettings();
        JsBridge jsInterface = new JsBridge(this);
        emptyString();
        ignore("", "");
        // The bridge is registered under a name decoded at runtime. Page scripts reach it through
        // that global name.
        webView.addJavascriptInterface(jsInterface, PayloadDecoder.decodePayloadB(decodeString("")));
        settings.setBlockNetworkImage(false);

        Context context = StartupApplication.appContext;
        if (context == null) {
            throw new IllegalStateException();
        }
        // The current static zoom is the fallback when nothing has been stored yet.
        int defaultValue = DownloadCallback.textZoom;
        SharedPreferences preferences = AppConfig.preferences;
        emptyString();
        ignore("", "");
        // Preferences are opened once and cached in AppConfig.preferences for later readers.
        if (preferences == null) {
            AppConfig.preferences = context.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }

        preferences = AppConfig.preferences;
        emptyString();
        SystemClock.elapsedRealtime();
        DownloadCallback.textZoom = preferences.getInt("", defaultValue);
        // A stored zoom below 50 is treated as invalid. It is reset to 100 and written back with a
        // synchronous commit, so a stored 30 becomes and stays 100.
        if (DownloadCallback.textZoom < 50) {
            DownloadCallback.textZoom = 100;
            context = StartupApplication.appContext;
            if (context == null) {
                throw new IllegalStateException();
            }
            defaultValue = DownloadCallback.textZoom;
            if (AppConfig.preferences == null) {
                AppConfig.preferences = context.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            AppConfig.preferences.edit().putInt("", defaultValue).commit();
        }
        this.settings.setTextZoom(DownloadCallback.textZoom);
        
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true); //允许js弹出窗口
        settings.setAllowFileAccess(true); //可以访问文件
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        String userAgent = AppConfig.userAgent;
        emptyString();
        Looper.getMainLooper();
        // A custom user agent is applied only when the configured value is non-empty; otherwise
        // the engine default stays.
        if (!"".equals(userAgent)) {
               settings.setUserAgentString(AppConfig.userAgent);
        }
        // Caching stays off unless AppConfig.cacheEnabled is set.
        int cacheMode = WebSettings.LOAD_NO_CACHE;
        if (AppConfig.cacheEnabled) {
               webView.getContext();
               cacheMode = WebSettings.LOAD_DEFAULT;
        }
        settings.setCacheMode(cacheMode);
        
        settings.setDatabaseEnabled(true); //开启数据库缓存
        settings.setDomStorageEnabled(true); //开启DOM缓存
        settings.setGeolocationEnabled(true); // 启用地理定位
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        Context applicationContext = webView.getContext().getApplicationContext();
        emptyString();
        ignore("", "");
        // getDir creates the directory if needed. This first path is overwritten by the second,
        // and only the second reaches setDatabasePath.
        String cacheDirPath = applicationContext.getDir(PayloadDecoder.decodePayloadB(decodeString("")), Context.MODE_MULTI_PROCESS).getPath();
        Context webContext = webView.getContext();
        emptyString();
        VelocityTracker.obtain();
        cacheDirPath = webContext.getDir(PayloadDecoder.decodePayloadB(decodeString("")), Context.MODE_MULTI_PROCESS).getPath();
        settings.setDatabasePath(cacheDirPath);
        // HTTPS pages will not load HTTP subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        bar.setProgress(0);
        // A range of 0 to 100 matches the progress values the chrome client reports.
        bar.setMax(100);
        bar.setBackgroundColor(Color.rgb(86, 146, 165));
        bar.setPadding(-5, 0, -5, 0);
        bar.setSecondaryProgress(0);
        // The clients are installed last, after every setting has been applied.
        webView.setWebViewClient(pageEventClient);
        webView.setWebChromeClient(chromeClient);
        emptyString();
    }
    
    public final void animateProgress(int from, int to, int duration) {
        // The superseded animator's update listeners are removed before cancel, so only the new
        // animation drives the bar.
        if (this.progressAnimator != null && this.progressAnimator.isRunning()) {
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }

        // For example, animateProgress(96, 100, 100) steps integer values from 96 to 100 over 100
        // ms, decelerating.
        this.progressAnimator = ValueAnimator.ofInt(from, to);
        this.progressAnimator.addUpdateListener(new ProgressUpdateListener(0, this));
        this.progressAnimator.addListener(new ProgressAnimatorListener(0, this));
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();
        emptyString();
    }
}
