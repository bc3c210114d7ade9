/*
 * Runs one of thirteen numbered actions, or a fallback toast, on a UI-side object, and is
 * typically posted to a handler or executor as a Runnable. Each instance stores a kind plus two
 * untyped objects, and run() switches on kind to decide what those objects must be cast to. The
 * actions open an overflow popup, drive activity recreation through reflection, deliver stored
 * results, finish tracked work, consume a queued item, open URLs, answer web permission requests,
 * broadcast a file and show a dialog. The static decodeString supplies the text that several
 * branches pass through PayloadDecoder.decodePayloadB.
 */
package app.task;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import app.browser.BrowserController;
import app.browser.PayloadDecoder;
import app.dialogs.DownloadHandler;
import permission.PermissionHelper;
import app.compat.RecreationCallbacks;
import app.compat.RecreationHelper;
import app.dialog.BrowserLink;
import app.dialog.DialogBuilder;
import app.dialog.DialogParams;
import app.listener.DialogButtonListener;
import app.menu.MenuCallback;
import app.menu.MenuModel;
import app.queue.ItemConsumer;
import app.queue.QueueItem;
import gg60.pegm.R;
import app.store.SharedStore;
import toast.ToastUtil;
import app.webview.BrowserChromeClient;
import app.webview.WebViewChromeClient;
import app.work.TaskEntry;
import app.work.TaskTracker;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

/**
 * This Java task allows us dispatch runnables in various kind of tasks.
 */
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(). Values 0 to 12 have their own cases, and any other value falls
     * to the default toast branch.
     */
    public final int kind;
    /**
     * Both fields are typed Object, and their meaning changes with kind. A mismatch between kind
     * and the stored types only surfaces as a ClassCastException when run() executes.
     */
    public final Object payload;
    public final Object target;

    /**
     * Takes the target first. Its body matches the payload-first constructor below, so callers
     * must choose the overload by argument order; otherwise the two objects are silently swapped.
     */
    public DispatchTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        emptyString();
    }

    public DispatchTask(Object payload, Object target, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
        emptyString();
    }

    /**
     * Builds a kind 6 task whose payload is a new SharedStore created here. Case 6 therefore polls
     * a store that other code can reach only through the public payload field.
     */
    public DispatchTask(ItemConsumer consumer) {
        this.kind = 6;
        this.target = consumer;
        this.payload = new SharedStore(10);
        emptyString();
    }

    // Decodes an encoded string; returns the input unchanged if decoding fails.
    public static String decodeString(String str) {
        // Base64-decodes the input, splits the resulting text, keeps element 1, then applies three
        // string replacements. Any exception on the way returns the caller's original string.
        String decoded;
        try {
            SystemClock.uptimeMillis();
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            Calendar.getInstance();
            decoded = new String(bytes);
            emptyString();
            Thread.currentThread();
            // The split result needs at least two elements. A shorter array makes parts[1] throw
            // ArrayIndexOutOfBoundsException, which the catch below turns into returning the raw
            // input.
            String[] parts = decoded.split("");
            Collections.emptySet();
            decoded = parts[1];
        } catch (Exception e) {
            emptyString();
            return str;
        }
        emptyString();
        noOp("\\'", "\\'");
        emptyString();
        noOp("'", "'");
        // Turns each backslash-escaped single quote into a plain quote before the later
        // replacements run.
        String unescaped = decoded.replace("\\'", "'");
        emptyString();
        SystemClock.elapsedRealtime();
        emptyString();
        noOp("\n", "\n");
        String withBreaks = unescaped.replace("", "\n");
        Runtime.getRuntime();
        emptyString();
        System.nanoTime();
        emptyString();
        noOp("", "");
        String result = withBreaks.replace("", "");
        Looper.getMainLooper();
        emptyString();
        return result;
    }

    /**
     * Always returns the same empty literal and has no side effects. Its many call sites do not
     * change any state.
     */
    public static String emptyString() {
        return "";
    }

    /**
     * Ignores both arguments and does nothing.
     */
    public static void noOp(String str, String str2) {
    }

    @Override // java.lang.Runnable
    public final void run() {
        String decoded;
        switch (this.kind) {
            case 0:
                // Kind 0 expects an OverflowMenuPresenter as target and a PopupHelper as payload.
                // It first notifies the menu's callback of a mode change when both the menu and
                // the callback exist.
                OverflowMenuPresenter presenter = (OverflowMenuPresenter) this.target;
                MenuModel menu = presenter.menu;
                if (menu != null) {
                    MenuCallback modeCallback = menu.callback;
                    if (modeCallback != null) {
                        modeCallback.onModeChange(menu);
                    }
                }
                View view = presenter.menuView;
                // Showing a popup needs a view attached to a window. A detached or missing
                // menuView skips the popup entirely, but pendingOpen is still cleared below.
                if (view != null && view.getWindowToken() != null) {
                    PopupHelper popup = (PopupHelper) this.payload;
                    boolean shown = popup.isShowing();
                    if (!shown) {
                        // A popup that is not showing is shown only when it has an anchor view. It
                        // becomes overflowPopup only if it ends up showing, either because it
                        // already was or because it was shown just now.
                        if (popup.anchorView != null) {
                            popup.showPopup(0, 0, false, false);
                            shown = true;
                        }
                    }
                    if (shown) {
                        presenter.overflowPopup = popup;
                    }
                }
                // Cleared on every path of kind 0, so the presenter treats the posted open as
                // handled whether or not a popup appeared.
                presenter.pendingOpen = null;
                emptyString();
                return;
            case 1:
                ((RecreationCallbacks) this.payload).currentToken = this.target;
                emptyString();
                return;
            case 2:
                ((Application) this.payload).unregisterActivityLifecycleCallbacks((RecreationCallbacks) this.target);
                emptyString();
                return;
            case 3:
                try {
                    // Kind 3 calls a stop method reflectively on the payload. It prefers the
                    // three-argument performStopWithReason with a decoded label and falls back to
                    // the two-argument performStop, passing Boolean.FALSE as the second argument
                    // in both calls.
                    Object argument = this.target;
                    Method method = RecreationHelper.performStopWithReason;
                    Object receiver = this.payload;
                    if (method != null) {
                        emptyString();
                        noOp("", "");
                        String label = PayloadDecoder.decodePayloadB(decodeString(""));
                        ViewConfiguration.getLongPressTimeout();
                        method.invoke(receiver, argument, Boolean.FALSE, label);
                    } else {
                        TimeUnit.values();
                        RecreationHelper.performStop.invoke(receiver, argument, Boolean.FALSE);
                    }
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException with the matching message prefix is propagated.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null) {
                        // Reaching this line needs an exact RuntimeException with a message.
                        // Subclasses, null messages and messages without the prefix are swallowed
                        // by this catch without logging and never reach the Throwable handler
                        // below.
                        String message = e.getMessage();
                        emptyString();
                        SystemClock.uptimeMillis();
                        if (message.startsWith(PayloadDecoder.decodePayloadB(decodeString("")))) {
                            throw e;
                        }
                    }
                } catch (Throwable th) {
                    // Checked reflection failures such as IllegalAccessException or
                    // InvocationTargetException, and also errors, are logged with their stack
                    // trace and not rethrown.
                    emptyString();
                    VelocityTracker.obtain();
                    String tag = PayloadDecoder.decodePayloadB(decodeString(""));
                    emptyString();
                    Collections.emptyList();
                    Log.e(tag, PayloadDecoder.decodePayloadB(decodeString("")), th);
                }
                emptyString();
                return;
            case 4:
                // Kind 4 looks up a list in the store's entries under a decoded key and hands it
                // to the ResultListener payload.
                SharedStore store = (SharedStore) this.target;
                androidx.fragment.app.ResultListener listener = (androidx.fragment.app.ResultListener) this.payload;
                if (listener != null) {
                    emptyString();
                    TimeUnit.values();
                    String key = PayloadDecoder.decodePayloadB(decodeString(""));
                    LinkedList linkedList = store.entries.get(key);
                    // On a miss the lookup is repeated while holding the interned key's monitor.
                    // It only returns a useful value if the writers of entries lock on the same
                    // interned string.
                    if (linkedList == null) {
                        synchronized (key.intern()) {
                            linkedList = store.entries.get(key);
                        }
                    }
                    if (linkedList != null) {
                        SharedStore.deliver(linkedList, listener);
                    }
                    emptyString();
                    return;
                }
                // A null listener ends in an IllegalArgumentException; the getClass call first
                // fails with NullPointerException if the store itself is null.
                store.getClass();
                emptyString();
                noOp("", "");
                decoded = PayloadDecoder.decodePayloadB(decodeString(""));
                throw new IllegalArgumentException(decoded);
            case 5:
                TaskTracker tracker = (TaskTracker) this.target;
                // Finishes the entry through the owner's handler before forgetting its id. Boxing
                // the id matches it by value, because on a List a bare int would pick remove(int
                // index).
                tracker.owner.handler.finish((TaskEntry) this.payload);
                tracker.pendingIds.remove(Integer.valueOf(((TaskEntry) this.payload).id));
                emptyString();
                return;
            case 6:
                ItemConsumer consumer = (ItemConsumer) this.target;
                // Takes one item from the task's own store and passes it to the consumer. An empty
                // store throws IllegalStateException, so this task must be run only after an item
                // has been queued.
                QueueItem item = ((SharedStore) this.payload).poll();
                if (!(item == null)) {
                    consumer.accept(item);
                    emptyString();
                    return;
                }
                emptyString();
                noOp("", "");
                decoded = PayloadDecoder.decodePayloadB(decodeString(""));
                throw new IllegalStateException(decoded);
            case 7:
                ((BrowserController) this.target).loadUrl((String) this.payload);
                emptyString();
                return;
            case 8:
                BrowserLink link = (BrowserLink) this.target;
                // Kind 8 opens the string payload through the link's browser. When openUrlOrIntent
                // returns false, a NoAppFoundToast of kind 10 wrapping this task is posted to the
                // main handler.
                if (!link.browser.openUrlOrIntent(link.browser.activity, (String) this.payload)) {
                    link.browser.mainHandler.post(new androidx.activity.NoAppFoundToast(10, this));
                }
                emptyString();
                return;
            case 9:
                DownloadHandler downloadHandler = (DownloadHandler) this.target;
                // Follows the same route as kind 8, but through the DownloadHandler's host, and
                // posts a NoAppFoundToast of kind 11.
                if (!downloadHandler.host.openUrlOrIntent(downloadHandler.host.activity, (String) this.payload)) {
                    downloadHandler.host.mainHandler.post(new androidx.activity.NoAppFoundToast(11, this));
                }
                emptyString();
                return;
            case 10: {
                // Kind 10 maps the WebView PermissionRequest's resources to a single Android
                // permission, asks for it if needed, and then grants the web request.
                BrowserChromeClient client = (BrowserChromeClient) this.target;
                PermissionRequest permissionRequest = (PermissionRequest) this.payload;
                String[] resources = permissionRequest.getResources();
                client.getClass();
                int length = resources.length;
                emptyString();
                String permission = "";
                // Within one resource, a match in the second pair of checks overrides the first
                // pair. Across resources a later match overwrites an earlier one, so the result
                // comes from the last resource that matched.
                for (int i = 0; i < length; i++) {
                    String resource = resources[i];
                    emptyString();
                    Calendar.getInstance();
                    if (resource.contains(PayloadDecoder.decodePayloadB(decodeString("")))) {
                        emptyString();
                        permission = PayloadDecoder.decodePayloadB(decodeString(""));
                    } else {
                        emptyString();
                        if (resource.contains(PayloadDecoder.decodePayloadB(decodeString("")))) {
                            emptyString();
                            permission = PayloadDecoder.decodePayloadB(decodeString(""));
                        }
                    }
                    emptyString();
                    if (!resource.contains(PayloadDecoder.decodePayloadB(decodeString("")))) {
                        emptyString();
                        noOp("", "");
                        if (!resource.contains(PayloadDecoder.decodePayloadB(decodeString("")))) {
                            continue;
                        }
                    }
                    emptyString();
                    SystemClock.elapsedRealtime();
                    permission = PayloadDecoder.decodePayloadB(decodeString(""));
                }
                // An empty permission means no resource matched. That skips the runtime check, but
                // the request is still granted below.
                if (!"".equals(permission)) {
                    Context context = client.state.context;
                    String[] permissions = new String[]{permission};
                    if (context != null) {
                        Boolean granted = Boolean.TRUE;
                        // Below API 23 no runtime check is made and granted stays TRUE, so no
                        // toast is shown.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int count = permissions.length;
                            boolean missing = false;
                            for (int j = 0; j < count; j++) {
                                if (PermissionHelper.checkPermission(context, permissions[j]) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                }
                            }
                            if (missing) {
                                // The context must be an Activity or this cast throws. Because the
                                // request is asynchronous, granted is set to false right away and
                                // the toast always follows a request.
                                PermissionHelper.requestPermissions((Activity) context, permissions);
                                granted = Boolean.FALSE;
                            }
                        }
                        if (!granted.booleanValue()) {
                            Context ownerContext = client.state.context;
                            emptyString();
                            noOp("", "");
                            ToastUtil.show(ownerContext, PayloadDecoder.decodePayloadB(decodeString("")));
                        }
                    }
                }
                // Grants every resource the page asked for, whatever the outcome of the Android
                // permission check above.
                permissionRequest.grant(permissionRequest.getResources());
                emptyString();
                return;
            }
            case 11: {
                // Kind 11 repeats kind 10 step for step for the other web engine's
                // PermissionRequest type. It reads its context from client.host.appContext instead
                // of client.state.context.
                com.tencent.smtt.export.external.interfaces.PermissionRequest permissionRequest = (com.tencent.smtt.export.external.interfaces.PermissionRequest) this.payload;
                String[] resources = permissionRequest.getResources();
                WebViewChromeClient client = (WebViewChromeClient) this.target;
                client.getClass();
                int length = resources.length;
                emptyString();
                Thread.currentThread();
                String permission = "";
                for (int i = 0; i < length; i++) {
                    String resource = resources[i];
                    emptyString();
                    noOp("", "");
                    if (resource.contains(PayloadDecoder.decodePayloadB(decodeString("")))) {
                        emptyString();
                        noOp("", "");
                        permission = PayloadDecoder.decodePayloadB(decodeString(""));
                    } else {
                        emptyString();
                        Thread.currentThread();
                        if (resource.contains(PayloadDecoder.decodePayloadB(decodeString("")))) {
                            emptyString();
                            noOp("", "");
                            permission = PayloadDecoder.decodePayloadB(decodeString(""));
                        }
                    }
                    emptyString();
                    noOp("", "");
                    if (!resource.contains(PayloadDecoder.decodePayloadB(decodeString("")))) {
                        emptyString();
                        SystemClock.uptimeMillis();
                        if (!resource.contains(PayloadDecoder.decodePayloadB(decodeString("")))) {
                            continue;
                        }
                    }
                    emptyString();
                    noOp("", "");
                    permission = PayloadDecoder.decodePayloadB(decodeString(""));
                }
                if (!"".equals(permission)) {
                    Context context = client.host.appContext;
                    String[] permissions = new String[]{permission};
                    if (context != null) {
                        Boolean granted = Boolean.TRUE;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int count = permissions.length;
                            boolean missing = false;
                            for (int j = 0; j < count; j++) {
                                if (PermissionHelper.checkPermission(context, permissions[j]) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                }
                            }
                            if (missing) {
                                // As in kind 10, this cast requires the stored context to be an
                                // Activity.
                                PermissionHelper.requestPermissions((Activity) context, permissions);
                                granted = Boolean.FALSE;
                            }
                        }
                        if (!granted.booleanValue()) {
                            Context ownerContext = client.host.appContext;
                            emptyString();
                            Calendar.getInstance();
                            ToastUtil.show(ownerContext, PayloadDecoder.decodePayloadB(decodeString("")));
                        }
                    }
                }
                permissionRequest.grant(permissionRequest.getResources());
                emptyString();
                return;
            }
            case 12: {
                // Kind 12 sends a broadcast carrying the file's path as its Uri and a decoded
                // action, then shows a confirmation dialog about the file.
                File file = (File) this.target;
                Context context = (Context) this.payload;
                Uri uri = Uri.parse(file.getAbsolutePath());
                emptyString();
                VelocityTracker.obtain();
                decoded = PayloadDecoder.decodePayloadB(decodeString(""));
                context.sendBroadcast(new Intent(decoded, uri));
                DialogBuilder builder = new DialogBuilder(context);
                DialogParams titleParams = builder.params;
                titleParams.title = titleParams.context.getText(R.string.file_dialog_title);
                String format = context.getString(R.string.file_dialog_message);
                // The message format receives the File itself, so its placeholder is filled with
                // the file's path string.
                builder.params.message = String.format(format, file);
                // Both buttons receive this task, told apart by 1 for the primary button and 0 for
                // the secondary one, so the listener can read the file and context from target and
                // payload.
                DialogButtonListener primaryListener = new DialogButtonListener(this, 1);
                DialogParams buttonParams = builder.params;
                buttonParams.primaryText = buttonParams.context.getText(R.string.file_dialog_button);
                builder.params.primaryListener = primaryListener;
                builder.setSecondaryListener(new DialogButtonListener(this, 0));
                Dialog dialog = builder.create();
                // With cancel disabled, back or an outside tap cannot close the dialog, so one of
                // the two buttons must be pressed.
                dialog.setCancelable(false);
                dialog.show();
                emptyString();
                return;
            }
            default:
                // The default branch reverses kind 12's layout: the text is the target and the
                // Context is the payload, shown as a long toast.
                Context toastContext = (Context) this.payload;
                String text = (String) this.target;
                Toast.makeText(toastContext, text, Toast.LENGTH_LONG).show();
                emptyString();
                return;
        }
    }

}
