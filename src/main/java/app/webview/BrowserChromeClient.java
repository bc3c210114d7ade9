/*
 * Routes WebView chrome events for one page into the shared WebViewSetup state and the hosting
 * BrowserController. JavaScript alerts and confirms become MessageDialogs, file chooser requests
 * go to the controller, load progress drives the progress bar and WebView visibility, and page
 * titles go to the host. Fullscreen video is handled as a pair: onShowCustomView attaches the
 * video view to the activity's decor view and stores it with its callback in state.
 * onHideCustomView later uses those two fields to detach the view, set the orientation and show
 * the WebView again. state.context is cast to Activity and often to BrowserController, so the
 * client expects to be created with such a host.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import gg60.pegm.R;
import app.browser.BrowserController;
import app.browser.StartupApplication;

import app.config.AppConfig;

import app.dialogs.MessageDialog;

import org.greenrobot.eventbus.EventBus;

import event.ActionEvent;

import app.task.DispatchTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

public final class BrowserChromeClient extends WebChromeClient {
    /**
     * Per-WebView state shared with other classes; this client reads and writes its context,
     * webView, progress bar, loading view and custom-view fields.
     */
    public final WebViewSetup state;

    public BrowserChromeClient(WebViewSetup setup) {
        this.state = setup;

        // The new list and the placeholder call have no effect; the constructor only stores the
        // setup.
        new ArrayList<>();
        placeholder();
    }

    @Override

    public void onPermissionRequest(final PermissionRequest request) {
        ((Activity) state.context).runOnUiThread(new DispatchTask(this, 10, request));
        placeholder();
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        // The platform default returns false, so this client creates no new windows for the page.
        return super.onCreateWindow(view, dialog, userGesture, resultMsg);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Inflated once on first use and cached in state, so later calls return the same view.
        if (state.loadingView == null) {
            state.loadingView = LayoutInflater.from(state.context).inflate(R.layout.video_loading_progress, null);
        }

        View loadingView = state.loadingView;
        placeholder();
        return loadingView;
    }

    @Override
    public void onHideCustomView() {
        // With fullscreen video disabled, onShowCustomView never attaches a view, so there is
        // nothing to undo.
        if (!AppConfig.fullscreenVideoDisabled) {
            // Covers a hide with no video shown, such as a second hide after the first has already
            // cleared the field.
            if (state.customView == null)
            {placeholder();return;}

            Activity activity = (Activity) state.context;
            String screenOrientation = AppConfig.screenOrientation;
            placeholder();
            ignore("YcO8xI/DvMeYxI1mYWxzZcO8x5jEjcecZsSP", "YcO8xI/DvMeYxI1mYWxzZcO8x5jEjcecZsSP");
            // Landscape when the configured orientation equals the decoded value, portrait for any
            // other value.
            activity.setRequestedOrientation(
                    screenOrientation.equals(decodeText("YcO8xI/DvMeYxI1mYWxzZcO8x5jEjcecZsSP")) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Hides the video view and removes it from the decor view it was added to in
            // onShowCustomView. Then it clears the field and tells WebView the custom view is
            // gone.
            state.customView.setVisibility(View.GONE);
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(state.customView);

            state.customView = null;
            state.customViewCallback.onCustomViewHidden();

            // Undoes the GONE that onShowCustomView set.
            state.webView.setVisibility(View.VISIBLE);

            // Restores the app's own fullscreen setting in place of the fullscreen forced in
            // onShowCustomView.
            if (state.context instanceof BrowserController) {
                ((BrowserController) state.context).setFullscreen(AppConfig.fullscreenEnabled);
            }
        }
        placeholder();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
        ((BrowserController) state.context).fileCallback = filePathCallback;
        ((BrowserController) state.context).showFileChooser();

        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Any failure while building or showing the dialog cancels the result, so the page's alert
        // call is not left waiting.
        try {
            final Context context = state.context;

            MessageDialog dialog = new MessageDialog(context);
            // The title string goes into htmlMessage and the page's text into message.
            dialog.htmlMessage = context.getString(R.string.alert_title);
            dialog.message = message;
            String rightText = context.getString(R.string.dialog_right_button);
            // The two buttons get JsResultListener codes 1 and 0; the listener decides how each
            // code finishes the JsResult.
            JsResultListener rightListener = new JsResultListener(result, 1);
            dialog.rightButtonText = rightText;
            dialog.rightListener = rightListener;
            String leftText = context.getString(R.string.dialog_left_button);
            JsResultListener leftListener = new JsResultListener(result, 0);
            dialog.leftButtonText = leftText;
            dialog.leftListener = leftListener;
            dialog.show();
        } catch (final Exception ignored) {
            result.cancel();
        }
        // True tells WebView the dialog is handled here, so it shows none of its own.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        final Context context = state.context;
        MessageDialog dialog = new MessageDialog(context);
        dialog.htmlMessage = context.getString(R.string.confirm_title);
        dialog.message = message;
        String rightText = context.getString(R.string.dialog_right_button);
        // Confirm uses codes 3 and 2, not the alert's 1 and 0. Unlike onJsAlert there is no catch,
        // so a failure here reaches WebView.
        JsResultListener rightListener = new JsResultListener(result, 3);
        dialog.rightButtonText = rightText;
        dialog.rightListener = rightListener;
        String leftText = context.getString(R.string.dialog_left_button);
        JsResultListener leftListener = new JsResultListener(result, 2);
        dialog.leftButtonText = leftText;
        dialog.leftListener = leftListener;
        dialog.show();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // Both conditions must hold. Example: with state.progress already at 97 and WebView
        // reporting 45, the bar is animated from 97 to 100.
        if (state.progress >= 95 && progress >= 40) {
            state.animateProgress(state.progress, 100, 100);
        }
        // Hides the bar once loading reaches 40; the visibility check makes the change happen only
        // once.
        if (progress >= 40 && state.progressBar.getVisibility() == View.VISIBLE) {
            state.progressBar.setVisibility(View.GONE);
        }
        // The WebView is shown at 60, later than the bar is hidden at 40.
        if (progress >= 60 && state.webView.getVisibility() != View.VISIBLE) {
            state.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, progress);
        placeholder();
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Posted on the default EventBus before any view work, for subscribers elsewhere.
        ActionEvent event = new ActionEvent(332341);

        EventBus.getDefault().post(event);

        // Both flags are set on every call, whether or not fullscreen video is enabled.
        StartupApplication.debugEnabled = true;
        StartupApplication.processInitialized = true;

        if (!AppConfig.fullscreenVideoDisabled && state.context instanceof BrowserController) {
            ((BrowserController) state.context).setFullscreen(true);
        }

        if (AppConfig.fullscreenVideoDisabled) {
            // Calling the callback at once declines fullscreen; no view is attached and no
            // callback is stored.
            callback.onCustomViewHidden();
        } else {
            state.webView.setVisibility(View.GONE);

            // Only one custom view at a time. A second request is dismissed and the stored one
            // stays, while the WebView stays GONE from the line above.
            if (state.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                placeholder();
                return;
            }

            // A View can have only one parent; addView on a view that still has one throws
            // IllegalStateException.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            // The view and its callback are stored for onHideCustomView, which needs both to tear
            // the fullscreen view down.
            state.customView = view;
            ((ViewGroup) ((Activity) state.context).getWindow().getDecorView())
                    .addView(state.customView, params);
            state.customViewCallback = callback;
        }

        // Runs whether fullscreen video is disabled or not, and expects the context to be a
        // BrowserController with a popup menu; the shown popup is passed to a started
        // PopupDismissTask.
        if (AppConfig.showPopupOnFullscreen) {
            final PopupWindow popupWindow = ((BrowserController) state.context).popupMenu;
            popupWindow.showAsDropDown(((BrowserController) state.context).findViewById(R.id.popup_anchor));
            new PopupDismissTask(popupWindow).start();
        }

        super.onShowCustomView(view, callback);
        placeholder();
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        placeholder();
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap favicon) {
        super.onReceivedIcon(view, favicon);
        placeholder();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        // host may be null, and then the title is dropped.
        BrowserController controller = state.host;
        if (controller != null) {
            controller.setPageTitle(title);
        }
        placeholder();
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes quotes and
    // line breaks; returns the input unchanged if it cannot be decoded.
    static public String decodeText(String encoded) {
        String result;
        try {
            // The other calls in this method discard their results and do not change what is
            // returned.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Collections.emptyList();
            String decoded = new String(bytes);
            placeholder();
            Thread.currentThread();
            String[] parts = decoded.split("üǘč");
            Executors.defaultThreadFactory();
            // Without the separator, split yields one element and parts[1] throws; the catch then
            // returns the input unchanged.
            result = parts[1];
        } catch (Exception ignored) {
            placeholder();
            return encoded;
        }
        Locale.getDefault();
        placeholder();
        ignore("\\'", "\\'");
        placeholder();
        ignore("'", "'");
        // Replacements run in order: escaped quote to quote, escaped n to a line break, then
        // escaped r removed. For example a\nb becomes a, a line break, b.
        result = result.replace("\\'", "'");
        placeholder();
        ignore("\\n", "\\n");
        placeholder();
        Parcel.obtain();
        result = result.replace("\\n", "\n");
        placeholder();
        Looper.getMainLooper();
        placeholder();
        ignore("", "");
        result = result.replace("\\r", "");
        Parcel.obtain();
        placeholder();
        return result;
    }

    /**
     * Empty body; calls to it have no effect.
     */
    public static void ignore(String first, String second) {
    }

    /**
     * Returns a constant; every call in this class discards it.
     */
    public static String placeholder() {
        return "u0mypbrhj4";
    }
}
