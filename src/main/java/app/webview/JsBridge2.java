/*
 * Exposes methods that page JavaScript can call through @JavascriptInterface and passes them on to
 * the hosting activity or to a global flag. down hands a URL and file name to a DownloadTask run
 * on the UI thread of the configurator's context. getSource compares its argument with two decoded
 * strings and may update StartupApplication.debugEnabled. openImage has no visible effect. The
 * configurator given to the constructor supplies the context, which must be a BrowserController.
 */
package app.webview;

import android.content.Context;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import app.browser.BrowserController;
import app.browser.StartupApplication;

import java.util.Collections;
import java.util.Locale;

public final class JsBridge2 {
    public final WebViewConfigurator host;

    public JsBridge2(WebViewConfigurator configurator) {
        this.host = configurator;
        tag();
    }

    // Decodes an obfuscated string; returns the input unchanged when it cannot be decoded
    public static String decodeString(String str) {
        String decoded;
        try {
            Runtime.getRuntime();
            byte[] decodedBytes = Base64.decode(str, Base64.DEFAULT);
            Locale.getDefault();
            String text = new String(decodedBytes);
            tag();
            Runtime.getRuntime();
            String[] parts = text.split("\u01d6\u01d4\u010f");
            Collections.emptyList();
            decoded = parts[1];
        } catch (Exception e) {
            tag();
            return str;
        }
        tag();
        ignore("\\'", "\\'");
        tag();
        decoded = decoded.replace("\\'", "'");
        Collections.emptySet();
        tag();
        tag();
        ignore("\n", "\n");
        decoded = decoded.replace("\\n", "\n");
        tag();
        Locale.getDefault();
        tag();
        ignore("", "");
        decoded = decoded.replace("\\r", "");
        System.nanoTime();
        tag();
        return decoded;
    }

    public static String tag() {
        return "vdlskh7prru33wu8u96vterjd6tn";
    }

    public static void ignore(String first, String second) {
    }

    @JavascriptInterface
    public void down(String url, String fileName) {
        // Bridge methods are called off the UI thread, so the download is posted with
        // runOnUiThread. The cast throws ClassCastException if the context is not a
        // BrowserController.
        Context context = this.host.appContext;
        ((BrowserController) context).runOnUiThread(new DownloadTask(context, fileName, url, 1));
        tag();
    }

    @JavascriptInterface
    public void getSource(String source) {
        tag();
        ViewConfiguration.getLongPressTimeout();
        String expected = decodeString("ZGbEj8eWx5TEj3RydWXHlseUxI9hZMSR");
        // debugEnabled is written only when source matches one of the two decoded values. Any
        // other input leaves the flag as it was.
        boolean flag = expected.equals(source);
        if (!flag) {
            tag();
            ignore("x5zun4jEkceWx5TEj2ZhbHNlx5bHlMSPw7phxJM=", "x5zun4jEkceWx5TEj2ZhbHNlx5bHlMSPw7phxJM=");
            String alternative = decodeString("x5zun4jEkceWx5TEj2ZhbHNlx5bHlMSPw7phxJM=");
            flag = alternative.equals(source);
            if (flag) {
                boolean dev = expected.equals(source);
                StartupApplication.debugEnabled = dev;
            }

        } else {
            // Reached only when source equals expected, so this stores true.
            boolean dev = expected.equals(source);
            StartupApplication.debugEnabled = dev;
        }
        tag();
    }

    @JavascriptInterface
    public void openImage(String img) {
        tag();
    }
}
