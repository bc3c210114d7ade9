/*
 * Exercises DispatchTask, whose run() does what an integer kind picks, using the two objects
 * handed in with that kind. Each test builds the inputs for one kind, runs it once and checks the
 * visible effect. The tests cover kinds 7 and 0 to 5, and a single-argument constructor whose
 * payload is a SharedStore queue. The last test applies every listed decoder to two inputs and
 * expects each input back unchanged.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Binder;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.UnaryOperator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.browser.BrowserController;
import app.browser.PayloadDecoder;
import app.compat.RecreationCallbacks;
import app.compat.RecreationHelper;
import app.dialogs.BrowserViewClient;
import app.dialogs.DownloadHandler;
import app.dialogs.FileChooserClient;
import app.menu.MenuModel;
import app.queue.QueueItem;
import app.store.SharedStore;
import app.task.DispatchTask;
import app.task.OverflowMenuPresenter;
import app.task.PopupHelper;
import app.webview.BrowserChromeClient;
import app.webview.DownloadTask;
import app.webview.JsBridge2;
import app.webview.WebViewChromeClient;
import app.webview.WebViewConfigurator;
import app.webview.WebViewSetup;
import app.work.TaskEntry;
import app.work.TaskHandler;
import app.work.TaskTracker;
import toast.ToastUtil;

public class DispatchTaskTest extends AppTest {
    @Test
    public void loadKindLoadsTheUrlAndToastKindShowsTheText() {
        BrowserController activity = start(true);
        // Kind 7 takes the activity and a URL string. The assertion reads the last URL that the
        // page's shadow recorded as loaded.
        new DispatchTask(activity, 7, "http://localhost/seven").run();
        assertEquals("http://localhost/seven", shadowOf(page(activity)).getLastLoadedUrl());
        ToastUtil.show(activity, "Saved");
        // idle() lets queued main-thread work run before the shadow's latest toast is read.
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuAndRecreationKinds() {
        BrowserController activity = start(true);
        OverflowMenuPresenter presenter = new OverflowMenuPresenter();
        List<MenuModel> modeChanges = new ArrayList<>();
        presenter.menu = new MenuModel();
        // Every mode change the presenter reports is collected here, so the assertion can check
        // that it fired exactly once, with this menu.
        presenter.menu.callback = modeChanges::add;
        presenter.menuView = activity.x5WebView;
        // A non-null pendingOpen is planted so the test can see kind 0 clear it.
        presenter.pendingOpen = () -> { };
        PopupHelper popup = new PopupHelper();
        popup.anchorView = activity.x5WebView;
        // Kind 0 pairs the presenter with the popup. It is expected to report the menu, show the
        // popup, keep it as overflowPopup and drop pendingOpen.
        new DispatchTask(presenter, 0, popup).run();
        assertEquals(List.of(presenter.menu), modeChanges);
        assertTrue(popup.isShowing());
        assertSame(popup, presenter.overflowPopup);
        assertNull(presenter.pendingOpen);

        // Only onActivityCreated is overridden. It stores the created activity in currentToken,
        // which shows whether later activity creations still reach these callbacks.
        RecreationCallbacks callbacks = new RecreationCallbacks() {
            @Override
            public void onActivityCreated(Activity created, Bundle state) {
                currentToken = created;
            }
        };
        Object token = new Object();
        // Kind 1, given a token and the callbacks, puts the token into currentToken directly.
        new DispatchTask(token, 1, callbacks).run();
        assertSame(token, callbacks.currentToken);
        Application application = RuntimeEnvironment.getApplication();
        application.registerActivityLifecycleCallbacks(callbacks);
        // The callbacks are registered before kind 2 gets the application. The token can only
        // survive the Activity built next if kind 2 stopped the callbacks from hearing that
        // creation.
        new DispatchTask(callbacks, 2, application).run();
        Robolectric.buildActivity(Activity.class).create();
        assertSame(token, callbacks.currentToken);

        // Logs are cleared so that the last entry read below can only come from kind 3.
        ShadowLog.clear();
        Object activityThread = RuntimeEnvironment.getActivityThread();
        // RecreationHelper must have resolved at least one of performStopWithReason and
        // performStop before kind 3 runs.
        assertTrue(RecreationHelper.performStopWithReason != null || RecreationHelper.performStop != null);
        // Kind 3 gets a fresh Binder and the activity thread, and the test expects its last log
        // entry to be at ERROR level.
        new DispatchTask(new Binder(), 3, activityThread).run();
        assertEquals(Log.ERROR, ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).type);
    }

    @Test
    public void storeTrackerAndQueueKinds() {
        SharedStore store = new SharedStore(10);
        LinkedList<Object> entries = new LinkedList<>(List.of("first", "second"));
        // Kind 4 has to find the list under this same key for both entries to reach the listener.
        store.entries.put(PayloadDecoder.decodePayloadB(DispatchTask.decodeString("")), entries);
        List<Object> delivered = new ArrayList<>();
        // The method reference is cast to ResultListener so it fits that argument. delivered
        // collects the entries in the order kind 4 passes them.
        new DispatchTask(store, 4, (androidx.fragment.app.ResultListener) delivered::add).run();
        assertEquals(entries, delivered);
        // A null listener makes kind 4 throw IllegalArgumentException rather than do nothing.
        assertThrows(IllegalArgumentException.class, () -> new DispatchTask(store, 4, null).run());

        TaskHandler handler = new TaskHandler();
        TaskTracker tracker = new TaskTracker(handler);
        TaskEntry entry = new TaskEntry(5);
        // Id 5 is marked pending first so the test can see kind 5 remove it.
        tracker.pendingIds.add(5);
        // Kind 5 hands the entry to the tracker's handler, which records it in finished, and takes
        // its id off pendingIds.
        new DispatchTask(tracker, 5, entry).run();
        assertEquals(List.of(entry), handler.finished);
        assertFalse(tracker.pendingIds.contains(5));

        List<QueueItem> consumed = new ArrayList<>();
        // This constructor takes only a consumer. Its payload is a SharedStore whose queue the
        // test fills by hand.
        DispatchTask next = new DispatchTask(consumed::add);
        QueueItem item = new QueueItem();
        ((SharedStore) next.payload).queue.add(item);
        // One run takes the single queued item and passes it to the consumer.
        next.run();
        assertEquals(List.of(item), consumed);
        // The queue is now empty, so a second run throws IllegalStateException.
        assertThrows(IllegalStateException.class, next::run);
    }

    @Test
    public void decodersGiveBackWhatTheyCannotDecode() {
        List<UnaryOperator<String>> decoders = List.of(DispatchTask::decodeString, BrowserViewClient::unpack,
                DownloadHandler::decodeText, FileChooserClient::decodeText, app.dialogs.JsBridge::decodeText,
                app.webview.JsBridge::decodeText, JsBridge2::decodeString, BrowserChromeClient::decodeText,
                DownloadTask::decodeText, WebViewChromeClient::decodeString, WebViewConfigurator::decodeString,
                WebViewSetup::decodeString, PayloadDecoder::decodePayloadB);
        // Input a decoder cannot decode must come back as it was; this is checked with an empty
        // string and a plain word.
        for (UnaryOperator<String> decoder : decoders) {
            assertEquals("", decoder.apply(""));
            assertEquals("plain", decoder.apply("plain"));
        }
    }
}
