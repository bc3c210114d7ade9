/*
 * Drives the page-loading callbacks of the browser screen on both web view paths and checks what
 * the user sees: the progress bar, the title, where links go, the status bar colour, the injected
 * script, the back and forward buttons and the text zoom. A WebView shadow records every evaluated
 * script so a test can look for one among several. Most tests loop over both values of the start
 * flag, with x5WebView on one side and webHost on the other. They call the page's chrome or view
 * client directly instead of loading real pages.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import app.browser.BrowserController;
import app.config.AppConfig;
import app.download.DownloadCallback;
import gg60.pegm.R;

/**
 * The shadow below replaces Robolectric's WebView shadow for every test in this class.
 */
@Config(shadows = PageLoadTest.RecordingWebView.class)
public class PageLoadTest extends AppTest {
    /** Keeps every script a page is given, not only the last. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * The list is static, so scripts from every page and test pile up in it; a test must clear
         * it before the step it checks.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The script is recorded first, then handed on so that the base shadow's own
            // bookkeeping and callback handling still happen.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    @Test
    public void progressBarAnimatesWhileAPageLoads() {
        for (boolean x5 : new boolean[]{true, false}) {
            BrowserController activity = start(x5);
            View bar = activity.findViewById(R.id.progress_bar);
            WebView page = page(activity);
            View webView = x5 ? activity.x5WebView : activity.webHost;
            // Mixed content must be refused on either path.
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
            assertEquals(View.VISIBLE, bar.getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The web view is hidden by hand so the test can see which progress value shows it
            // again.
            webView.setVisibility(View.GONE);
            shadowOf(page).getWebChromeClient().onProgressChanged(page, 50);
            assertEquals(View.GONE, bar.getVisibility());
            assertEquals(View.GONE, webView.getVisibility());
            // Progress 60 makes the web view visible again and 50 did not, so the switch lies
            // above 50 and at or below 60.
            shadowOf(page).getWebChromeClient().onProgressChanged(page, 60);
            assertEquals(View.VISIBLE, webView.getVisibility());
            // Only 60 was ever reported, yet after another second of looper time the stored
            // progress reads 100. The value is moved up to full while the looper runs, not by
            // another onProgressChanged call.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Each path keeps its progress in its own field: x5Setup.lastProgress or
            // webHostSetup.progress.
            assertEquals(100, x5 ? activity.x5Setup.lastProgress : activity.webHostSetup.progress);
            assertEquals(View.GONE, bar.getVisibility());
        }
    }

    @Test
    public void pageTitleAndAddressBecomeTheScreensTitle() {
        for (boolean x5 : new boolean[]{true, false}) {
            BrowserController activity = start(x5);
            WebView page = page(activity);
            shadowOf(page).getWebChromeClient().onReceivedTitle(page, "A page");
            assertEquals("A page", activity.getTitle().toString());
        }
        BrowserController activity = start(false);
        // On the system engine, a page that has started loading shows its URL as the title until
        // it finishes.
        activity.webHost.getWebViewClient().onPageStarted(activity.webHost, "http://localhost/next", null);
        assertEquals("http://localhost/next", activity.getTitle().toString());
        activity.webHost.getWebViewClient().onPageFinished(activity.webHost, "http://localhost/next");
        // Once the page has finished, the screen's title is the one the web view reports.
        assertEquals(activity.webHost.getTitle(), activity.getTitle());
    }

    @Test
    public void mainPageLinksFollowInAppUrls() {
        BrowserController activity = start(true);
        WebView page = page(activity);
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(page, "https://anywhere.test/"));

        // This is a comma-separated host list. Home.Test still matches home.test, so the match
        // ignores case.
        AppConfig.inAppUrls = "other.test,Home.Test";
        assertFalse(client.shouldOverrideUrlLoading(page, "https://home.test/a"));
        // Once the list is set, a host that is not on it goes out through a chooser instead of
        // loading in the page.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://anywhere.test/"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the view intent in EXTRA_INTENT, and that intent's data is the
        // clicked URL.
        Intent link = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("https://anywhere.test/", link.getDataString());

        // A non-web scheme is handed to another app, with the URL as the intent data.
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:123"));
        assertEquals("tel:123", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void systemEngineLoadsWebLinksAndHandsOnOtherSchemes() {
        BrowserController activity = start(false);
        WebViewClient client = activity.webHost.getWebViewClient();
        View bar = activity.findViewById(R.id.progress_bar);
        // The bar is hidden first so the assertion proves that following a web link shows it.
        bar.setVisibility(View.GONE);
        assertFalse(client.shouldOverrideUrlLoading(activity.webHost, "https://anywhere.test/"));
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A mailto link is handed to another app, and the override returns true.
        assertTrue(client.shouldOverrideUrlLoading(activity.webHost, "mailto:a@b.test"));
        assertEquals("mailto:a@b.test", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void finishedPageGivesColourScriptAndNavButtons() {
        BrowserController activity = start(true);
        WebView page = page(activity);
        // Blue is set first so the test can tell that the colour was replaced when the page
        // finished.
        activity.getWindow().setStatusBarColor(Color.BLUE);
        AppConfig.injectedScript = "window.injected = 1;";
        // Two history entries make back possible and forward not, and the buttons' enabled states
        // must match that.
        shadowOf(page).pushEntryToHistory(AppConfig.homeUrl);
        shadowOf(page).pushEntryToHistory("http://localhost/2");
        RecordingWebView.scripts.clear();

        shadowOf(page).getWebViewClient().onPageFinished(page, AppConfig.homeUrl);

        // The status bar takes the colour of the pixel at x 100, y 3 of the web view's drawing
        // cache.
        int pixel = activity.x5WebView.getDrawingCache().getPixel(100, 3);
        assertEquals(pixel, activity.getWindow().getStatusBarColor());
        assertNotEquals(Color.BLUE, activity.getWindow().getStatusBarColor());
        assertTrue(RecordingWebView.scripts.contains("window.injected = 1;"));
        View back = activity.findViewById(R.id.back_button);
        View forward = activity.findViewById(R.id.forward_button);
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());
        // performClick runs the listener even on a disabled view, so each button yields one call,
        // and the shadow counts one goBack and one goForward.
        back.performClick();
        forward.performClick();
        idle();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(1, shadowOf(page).getGoForwardInvocations());
    }

    @Test
    public void textZoomComesFromThePreferencesAndFiftyIsTheLeast() {
        for (boolean x5 : new boolean[]{true, false}) {
            // Preferences may be left from the previous pass of the loop, so they are wiped in
            // order to test a first start.
            if (AppConfig.preferences != null) {
                AppConfig.preferences.edit().clear().commit();
            }
            DownloadCallback.textZoom = 30;
            start(x5);
            SharedPreferences preferences = AppConfig.preferences;
            // The first start writes exactly one preference, the zoom key, with the value 100.
            assertEquals(1, preferences.getAll().size());
            String key = preferences.getAll().keySet().iterator().next();
            assertEquals(100, preferences.getInt(key, 0));

            // 49 is below the floor, so the next start uses 100 and writes 100 back.
            preferences.edit().putInt(key, 49).commit();
            assertEquals(100, page(start(x5)).getSettings().getTextZoom());
            assertEquals(100, preferences.getInt(key, 0));
            // 50 is the smallest value that is kept as the text zoom.
            preferences.edit().putInt(key, 50).commit();
            assertEquals(50, page(start(x5)).getSettings().getTextZoom());
        }
    }
}
