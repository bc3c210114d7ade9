/*
 * A system WebView subclass that adds nothing beyond passing the context to its parent.
 */
package app.browser.view;

import android.content.Context;
import android.webkit.WebView;

public class WebHost extends WebView {
    public WebHost(Context context) {
        super(context);
    }
}
