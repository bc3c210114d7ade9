/*
 * An X5 WebView subclass that adds nothing beyond passing the context to its parent.
 */
package app.browser.widget;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

public class BrowserWebView extends WebView {
    public BrowserWebView(Context context) {
        super(context);
    }
}
