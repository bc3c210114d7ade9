/*
 * A system WebViewClient whose target must be a WebViewSetup. It reports the URL when a page
 * starts and the title when it finishes to the setup's host. On finish it hides the progress bar
 * and shows the web view. It cancels pages with SSL errors, sends non-web schemes to other apps,
 * and restarts the progress animation for web links it lets load.
 */
package app.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.webview.WebViewSetup;

/** The system web view's twin of BrowserViewClient's variant 1, for a {@link WebViewSetup}. */
public final class PageEventClient extends WebViewClient {
    public final Object target;

    /**
     * variant is ignored. Every callback casts target to WebViewSetup, so any other type throws
     * ClassCastException.
     */
    public PageEventClient(int variant, Object target) {
        this.target = target;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        WebViewSetup setup = (WebViewSetup) target;
        // host may be null; in that case page events are not reported.
        if (setup.host != null) {
            setup.host.onAddressSubmitted(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        WebViewSetup setup = (WebViewSetup) target;
        setup.progressBar.setVisibility(View.GONE);
        setup.webView.setVisibility(View.VISIBLE);
        if (setup.host != null) {
            setup.host.onAddressSubmitted(view.getTitle());
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling stops the load of a page whose certificate failed; no prompt is shown.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request-based overload delegates to the string one, so both callback paths follow
        // the same rules.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        WebViewSetup setup = (WebViewSetup) target;
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            try {
                setup.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // no app takes this scheme: the page stays as it is
            }
            // Returns true even when no app opened the URL, so the web view never tries to load
            // that scheme itself.
            return true;
        }
        // Resets the stored progress and the bar to 0 so the new animation starts from empty
        // instead of from the last page's value.
        setup.progress = 0;
        setup.progressBar.setProgress(0);
        setup.progressBar.setVisibility(View.VISIBLE);
        setup.animateProgress(0, 95, 400);
        // false lets the web view load the web link itself.
        return false;
    }
}
