/*
 * Starts the browser screen once on each web view path and checks that each first loads
 * AppConfig.homeUrl, read from the page on the x5WebView path and from webHost on the other.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import app.browser.BrowserController;
import app.config.AppConfig;

public class StartTest extends AppTest {
    @Test
    public void mainScreenStartsOnX5AndLoadsHome() {
        BrowserController activity = start(true);
        assertEquals(AppConfig.homeUrl, shadowOf(page(activity)).getLastLoadedUrl());
    }

    @Test
    public void mainScreenStartsOnSystemEngineAndLoadsHome() {
        BrowserController activity = start(false);
        assertEquals(AppConfig.homeUrl, shadowOf(activity.webHost).getLastLoadedUrl());
    }
}
