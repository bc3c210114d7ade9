/*
 * The main Activity builds exactly one web engine in onCreate, chosen by AppConfig.x5Enabled. That
 * is either the X5 BrowserWebView with its configurator, client and download listener, or the
 * system WebHost with its setup and download handler. After that, each navigation or load method
 * checks x5WebView for null to pick the engine, so webHost is used only when x5WebView is null.
 * File picking has two steps: showFileChooser starts the system picker, and onActivityResult hands
 * the chosen Uri to each pending callback stored in the public fields, then clears them all.
 */
package app.browser;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.browser.view.WebHost;
import app.browser.widget.BrowserWebView;
import app.config.AppConfig;
import app.dialog.BrowserLink;
import app.dialogs.BrowserViewClient;
import app.dialogs.DownloadHandler;
import app.webview.WebViewConfigurator;
import app.webview.WebViewSetup;
import gg60.pegm.R;

/** The main screen: a web page in the X5 web view or in the system one. */
public class BrowserController extends Activity {
    /**
     * Request code that links showFileChooser to onActivityResult; results with any other code are
     * ignored there.
     */
    static final int PICK_FILE = 1;

    public BrowserController activity;
    public Handler mainHandler;
    /**
     * After onCreate exactly one of x5WebView and webHost is non-null; a null x5WebView is how
     * every method knows the system engine is in use.
     */
    public BrowserWebView x5WebView;
    public WebHost webHost;
    public WebViewConfigurator x5Setup;
    public WebViewSetup webHostSetup;
    public PopupWindow popupMenu;
    /**
     * Pending picker callbacks: the first two take an array of Uris and the third takes a single
     * Uri. Each is cleared after one result.
     */
    public ValueCallback<Uri[]> fileCallback;
    public com.tencent.smtt.sdk.ValueCallback<Uri[]> x5FileCallback;
    public com.tencent.smtt.sdk.ValueCallback<Uri> filePathCallback;
    private Button backButton;
    private Button forwardButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        mainHandler = new Handler(Looper.getMainLooper());
        setContentView(R.layout.activity_browser);
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        ViewGroup container = findViewById(R.id.web_container);
        TextView popupText = new TextView(this);
        popupText.setText(R.string.app_name);
        // A popup that shows the app name. It is built here and kept in popupMenu; onCreate does
        // not show it.
        popupMenu = new PopupWindow(popupText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backButton = findViewById(R.id.back_button);
        forwardButton = findViewById(R.id.forward_button);
        // These listeners test x5WebView at click time, so they act on whichever engine the branch
        // below creates.
        backButton.setOnClickListener(v -> {
            if (x5WebView != null) {
                x5WebView.goBack();
            } else {
                webHost.goBack();
            }
        });
        forwardButton.setOnClickListener(v -> {
            if (x5WebView != null) {
                x5WebView.goForward();
            } else {
                webHost.goForward();
            }
        });
        // Only one engine is created. The X5 path also gets BrowserViewClient variant 0 and a
        // BrowserLink for downloads; the system path gets a DownloadHandler.
        if (AppConfig.x5Enabled) {
            x5WebView = new BrowserWebView(this);
            x5WebView.setDrawingCacheEnabled(true);
            container.addView(x5WebView);
            x5Setup = new WebViewConfigurator(this, x5WebView, progressBar, this);
            x5WebView.setWebViewClient(new BrowserViewClient(0, this));
            x5WebView.setDownloadListener(new BrowserLink(this));
        } else {
            webHost = new WebHost(this);
            container.addView(webHost);
            webHostSetup = new WebViewSetup(this, webHost, progressBar, this);
            webHost.setDownloadListener(new DownloadHandler(this));
        }
        // Runs after an engine exists, because it reads canGoBack and canGoForward from whichever
        // view was created.
        updateNavButtons();
        loadUrl(AppConfig.homeUrl);
    }

    /** Loads the URL in the web view in use, with the progress animation. */
    public void loadUrl(String url) {
        // The bar is shown and animated from 0 to 95. That stops short of the 100 at which
        // ProgressAnimatorListener hides it.
        if (x5WebView != null) {
            x5Setup.progressBar.setVisibility(ProgressBar.VISIBLE);
            x5Setup.animateProgress(0, 95, 400);
            x5WebView.loadUrl(url);
        } else {
            webHostSetup.progressBar.setVisibility(ProgressBar.VISIBLE);
            webHostSetup.animateProgress(0, 95, 400);
            webHost.loadUrl(url);
        }
    }

    /** Opens the URL in the app that takes it; false when none does. */
    public boolean openUrlOrIntent(Activity from, String url) {
        try {
            // startActivity throws ActivityNotFoundException when no installed app takes the
            // intent. For example, a "tel:" link with no dialer returns false instead of crashing.
            from.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** True for the web links that the page shows itself. */
    public static boolean isAppScheme(BrowserController controller, String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    public static void openInBrowserChooser(Activity from, String url) {
        // The chooser is given a null title. Unlike openUrlOrIntent, nothing is caught here.
        from.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), null));
    }

    /** Hands a URL that is not a web link (tel:, mailto:, market:, ...) to the app that takes it. */
    public static void openExternalIntent(BrowserController controller, String url) {
        // The boolean result is dropped, so a scheme that no app takes is simply ignored.
        controller.openUrlOrIntent(controller, url);
    }

    public void updateNavButtons() {
        // The buttons only reflect the history at the moment of the call, so this must run again
        // after each navigation to stay current.
        boolean back = x5WebView != null ? x5WebView.canGoBack() : webHost.canGoBack();
        boolean forward = x5WebView != null ? x5WebView.canGoForward() : webHost.canGoForward();
        backButton.setEnabled(back);
        forwardButton.setEnabled(forward);
    }

    public void onAddressSubmitted(String address) {
        // Sets the activity title; PageEventClient calls this with the URL when a page starts and
        // with the page title when it finishes.
        setTitle(address);
    }

    public void setPageTitle(String title) {
        setTitle(title);
    }

    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            // Adding or clearing FLAG_FULLSCREEN shows or hides the status bar for this window.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** The system file picker; what is picked goes to the page's pending callback. */
    public void showFileChooser() {
        // Accepts any MIME type, limited to content that can be opened as a stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        startActivityForResult(intent, PICK_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_FILE) {
            return;
        }
        // A cancelled pick or a missing result intent gives null. The callbacks still receive that
        // null, so the page's pending file request ends.
        Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
        // The array callbacks get a one-element array, or null when nothing was picked.
        Uri[] uris = uri == null ? null : new Uri[]{uri};
        if (fileCallback != null) {
            fileCallback.onReceiveValue(uris);
        }
        if (x5FileCallback != null) {
            x5FileCallback.onReceiveValue(uris);
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uri);
        }
        // All three are cleared after one result, so each callback is answered at most once here
        // and a later pick needs a newly stored callback.
        fileCallback = null;
        x5FileCallback = null;
        filePathCallback = null;
    }

    public boolean checkStoragePermission() {
        // Checks WRITE_EXTERNAL_STORAGE only; checkSelfPermission is an API 23 Activity method.
        return checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
