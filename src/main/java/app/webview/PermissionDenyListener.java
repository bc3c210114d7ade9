package app.webview;

import android.content.DialogInterface;

/** Closes the location prompt and leaves the origin ungranted. */
public final class PermissionDenyListener implements DialogInterface.OnClickListener {
    public PermissionDenyListener(int kind, WebViewChromeClient client) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
