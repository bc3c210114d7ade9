/*
 * Shows a long "no app found" toast and is a Runnable, so it can be posted to run later. The
 * context comes from the target of the DispatchTask held in payload, and kind decides which target
 * type that is.
 */
package androidx.activity;

import android.content.Context;
import android.widget.Toast;

import app.dialog.BrowserLink;
import app.dialogs.DownloadHandler;
import app.task.DispatchTask;
import gg60.pegm.R;

/** Tells the user that no app opened a link: kind 10 for BrowserLink's task, 11 for DownloadHandler's. */
public final class NoAppFoundToast implements Runnable {
    public final int kind;
    public final Object payload;

    public NoAppFoundToast(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void run() {
        // payload must be a DispatchTask, or this cast throws ClassCastException.
        Object target = ((DispatchTask) payload).target;
        // Only kind 10 reads BrowserLink.browser. Any other kind, not just 11, takes the
        // DownloadHandler branch, so that target must be a DownloadHandler.
        Context context = kind == 10 ? ((BrowserLink) target).browser : ((DownloadHandler) target).host;
        Toast.makeText(context, R.string.no_app_found, Toast.LENGTH_LONG).show();
    }
}
