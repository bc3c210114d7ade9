/*
 * Checks fullscreen video on both web view paths, the getSource switch on both JavaScript bridges,
 * and that JsWebActivity's video buttons do nothing when no extension is present. Fullscreen is
 * entered and left through each path's chrome client, while an EventBus subscriber records the
 * action of every ActionEvent posted along the way. Static flags on StartupApplication and
 * AppConfig carry state between the screen and the test, so each test sets the flags it relies on
 * before starting a screen.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.browser.BrowserController;
import app.browser.JsWebActivity;
import app.browser.PayloadDecoder;
import app.browser.StartupApplication;
import app.config.AppConfig;
import app.dialogs.JsBridge;
import app.webview.BrowserChromeClient;
import app.webview.JsBridge2;
import app.webview.WebViewChromeClient;
import app.webview.WebViewConfigurator;
import app.webview.WebViewSetup;
import event.ActionEvent;

public class VideoAndBridgeTest extends AppTest {
    /**
     * A subscriber for the default EventBus that keeps the action of each ActionEvent in order of
     * arrival.
     */
    public static class Events {
        final List<Integer> actions = new ArrayList<>();

        @Subscribe
        public void on(ActionEvent event) {
            actions.add(event.action);
        }
    }

    /**
     * Sends the video view to whichever chrome client the screen has, with a hide callback that
     * adds an entry to hidden each time it runs.
     */
    private static void showVideo(BrowserController activity, View video, List<String> hidden) {
        if (activity.x5WebView != null) {
            activity.x5WebView.getWebChromeClient().onShowCustomView(video, () -> hidden.add("hidden"));
        } else {
            shadowOf(activity.webHost).getWebChromeClient().onShowCustomView(video, () -> hidden.add("hidden"));
        }
    }

    private static void hideVideo(BrowserController activity) {
        if (activity.x5WebView != null) {
            activity.x5WebView.getWebChromeClient().onHideCustomView();
        } else {
            shadowOf(activity.webHost).getWebChromeClient().onHideCustomView();
        }
    }

    @Test
    public void fullscreenVideoGoesInAndOut() throws InterruptedException {
        // Turned on so the test can see a popup shown on entering fullscreen and then watch it
        // close.
        AppConfig.showPopupOnFullscreen = true;
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            for (boolean x5 : new boolean[]{true, false}) {
                // Both flags are reset on each pass so the assertion proves that entering
                // fullscreen set them again.
                StartupApplication.debugEnabled = false;
                StartupApplication.processInitialized = false;
                BrowserController activity = start(x5);
                View webView = x5 ? activity.x5WebView : activity.webHost;
                View video = new View(activity);
                List<String> hidden = new ArrayList<>();
                showVideo(activity, video, hidden);
                // The video is attached to the decor view and the page is hidden.
                assertSame(activity.getWindow().getDecorView(), video.getParent());
                assertEquals(View.GONE, webView.getVisibility());
                assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
                assertTrue(StartupApplication.debugEnabled && StartupApplication.processInitialized);
                assertTrue(activity.popupMenu.isShowing());
                // Polls for up to 6000 ms in 50 ms steps, sleeping and idling each time, until the
                // popup closes by itself.
                for (int waited = 0; activity.popupMenu.isShowing() && waited < 6000; waited += 50) {
                    Thread.sleep(50);
                    idle();
                }
                assertFalse(activity.popupMenu.isShowing());

                hideVideo(activity);
                // Leaving fullscreen detaches the video and runs the hide callback once.
                assertNull(video.getParent());
                assertEquals(List.of("hidden"), hidden);
                assertEquals(View.VISIBLE, webView.getVisibility());
                // The expected orientation depends on whether AppConfig.screenOrientation equals
                // the string each path's decoder yields, held in landscape.
                String landscape = x5 ? WebViewChromeClient.decodeString("")
                        : BrowserChromeClient.decodeText("YcO8xI/DvMeYxI1mYWxzZcO8x5jEjcecZsSP");
                assertEquals(AppConfig.screenOrientation.equals(landscape) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
                assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // Each pass posts one ActionEvent with action 332341, two in all.
            assertEquals(List.of(332341, 332341), events.actions);
        } finally {
            // Unregistered so the subscriber does not outlive this test on the shared default bus.
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void disabledFullscreenVideoIsToldAtOnce() {
        // With fullscreen disabled, showing a video runs the hide callback at once and leaves the
        // view unattached.
        AppConfig.fullscreenVideoDisabled = true;
        for (boolean x5 : new boolean[]{true, false}) {
            BrowserController activity = start(x5);
            View video = new View(activity);
            List<String> hidden = new ArrayList<>();
            showVideo(activity, video, hidden);
            assertEquals(List.of("hidden"), hidden);
            assertNull(video.getParent());
            hideVideo(activity);
            assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Test
    public void getSourceSwitchesDebugOnlyOnItsOwnValues() {
        BrowserController system = start(false);
        // Each bridge is fetched under the name that its own path's decoders produce.
        app.webview.JsBridge bridge = (app.webview.JsBridge) shadowOf(system.webHost)
                .getJavascriptInterface(PayloadDecoder.decodePayloadB(WebViewSetup.decodeString("")));
        BrowserController x5 = start(true);
        JsBridge2 bridge2 = (JsBridge2) shadowOf(page(x5))
                .getJavascriptInterface(PayloadDecoder.decodePayloadB(WebViewConfigurator.decodeString("")));

        StartupApplication.debugEnabled = false;
        // One decoded argument turns debug on, any other text leaves it as it is, and a second
        // decoded argument turns it off. JsBridge2 below follows the same pattern with its own
        // decoder.
        bridge.getSource(app.webview.JsBridge.decodeText("x5hkxJPFq8ecxJF0cnVlxavHnMSRZceYxJM="));
        assertTrue(StartupApplication.debugEnabled);
        bridge.getSource("anything");
        assertTrue(StartupApplication.debugEnabled);
        bridge.getSource(app.webview.JsBridge.decodeText("ZO6fiMSVxavHnMSRZmFsc2XFq8ecxJHHnMeaxIE="));
        assertFalse(StartupApplication.debugEnabled);

        bridge2.getSource(JsBridge2.decodeString("ZGbEj8eWx5TEj3RydWXHlseUxI9hZMSR"));
        assertTrue(StartupApplication.debugEnabled);
        bridge2.getSource("anything");
        assertTrue(StartupApplication.debugEnabled);
        bridge2.getSource(JsBridge2.decodeString("x5zun4jEkceWx5TEj2ZhbHNlx5bHlMSPw7phxJM="));
        assertFalse(StartupApplication.debugEnabled);
    }

    @Test
    public void videoButtonsDoNothingWithoutTheX5Extension() {
        // JsWebActivity is built around the URL in its intent. Its bridge is registered as
        // JsBridge on the underlying android WebView.
        JsWebActivity activity = Robolectric.buildActivity(JsWebActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/video"))).setup().get();
        JsBridge bridge = (JsBridge) shadowOf((android.webkit.WebView) activity.webView.getView())
                .getJavascriptInterface("JsBridge");
        // With no extension present, each button handler must do nothing: no toast is shown and
        // the page stays on the same URL.
        assertNull(activity.webView.getX5WebViewExtension());
        bridge.onX5ButtonClicked();
        bridge.onCustomButtonClicked();
        bridge.onLiteWndButtonClicked();
        bridge.onPageVideoClicked();
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("http://localhost/video", activity.webView.getUrl());
    }
}
