/*
 * Passes each download the WebView starts to a background task, forwarding only the URL.
 * onDownloadStart wraps the handler, the constant 9 and the URL in a DispatchTask and runs it on
 * the shared TaskExecutor, so the WebView's callback returns at once. decodeText turns a Base64
 * string into text, keeps one separated segment and unescapes it, and falls back to its input on
 * any failure.
 */
package app.dialogs;

import android.os.Parcel;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;

import app.browser.BrowserController;
import app.task.DispatchTask;
import app.webview2.TaskExecutor;

import java.util.Locale;
import java.util.concurrent.Executors;

public final class DownloadHandler implements DownloadListener {
    public final BrowserController host;
    public DownloadHandler(BrowserController host) {
        this.host = host;
        marker();
    }
    // Intentionally does nothing.
    public static void noop(String splitter, String value) {}
    // Base64-decodes the value and returns the unescaped part after the separator,
    // or the value itself if it cannot be decoded.
    public static String decodeText(String value) {
        final String payload;
        try {
            Executors.defaultThreadFactory();
            // Malformed Base64 throws IllegalArgumentException, which the catch turns into
            // returning the raw input.
            final byte[] data = Base64.decode(value, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            final String decodedContent = new String(data);
            marker();
            Parcel.obtain();
            // If the separator is absent, split gives one element and index 1 throws, so the input
            // comes back unchanged; with several separators only the text between the first and
            // second is kept.
            payload = decodedContent.split("\u01d4\u01d8\u010b")[1];
        } catch (Exception ex) {
            marker();
            return value;
        }
        marker();
        ViewConfiguration.getPressedStateDuration();
        marker();
        noop("'", "'");
        final String quotedValue = payload.replace("\\'", "'");
        Thread.currentThread();
        marker();
        noop("\\n", "\\n");
        marker();
        Locale.getDefault();
        final String lineBreakValue = quotedValue.replace("\\n", "\n");
        marker();
        noop("\\r", "\\r");
        marker();
        noop("", "");
        // An escaped carriage return is removed, not turned into a real one, while an escaped
        // newline became a real line break just above.
        final String carriageReturnValue = lineBreakValue.replace("\\r", "");
        marker();
        return carriageReturnValue;
    }
    public static String marker() {
        return "g65d0ngtzoects0984rm9hn1r9nren6zjg5hkv2qw0qndx4xx";
    }
    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The user agent, content disposition, MIME type and length are dropped; the task receives
        // only this handler, 9 and the URL.
        TaskExecutor.getInstance().execute(new DispatchTask(this, 9, url));
        marker();
    }
}
