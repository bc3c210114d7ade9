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
    public final int variant;
    public final Object target;

    public BrowserViewClient(int i, Object obj) {
        this.variant = i;
        this.target = obj;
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
            byte[] bytes = Base64.decode(str, 0);
            String decoded = new String(bytes);
            blank();
            Looper.getMainLooper();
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
    public final void onLoadResource(WebView webView, String str) {
        switch (this.variant) {
            case 1:
                super.onLoadResource(webView, str);
                blank();
                return;
            default:
                super.onLoadResource(webView, str);
                blank();
                return;
        }
    }

    @Override // com.tencent.smtt.sdk.WebViewClient
    public final void onPageFinished(WebView webView, String str) {
        String str2;
        int i = this.variant;
        Object obj = this.target;
        switch (i) {
            case 0:
                super.onPageFinished(webView, str);
                String str3 = AppConfig.themeColor;
                blank();
                consume("", "");
                if ("".equals(str3)) {
                    Bitmap drawingCache = webView.getDrawingCache();
                    if (drawingCache != null) {
                        int pixel = drawingCache.getPixel(100, 3);
                        DownloadCallback.applyPageColor((BrowserController) obj, pixel);
                    }
                }
                BrowserController browserController = (BrowserController) obj;
                browserController.mainHandler.sendEmptyMessageDelayed(0, 5000L);
                if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                    browserController.updateNavButtons();
                }
                if (!"".equals(AppConfig.injectedScript)) {
                    browserController.x5WebView.evaluateJavascript(AppConfig.injectedScript, null);
                }
                if (!AppConfig.defaultScriptDisabled) {
                    WebView webView2 = browserController.x5WebView;
                    blank();
                    consume("", "");
                    webView2.evaluateJavascript(PayloadDecoder.decodePayloadB(unpack("")), null);
                }
                WebView webView3 = browserController.x5WebView;
                blank();
                consume("", "");
                StringBuilder sb = new StringBuilder(PayloadDecoder.decodePayloadB(unpack("")));
                if (AppConfig.extraScriptEnabled) {
                    blank();
                    consume("", "");
                    str2 = PayloadDecoder.decodePayloadB(unpack(""));
                } else {
                    str2 = "";
                }
                StringBuilder append = sb.append(str2);
                blank();
                ViewConfiguration.getPressedStateDuration();
                webView3.evaluateJavascript(append.append(PayloadDecoder.decodePayloadB(unpack(""))).toString(), null);
                blank();
                return;
            default:
                WebViewConfigurator webViewConfigurator = (WebViewConfigurator) obj;
                webViewConfigurator.progressBar.setVisibility(8);
                webViewConfigurator.webView.setVisibility(0);
                BrowserController browserController2 = webViewConfigurator.hostContext;
                if (browserController2 != null) {
                    browserController2.onAddressSubmitted(webView.getTitle());
                }
                super.onPageFinished(webView, str);
                blank();
                return;
        }
    }

    @Override // com.tencent.smtt.sdk.WebViewClient
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        switch (this.variant) {
            case 1:
                BrowserController browserController = ((WebViewConfigurator) this.target).hostContext;
                if (browserController != null) {
                    browserController.onAddressSubmitted(str);
                    break;
                }
                break;
            default:
                super.onPageStarted(webView, str, bitmap);
                break;
        }
        blank();
    }

    @Override // com.tencent.smtt.sdk.WebViewClient
    public final void onReceivedError(WebView webView, int i, String str, String str2) {
        switch (this.variant) {
            case 1:
                super.onReceivedError(webView, i, str, str2);
                blank();
                return;
            default:
                super.onReceivedError(webView, i, str, str2);
                blank();
                return;
        }
    }

    @Override // com.tencent.smtt.sdk.WebViewClient
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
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
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
        switch (this.variant) {
            case 1:
                blank();
                return null;
            default:
                WebResourceResponse response = super.shouldInterceptRequest(webView, str);
                blank();
                return response;
        }
    }

    @Override // com.tencent.smtt.sdk.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.variant) {
            case 1:
                return shouldOverrideUrlLoading(webView, webResourceRequest.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }

    @Override // com.tencent.smtt.sdk.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        int i = this.variant;
        Object obj = this.target;
        int i2 = 0;
        switch (i) {
            case 0:
                BrowserController browserController = (BrowserController) obj;
                if (BrowserController.isAppScheme(browserController, str.toLowerCase())) {
                    String str3 = AppConfig.inAppUrls;
                    blank();
                    consume("", "");
                    // URLs matching none of the configured entries leave the app
                    if (!str3.equals("")) {
                        String str4 = AppConfig.inAppUrls;
                        blank();
                        SystemClock.uptimeMillis();
                        String[] split = str4.split(",");
                        int length = split.length;
                        boolean z2 = false;
                        while (i2 < length) {
                            String str5 = split[i2];
                            if (str.toLowerCase().contains(str5.toLowerCase())) {
                                z2 = true;
                                break;
                            }
                            i2++;
                        }
                        if (!z2) {
                            BrowserController.openInBrowserChooser(browserController.activity, str);
                            return true;
                        }
                    }
                    return false;
                }
                BrowserController.openExternalIntent(browserController, str);
                return true;
            default:
                WebViewConfigurator webViewConfigurator = (WebViewConfigurator) obj;
                // Leaving this block loads the URL in the view; recognized schemes go to another activity
                loadInView:
                {
                    Uri parse;
                    boolean startsWith;
                    try {
                        blank();
                        consume("", "");
                        if (str.startsWith(PayloadDecoder.decodePayloadB(unpack("")))) {
                            break loadInView;
                        }
                        blank();
                        Thread.yield();
                        if (str.startsWith(PayloadDecoder.decodePayloadB(unpack("")))) {
                            break loadInView;
                        }
                        blank();
                        consume("ftp", "ftp");
                        if (str.startsWith("ftp")) {
                            break loadInView;
                        }
                        parse = Uri.parse(str);
                        if (TextUtils.isEmpty(parse.getScheme())) {
                            break loadInView;
                        }
                        blank();
                        System.currentTimeMillis();
                        startsWith = str.startsWith(PayloadDecoder.decodePayloadB(unpack("")));
                    } catch (Exception unused) {
                        break loadInView;
                    }
                    blank();
                    String str2 = PayloadDecoder.decodePayloadB(unpack(""));
                    try {
                        if (!startsWith) {
                            blank();
                            if (!str.startsWith(PayloadDecoder.decodePayloadB(unpack("")))) {
                                blank();
                                consume("", "");
                                if (!str.startsWith("")) {
                                    blank();
                                    Collections.emptySet();
                                    if (!str.startsWith(PayloadDecoder.decodePayloadB(unpack("")))) {
                                        blank();
                                        Locale.getDefault();
                                        if (!str.startsWith(PayloadDecoder.decodePayloadB(unpack("")))) {
                                            blank();
                                            System.nanoTime();
                                            if (!str.startsWith(PayloadDecoder.decodePayloadB(unpack("")))) {
                                                blank();
                                                Thread.yield();
                                                if (!str.startsWith(PayloadDecoder.decodePayloadB(unpack("")))) {
                                                    blank();
                                                    Thread.currentThread();
                                                    if (!str.startsWith(PayloadDecoder.decodePayloadB(unpack("")))
                                                            && !str.startsWith(str2)) {
                                                        blank();
                                                        consume("", "");
                                                        if (!str.startsWith(PayloadDecoder.decodePayloadB(unpack("")))) {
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
                        str.startsWith(str2);
                        blank();
                        Calendar.getInstance();
                        Intent intent = new Intent(PayloadDecoder.decodePayloadB(unpack("")), parse);
                        webViewConfigurator.appContext.startActivity(intent);
                        return true;
                    } catch (Exception unused) {
                    }
                }
                webViewConfigurator.lastProgress = 0;
                ProgressBar progressBar = webViewConfigurator.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(0);
                webViewConfigurator.animateProgress(0, 95, 400);
                return false;
        }
    }
}
