/*
 * An X5 web page whose chrome client, FileChooserClient, can request a file pick. The page URL
 * comes from the launching intent's data. openFileChooser starts the system picker with PICK_FILE.
 * onActivityResult then passes the picked Uri to whichever pending callback is set, as a
 * one-element array or as a single Uri, and clears both callbacks.
 */
package app.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import app.dialogs.FileChooserClient;

/** An X5 page whose file inputs open the system file picker. */
public class FileChooserActivity extends Activity {
    /**
     * Request code shared by openFileChooser and onActivityResult.
     */
    static final int PICK_FILE = 1;

    public WebView webView;
    public ValueCallback<Uri[]> pendingCallback;
    public ValueCallback<Uri> uploadCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new FileChooserClient(this));
        setContentView(webView);
        webView.loadUrl(getIntent().getDataString());
    }

    public static void openFileChooser(FileChooserActivity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        activity.startActivityForResult(intent, PICK_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_FILE) {
            return;
        }
        // A cancelled pick or absent data gives null, and null is still delivered so the page's
        // request ends.
        Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
        if (pendingCallback != null) {
            pendingCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        }
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(uri);
        }
        // Both callbacks are cleared, so each gets at most one answer from this method.
        pendingCallback = null;
        uploadCallback = null;
    }
}
