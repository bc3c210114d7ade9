/*
 * Exposes methods to page JavaScript through WebView's JavaScript interface, working on the shared
 * WebViewSetup. One method starts a data URL download, one sets the app-wide
 * StartupApplication.debugEnabled flag from a value the page supplies, and one is empty.
 */
package app.webview;

import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.webkit.JavascriptInterface;

import app.browser.BrowserController;
import app.browser.StartupApplication;

import java.util.concurrent.TimeUnit;

public final class JsBridge {
    public final WebViewSetup state;

    public JsBridge(WebViewSetup setup) {
        this.state = setup;
        placeholder();
    }

    @JavascriptInterface
    public void down(String url, String fileName) {
        ((BrowserController) state.context).runOnUiThread(new DownloadTask(state.context, fileName, url, 0));
        placeholder();
    }

    @JavascriptInterface
    public void getSource(String source) {
        placeholder();
        String enabledSource = decodeText("x5hkxJPFq8ecxJF0cnVlxavHnMSRZceYxJM=");
        // A match with the first decoded value sets the flag to true.
        if (enabledSource.equals(source)) {
            StartupApplication.debugEnabled = enabledSource.equals(source);
        } else {
            placeholder();
            Thread.currentThread();
            // A match with the second value sets the flag to false, since the first comparison is
            // false here; any other value leaves the flag as it was.
            if (decodeText("ZO6fiMSVxavHnMSRZmFsc2XFq8ecxJHHnMeaxIE=").equals(source)) {
                StartupApplication.debugEnabled = enabledSource.equals(source);
            }
        }
        placeholder();
    }

    @JavascriptInterface
    public void openImage(String url) {
        // Accepts the call and does nothing with the URL.
        placeholder();
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes quotes and
    // line breaks; returns the input unchanged if it cannot be decoded.
    static public String decodeText(String encoded) {
        String result;
        try {
            System.nanoTime();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Thread.yield();
            String decoded = new String(bytes);
            placeholder();
            ignore("ū\u01DC\u0111", "ū\u01DC\u0111");
            String[] parts = decoded.split("ū\u01DC\u0111");
            System.nanoTime();
            // Without the separator, parts[1] throws and the input comes back unchanged.
            result = parts[1];
        } catch (Exception ignored) {
            placeholder();
            return encoded;
        }
        TimeUnit.values();
        placeholder();
        SystemClock.elapsedRealtime();
        placeholder();
        ignore("'", "'");
        result = result.replace("\\'", "'");
        TimeUnit.values();
        placeholder();
        ignore("\\n", "\\n");
        placeholder();
        TimeUnit.values();
        result = result.replace("\\n", "\n");
        placeholder();
        ignore("\\r", "\\r");
        placeholder();
        VelocityTracker.obtain();
        result = result.replace("\\r", "");
        Runtime.getRuntime();
        placeholder();
        return result;
    }

    /**
     * Returns a constant; every call in this class discards it.
     */
    public static String placeholder() {
        return "ounrw3jyvknlk5de1m5si9fimqh91b";
    }

    /**
     * Empty body; calls to it have no effect.
     */
    public static void ignore(String first, String second) {
    }
}
