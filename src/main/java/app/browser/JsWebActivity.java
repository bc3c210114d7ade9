/*
 * An X5 web view with JavaScript enabled that exposes a JsBridge to the page under the name
 * "JsBridge" and loads the intent's data URL.
 */
package app.browser;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.smtt.sdk.WebView;

import app.dialogs.JsBridge;

/** An X5 page whose buttons call the X5 video modes through {@link JsBridge}. */
public class JsWebActivity extends Activity {
    static final String BRIDGE_NAME = "JsBridge";

    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // The interface is added before loadUrl, so the page's scripts can reach it as
        // window.JsBridge from the first load.
        webView.addJavascriptInterface(new JsBridge(this), BRIDGE_NAME);
        setContentView(webView);
        webView.loadUrl(getIntent().getDataString());
    }
}
