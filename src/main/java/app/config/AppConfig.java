package app.config;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

/** The app's settings. */
public final class AppConfig {
    public static String homeUrl = "http://localhost/";
    public static boolean x5Enabled = true;
    /** A page colour for the status bar; empty: take it from the page. */
    public static String themeColor = "";
    /** Script run in every finished page; empty: none. */
    public static String injectedScript = "";
    public static boolean defaultScriptDisabled = false;
    public static boolean extraScriptEnabled = false;
    /** Comma list of the URL parts that stay in the app; empty: every web link stays. */
    public static String inAppUrls = "";
    public static boolean fullscreenVideoDisabled = false;
    public static String screenOrientation = "";
    public static boolean fullscreenEnabled = false;
    public static boolean showPopupOnFullscreen = false;
    /** User agent of the web views; empty: the engine's own. */
    public static String userAgent = "";
    public static boolean cacheEnabled = true;
    public static SharedPreferences preferences;

    private AppConfig() {
    }

    public static void writeDataToFile(String base64, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
        }
    }
}
