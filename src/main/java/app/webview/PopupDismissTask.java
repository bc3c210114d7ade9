/*
 * A thread that sleeps for DELAY_MILLIS (3000 ms) and then posts popup.dismiss to the main looper,
 * because the PopupWindow is dismissed on the UI thread rather than on this one.
 */
package app.webview;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

/** Waits, then closes the popup on the UI thread. */
public final class PopupDismissTask extends Thread {
    static final long DELAY_MILLIS = 3000;
    public final PopupWindow popup;

    public PopupDismissTask(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(DELAY_MILLIS);
        } catch (InterruptedException e) {
            // An interrupt restores the interrupt flag and dismisses the popup early instead of
            // skipping it.
            Thread.currentThread().interrupt();
        }
        new Handler(Looper.getMainLooper()).post(popup::dismiss);
    }
}
