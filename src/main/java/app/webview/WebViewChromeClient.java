/*
 * Routes Tencent X5 WebChromeClient callbacks into the shared WebViewConfigurator state and the
 * hosting BrowserController. onShowCustomView hides the page, attaches the fullscreen video view
 * to the window decor and stores it with its callback. onHideCustomView undoes this and restores
 * orientation and fullscreen mode. Both steps are skipped while AppConfig.fullscreenVideoDisabled
 * is set. JavaScript alerts, confirms and geolocation prompts become MessageDialogs whose buttons
 * resolve the pending request. Progress updates drive the progress bar and page visibility, titles
 * go to the controller, and file-chooser callbacks are stored on the controller before its chooser
 * opens. The casts of appContext assume it is an Activity or BrowserController.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.dialogs.MessageDialog;

import app.browser.BrowserController;
import app.browser.PayloadDecoder;
import app.browser.StartupApplication;
import app.config.AppConfig;
import app.task.DispatchTask;
import event.ActionEvent;
import org.greenrobot.eventbus.EventBus;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import gg60.pegm.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class WebViewChromeClient extends WebChromeClient {
    public final WebViewConfigurator host;

    public WebViewChromeClient(WebViewConfigurator helper) {
        this.host = helper;
        new ArrayList<>();
        emptyString();
    }

    // Decodes an obfuscated string; returns the input unchanged when it cannot be decoded
    public static String decodeString(String str) {
        String decoded;
        try {
            Collections.emptySet();
            byte[] decodedBytes = Base64.decode(str, Base64.DEFAULT);
            SystemClock.uptimeMillis();
            String text = new String(decodedBytes);
            emptyString();
            ignore("", "");
            String[] parts = text.split("");
            TimeUnit.values();
            decoded = parts[1];
        } catch (Exception e) {
            emptyString();
            return str;
        }
        Thread.currentThread();
        emptyString();
        Executors.defaultThreadFactory();
        emptyString();
        ignore("'", "'");
        decoded = decoded.replace("\\'", "'");
        SystemClock.elapsedRealtime();
        emptyString();
        Collections.emptyList();
        emptyString();
        Parcel.obtain();
        decoded = decoded.replace("", "\n");
        Resources.getSystem();
        emptyString();
        ignore("", "");
        emptyString();
        Collections.emptySet();
        decoded = decoded.replace("", "");
        Runtime.getRuntime();
        emptyString();
        return decoded;
    }

    public static String emptyString() {
        return "";
    }

    public static void ignore(String first, String second) {
    }

    @Override
    public final View getVideoLoadingProgressView() {
        WebViewConfigurator configurator = this.host;
        // The loading view is inflated on the first request and cached in videoContainer, so later
        // calls return the same instance.
        if (configurator.videoContainer == null) {
            configurator.videoContainer = LayoutInflater.from(configurator.appContext).inflate(R.layout.video_loading_progress, null);
        }

        View loadingView = configurator.videoContainer;
        emptyString();
        return loadingView;
    }

    @Override
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        WebViewConfigurator configurator = this.host;
        emptyString();
        // The message is built as a decoded prefix, then the host of the current page URL, then a
        // decoded suffix.
        String locationStr = PayloadDecoder.decodePayloadB(decodeString(""));

        // Any exception while building or showing the dialog, such as an unparsable page URL, is
        // caught and ignored, so no prompt appears.
        try {
            MessageDialog locationDialog = new MessageDialog(configurator.appContext);
            locationDialog.htmlMessage = configurator.appContext.getString(R.string.alert_title);
            StringBuilder builder = new StringBuilder(locationStr).append(new URL(configurator.webView.getUrl()).getHost());
            emptyString();
            ignore("", "");
            locationDialog.message = builder.append(PayloadDecoder.decodePayloadB(decodeString(""))).toString();
            emptyString();
            ignore("", "");
            String allowText = PayloadDecoder.decodePayloadB(decodeString(""));
            // The allow listener receives the callback and origin so it can answer for that
            // origin. The deny listener receives only this client.
            PermissionAllowListener allowListener = new PermissionAllowListener(this, callback, origin);
            locationDialog.rightButtonText = allowText;
            locationDialog.rightListener = allowListener;
            emptyString();
            String denyText = PayloadDecoder.decodePayloadB(decodeString(""));
            PermissionDenyListener denyListener = new PermissionDenyListener(0, this);
            locationDialog.leftButtonText = denyText;
            locationDialog.leftListener = denyListener;
            locationDialog.show();
        } catch (Exception e) {
        }

        emptyString();
    }
    
    @Override
    public final void onHideCustomView() {
        // With fullscreen video disabled, onShowCustomView never attaches a view, so there is
        // nothing to tear down.
        if (!AppConfig.fullscreenVideoDisabled) {
            WebViewConfigurator configurator = this.host;
            // No attached custom view means nothing to undo, for example on a repeated hide call.
            if (configurator.customView == null) {
                emptyString();
                return;
            }

            Context context = configurator.appContext;
            Activity activity = (Activity) context;
            // Orientation goes back to portrait unless AppConfig.screenOrientation matches the
            // decoded value, in which case it becomes landscape.
            int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            String screenConfig = AppConfig.screenOrientation;
            emptyString();
            if (screenConfig.equals(decodeString(""))) {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }

            activity.setRequestedOrientation(screenOrientation);
            // Order matters: the view is hidden and removed from the decor, the field is cleared,
            // the engine is told via the stored callback, and only then is the page shown again.
            configurator.customView.setVisibility(View.GONE);
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(configurator.customView);
            configurator.customView = null;
            configurator.customViewCallback.onCustomViewHidden();
            configurator.webView.setVisibility(View.VISIBLE);
            // Fullscreen returns to the configured AppConfig.fullscreenEnabled value, not simply
            // to off.
            if (context instanceof BrowserController) {
                ((BrowserController) context).setFullscreen(AppConfig.fullscreenEnabled);
            }
        }

        emptyString();
    }

    @Override
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
        WebViewConfigurator configurator = this.host;
        Context context = configurator.appContext;
        // Both buttons resolve the same JsResult. If the dialog cannot be built, the result is
        // cancelled so the page does not stay blocked. Returning true tells the engine the app
        // handles the alert.
        try {
            MessageDialog alertDialog = new MessageDialog(configurator.appContext);
            alertDialog.htmlMessage = context.getString(R.string.alert_title);
            alertDialog.message = message;
            String rightText = context.getString(R.string.dialog_right_button);
            JsResultListener rightListener = new JsResultListener(result, 1);
            alertDialog.rightButtonText = rightText;
            alertDialog.rightListener = rightListener;
            String leftText = context.getString(R.string.dialog_left_button);
            JsResultListener leftListener = new JsResultListener(result, 0);
            alertDialog.leftButtonText = leftText;
            alertDialog.leftListener = leftListener;
            alertDialog.show();
        } catch (Exception e) { result.cancel(); }

        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
        WebViewConfigurator configurator = this.host;
        // Unlike onJsAlert, this is not wrapped in try, so an exception while building the dialog
        // propagates to the caller.
        MessageDialog confirmDialog = new MessageDialog(configurator.appContext);
        Context context = configurator.appContext;
        confirmDialog.htmlMessage = context.getString(R.string.confirm_title);
        confirmDialog.message = message;
        String rightText = context.getString(R.string.dialog_right_button);
        JsResultListener rightListener = new JsResultListener(result, 3);
        confirmDialog.rightButtonText = rightText;
        confirmDialog.rightListener = rightListener;
        String leftText = context.getString(R.string.dialog_left_button);
        JsResultListener leftListener = new JsResultListener(result, 2);
        confirmDialog.leftButtonText = leftText;
        confirmDialog.leftListener = leftListener;
        confirmDialog.show();
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        ((Activity) this.host.appContext).runOnUiThread(new DispatchTask(this, 11, request));
        emptyString();
    }

    @Override
    public final void onProgressChanged(WebView webView, int progress) {
        WebViewConfigurator configurator = this.host;
        int oldProgress = configurator.lastProgress;
        // A late jump finishes the bar with an animation. For example, lastProgress 96 and
        // progress 50 animate 96 to 100 over 100 ms.
        if (oldProgress >= 95 && progress >= 40) {
            configurator.animateProgress(oldProgress, 100, 100);
        }

        // The bar is hidden once progress reaches 40. The page is shown at 60, so between 40 and
        // 60 neither may be visible.
        if (progress >= 40) {
            if (configurator.progressBar.getVisibility() == View.VISIBLE) {
                configurator.progressBar.setVisibility(View.GONE);
            }
        }

        if (progress >= 60) {
            if (configurator.webView.getVisibility() != View.VISIBLE) {
                configurator.webView.setVisibility(View.VISIBLE);
            }
        }

        super.onProgressChanged(webView, progress);
        emptyString();
    }

    @Override
    public final void onReceivedIcon(WebView webView, Bitmap bitmap) {
        super.onReceivedIcon(webView, bitmap);
        emptyString();
    }

    @Override
    public final void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        WebViewConfigurator configurator = this.host;
        BrowserController controller = configurator.hostContext;
        // hostContext may be null, and the title is then dropped.
        if (controller != null) {
            controller.setPageTitle(title);
        }
        emptyString();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        emptyString();
    }

    @Override
    public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // The event is posted and both global flags are set to true on every fullscreen request,
        // whatever the configuration says.
        ActionEvent event = new ActionEvent(332341);
        EventBus.getDefault().post(event);
        StartupApplication.debugEnabled = true;
        StartupApplication.processInitialized = true;
        WebViewConfigurator configurator = this.host;
        Context context = configurator.appContext;
        // Fullscreen mode is entered only when video fullscreen is allowed and the context is a
        // BrowserController.
        if (!AppConfig.fullscreenVideoDisabled && context instanceof BrowserController) {
            ((BrowserController) context).setFullscreen(true);
        }

        boolean blockCustomView = AppConfig.fullscreenVideoDisabled;

        // When blocked, the engine is told at once that the view is hidden so it does not wait for
        // one.
        if (blockCustomView) {
            callback.onCustomViewHidden();
        } else {
            configurator.webView.setVisibility(View.GONE);
            // If a custom view is already shown, the new request is dismissed and the existing
            // view stays. The page remains hidden from the line above.
            if (configurator.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                emptyString();
                return;
            }

            // The view must be detached from any earlier parent, because addView throws
            // IllegalStateException for a child that already has one.
            if (view.getParent() != null) {
                ((ViewGroup)view.getParent()).removeView(view);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            configurator.customView = view;

            ViewGroup decor = (ViewGroup)((Activity) context).getWindow().getDecorView();
            decor.addView(configurator.customView, layoutParams);
            // The callback is kept so that onHideCustomView can notify the engine later.
            configurator.customViewCallback = callback;
        }

        // This runs even when the custom view was blocked. It casts the context to
        // BrowserController unconditionally, shows the popup below the anchor, and starts a
        // PopupDismissTask thread for it.
        if (AppConfig.showPopupOnFullscreen) {
            BrowserController controller = (BrowserController)context;
            PopupWindow popupWindow = controller.popupMenu;
            View anchor = controller.findViewById(R.id.popup_anchor);
            popupWindow.showAsDropDown(anchor);

            Thread dismissTask = new PopupDismissTask(popupWindow);
            dismissTask.start();
        }

        // Reached on every path except the early return for an already-shown view, which calls
        // super itself.
        super.onShowCustomView(view, callback);
        emptyString();
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback filePathCb, WebChromeClient.FileChooserParams fileChooserParams) {
        BrowserController controller = (BrowserController)this.host.appContext;
        // The two chooser entry points store their callback in different controller fields:
        // x5FileCallback here, filePathCallback in openFileChooser. Returning true claims the
        // request.
        controller.x5FileCallback = filePathCb;
        controller.showFileChooser();
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback filePathCb, String acceptType, String capture) {
        BrowserController controller = (BrowserController)this.host.appContext;
        controller.filePathCallback = filePathCb;
        controller.showFileChooser();
        emptyString();
    }
}
