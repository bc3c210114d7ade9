/*
 * Builds one activity under Robolectric, chosen by the screen property, then prints its class,
 * engine and title plus the URL its web view reports, and asserts that URL equals the requested
 * one. The chooser and js screens get the URL from an ACTION_VIEW intent. The main screen instead
 * reads it from static AppConfig fields, so those fields are written before buildActivity.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.AppConfig;

/**
 * Starts one screen inside Robolectric and prints what it shows. Run by hand (README):
 * -Dscreen=main|chooser|js, -Durl=..., -Dengine=x5|system; with none given it starts the
 * main screen on X5 with AppConfig.homeUrl, and checks that its web view loaded that URL.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        String screen = System.getProperty("screen", "main");
        String url = System.getProperty("url", AppConfig.homeUrl);
        String loaded;
        Activity shown;
        // Only the main branch reassigns this, so chooser and js always print X5 whatever -Dengine
        // says.
        String engine = "X5";
        if (screen.equals("chooser")) {
            FileChooserActivity activity = Robolectric.buildActivity(FileChooserActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
            loaded = activity.webView.getUrl();
            shown = activity;
        } else if (screen.equals("js")) {
            JsWebActivity activity = Robolectric.buildActivity(JsWebActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
            loaded = activity.webView.getUrl();
            shown = activity;
        } else {
            // With no -Durl, url was read from homeUrl, so this leaves it unchanged.
            AppConfig.homeUrl = url;
            // Any value but exactly "system" keeps X5 on, including an unset property, where the
            // constant-first equals takes null without throwing.
            AppConfig.x5Enabled = !"system".equals(System.getProperty("engine"));
            BrowserController activity = Robolectric.buildActivity(BrowserController.class).setup().get();
            // Runs the work queued on the main looper during setup before the URL is read.
            shadowOf(Looper.getMainLooper()).idle();
            engine = AppConfig.x5Enabled ? "X5" : "system";
            // The URL comes from whichever view matches the flag set above: x5WebView for X5,
            // webHost for the system engine.
            loaded = AppConfig.x5Enabled ? activity.x5WebView.getUrl() : activity.webHost.getUrl();
            shown = activity;
        }
        System.out.println("screen: " + shown.getClass().getSimpleName());
        System.out.println("engine: " + engine);
        System.out.println("title: " + shown.getTitle());
        System.out.println("loaded: " + loaded);
        assertEquals(url, loaded);
    }
}
