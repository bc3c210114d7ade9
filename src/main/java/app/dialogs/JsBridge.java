/*
 * Exposes four JavaScript-callable actions that drive the X5 WebView extension of the host
 * activity's WebView. Each action first moves itself onto the main thread, then, only if the
 * extension is available, shows a long toast, fills a Bundle with two booleans and one int, and
 * passes it to invokeMiscMethod. Every toast text, Bundle key and method name is produced by
 * running a stored string through decodeText and then PayloadDecoder.decodePayloadB. The four
 * actions differ only in those values: false/false/2, true/false/2, false/true/2 and
 * false/false/1.
 */
package app.dialogs;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

import app.browser.JsWebActivity;
import app.browser.PayloadDecoder;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class JsBridge {
    public final JsWebActivity host;
    public JsBridge(JsWebActivity host) {
        this.host = host;
        blank();
    }
    // Intentionally does nothing.
    public static void noop(String splitter, String value) {}
    // Base64-decodes the value and returns the unescaped embedded part,
    // or the value itself if it cannot be decoded.
    public static String decodeText(String value) {
        final String payload;
        try {
            System.nanoTime();
            // Invalid Base64 throws and the catch hands back the input string unchanged.
            final byte[] data = Base64.decode(value, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            final String decodedContent = new String(data);
            blank();
            noop("", "");
            final String[] parts = decodedContent.split("");
            TimeUnit.values();
            // A decoded text too short to have a second element throws here, and the input is
            // returned instead.
            payload = parts[1];
        } catch (Exception ex) {
            blank();
            return value;
        }
        ViewConfiguration.getLongPressTimeout();
        blank();
        Resources.getSystem();
        blank();
        noop("'", "'");
        final String unicodeValue = payload.replace("\\'", "'");
        Calendar.getInstance();
        blank();
        blank();
        SystemClock.elapsedRealtime();
        final String replaceValue = unicodeValue.replace("", "\n");
        Locale.getDefault();
        blank();
        noop("", "");
        blank();
        noop("", "");
        final String normalizedValue = replaceValue.replace("", "");
        Parcel.obtain();
        blank();
        return normalizedValue;
    }
    public static String blank() {
        return "";
    }
    // callbacks
    @JavascriptInterface
    public void onX5ButtonClicked() {
        // JavaScript interface methods are called on the WebView's bridge thread, not the main
        // thread; re-posting the same method and returning makes the body run once, on the UI
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            host.runOnUiThread(this::onX5ButtonClicked);
            return;
        }
        // When the extension getter returns null the whole action is skipped, including the toast.
        if (host.webView.getX5WebViewExtension() != null) {
            blank();
            Calendar.getInstance();
            // The toast is shown before the Bundle is built, so it appears even if
            // invokeMiscMethod does nothing.
            Toast.makeText(host, PayloadDecoder.decodePayloadB(decodeText("")), Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();
            blank();
            noop("", "");
            data.putBoolean(PayloadDecoder.decodePayloadB(decodeText("")), false);
            blank();
            SystemClock.elapsedRealtime();
            data.putBoolean(PayloadDecoder.decodePayloadB(decodeText("")), false);
            blank();
            SystemClock.uptimeMillis();
            // This int is 2 here and in the two other button actions; only onPageVideoClicked
            // passes 1.
            data.putInt(PayloadDecoder.decodePayloadB(decodeText("")), 2);
            // The extension is fetched again rather than reused from the check; both calls run on
            // the UI thread one after the other.
            final IX5WebViewExtension extension = host.webView.getX5WebViewExtension();
            blank();
            noop("", "");
            extension.invokeMiscMethod(PayloadDecoder.decodePayloadB(decodeText("")), data);
        }
        blank();
    }
    @JavascriptInterface
    public void onCustomButtonClicked() {
        // Same main-thread hop as onX5ButtonClicked, so page scripts may call this from any
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            host.runOnUiThread(this::onCustomButtonClicked);
            return;
        }
        if (host.webView.getX5WebViewExtension() != null) {
            blank();
            ViewConfiguration.getPressedStateDuration();
            Toast.makeText(host, PayloadDecoder.decodePayloadB(decodeText("")), Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();
            blank();
            // Unlike onX5ButtonClicked, the first boolean is true here while the second stays
            // false.
            data.putBoolean(PayloadDecoder.decodePayloadB(decodeText("")), true);
            blank();
            data.putBoolean(PayloadDecoder.decodePayloadB(decodeText("")), false);
            blank();
            noop("", "");
            data.putInt(PayloadDecoder.decodePayloadB(decodeText("")), 2);
            final IX5WebViewExtension extension = host.webView.getX5WebViewExtension();
            blank();
            noop("", "");
            extension.invokeMiscMethod(PayloadDecoder.decodePayloadB(decodeText("")), data);
        }
        blank();
    }
    @JavascriptInterface
    public void onLiteWndButtonClicked() {
        // Re-dispatches to the UI thread before touching the WebView, as the other actions do.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            host.runOnUiThread(this::onLiteWndButtonClicked);
            return;
        }
        if (host.webView.getX5WebViewExtension() != null) {
            blank();
            Locale.getDefault();
            Toast.makeText(host, PayloadDecoder.decodePayloadB(decodeText("")), Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();
            blank();
            data.putBoolean(PayloadDecoder.decodePayloadB(decodeText("")), false);
            blank();
            noop("", "");
            // Here the second boolean is true and the first false, the reverse of
            // onCustomButtonClicked.
            data.putBoolean(PayloadDecoder.decodePayloadB(decodeText("")), true);
            blank();
            TimeUnit.values();
            data.putInt(PayloadDecoder.decodePayloadB(decodeText("")), 2);
            final IX5WebViewExtension extension = host.webView.getX5WebViewExtension();
            blank();
            VelocityTracker.obtain();
            extension.invokeMiscMethod(PayloadDecoder.decodePayloadB(decodeText("")), data);
        }
        blank();
    }
    @JavascriptInterface
    public void onPageVideoClicked() {
        // Called off the main thread, this posts itself to the UI thread and returns at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            host.runOnUiThread(this::onPageVideoClicked);
            return;
        }
        if (host.webView.getX5WebViewExtension() != null) {
            blank();
            SystemClock.elapsedRealtime();
            Toast.makeText(host, PayloadDecoder.decodePayloadB(decodeText("")), Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();
            blank();
            noop("", "");
            data.putBoolean(PayloadDecoder.decodePayloadB(decodeText("")), false);
            blank();
            Calendar.getInstance();
            data.putBoolean(PayloadDecoder.decodePayloadB(decodeText("")), false);
            blank();
            noop("", "");
            // 1 instead of the 2 used by the three button actions; both booleans stay false.
            data.putInt(PayloadDecoder.decodePayloadB(decodeText("")), 1);
            final IX5WebViewExtension extension = host.webView.getX5WebViewExtension();
            blank();
            Calendar.getInstance();
            extension.invokeMiscMethod(PayloadDecoder.decodePayloadB(decodeText("")), data);
        }
        blank();
    }
}
