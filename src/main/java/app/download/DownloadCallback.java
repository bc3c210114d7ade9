package app.download;

import app.browser.BrowserController;

public final class DownloadCallback {
    public static int textZoom = 100;

    private DownloadCallback() {
    }

    /** The status bar takes the page's colour. */
    public static void applyPageColor(BrowserController controller, int color) {
        controller.getWindow().setStatusBarColor(color);
    }
}
