/*
 * Routes the WebView's file-picker requests to a FileChooserActivity. Each override stores the
 * WebView's result callback on the activity and then calls the activity's static openFileChooser,
 * so the activity holds the callback that later receives the chosen files. onShowFileChooser
 * covers the multi-file Uri[] form and openFileChooser the older single-Uri form, each in its own
 * field. decodeText Base64-decodes a value, keeps the text after a separator and unescapes quotes
 * and line breaks, returning the input unchanged when decoding or splitting fails.
 */
package app.dialogs;

import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.browser.FileChooserActivity;

import java.util.Collections;
import java.util.concurrent.Executors;

public final class FileChooserClient extends WebChromeClient {
    public final FileChooserActivity owner;
    public FileChooserClient(FileChooserActivity owner) {
        super();
        this.owner = owner;
        token();
    }
    // Intentionally does nothing.
    public static void noop(String splitter, String value) {}
    public static String token() {
        return "aeq18800ltp1uj6obvz9g35smau3";
    }
    // Base64-decodes the value and returns the unescaped part after the separator,
    // or the value itself if it cannot be decoded.
    public static String decodeText(String value) {
        final String payload;
        try {
            // Invalid Base64 throws here and is caught below, so the caller gets its input back.
            final byte[] data = Base64.decode(value, Base64.DEFAULT);
            Thread.yield();
            final String decodedContent = new String(data);
            token();
            Thread.yield();
            // Text without the separator yields a one-element array, index 1 throws, and the input
            // is returned; only the segment between the first and second separator survives.
            payload = decodedContent.split("\u01d6e\u010b")[1];
        } catch (Exception ex) {
            token();
            return value;
        }
        SystemClock.elapsedRealtime();
        token();
        Thread.yield();
        token();
        noop("'", "'");
        final String quotedValue = payload.replace("\\'", "'");
        Thread.currentThread();
        token();
        noop("\\n", "\\n");
        token();
        Parcel.obtain();
        final String unicodeValue = quotedValue.replace("\\n", "\n");
        Collections.emptyList();
        token();
        noop("\\r", "\\r");
        token();
        noop("", "");
        // Escaped "\r" sequences are deleted rather than unescaped, so only "\n" becomes a real
        // line break.
        final String normalizedValue = unicodeValue.replace("\\r", "");
        Executors.defaultThreadFactory();
        token();
        return normalizedValue;
    }
    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        final FileChooserActivity owner = this.owner;
        // The new callback overwrites whatever callback is still held in this field; returning
        // true tells the WebView the request is being handled here.
        owner.pendingCallback = filePathCallback;
        FileChooserActivity.openFileChooser(owner);
        return true;
    }
    @Override
    public final void openFileChooser(ValueCallback<Uri> valueCallback, String acceptTypes, String capture) {
        final FileChooserActivity owner = this.owner;
        // The accept types and capture hint are ignored; this older entry point only records the
        // single-Uri callback.
        owner.uploadCallback = valueCallback;
        FileChooserActivity.openFileChooser(owner);
        token();
    }
}
