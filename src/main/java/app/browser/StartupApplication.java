package app.browser;

import android.app.Application;
import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;
import java.util.Map;

public class StartupApplication extends Application {
    public static Context appContext;
    public static boolean debugEnabled;
    public static boolean processInitialized;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // The X5 SDK sends reports to its maker unless told not to, before any of its web views exists.
        Map<String, Object> settings = new HashMap<>();
        settings.put(QbSdk.KEY_SET_SENDREQUEST_AND_UPLOAD, "false");
        QbSdk.initTbsSettings(settings);
    }
}
