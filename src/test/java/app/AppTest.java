package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.browser.BrowserController;
import app.config.AppConfig;
import app.download.DownloadCallback;

/** Starts the main screen as the app does; resets the settings the tests change. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void resetSettings() {
        AppConfig.x5Enabled = true;
        AppConfig.inAppUrls = "";
        AppConfig.injectedScript = "";
        AppConfig.fullscreenVideoDisabled = false;
        AppConfig.showPopupOnFullscreen = false;
        AppConfig.preferences = null;
        DownloadCallback.textZoom = 100;
    }

    protected static BrowserController start(boolean x5) {
        AppConfig.x5Enabled = x5;
        BrowserController activity = Robolectric.buildActivity(BrowserController.class).setup().get();
        idle();
        return activity;
    }

    /** The system web view that shows the page: X5's inner one, or the system engine's own. */
    protected static WebView page(BrowserController activity) {
        return activity.x5WebView != null ? (WebView) activity.x5WebView.getView() : activity.webHost;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
