package app.webview;

import android.content.DialogInterface;

/** Closes the location prompt and leaves the origin ungranted. */
public final class PermissionDenyListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final WebViewChromeClient client;

    public PermissionDenyListener(int kind, WebViewChromeClient client) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
