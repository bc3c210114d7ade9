/*
 * Covers files moving into and out of the browser: downloads handed to another app, data URLs
 * saved through the page's JavaScript bridge, the check that keeps saved paths in the download
 * folder, file type detection from leading bytes, and upload choosers. Download work runs on the
 * TaskExecutor returned by getInstance, so tests wait on it before idling the main looper to read
 * toasts and started activities. Both web view paths are exercised, and FileChooserActivity is
 * exercised as well for uploads.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebChromeClient;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.browser.BrowserController;
import app.browser.FileChooserActivity;
import app.browser.PayloadDecoder;
import app.webview.DownloadTask;
import app.webview.JsBridge;
import app.webview.JsBridge2;
import app.webview.WebViewConfigurator;
import app.webview.WebViewSetup;
import app.webview2.TaskExecutor;
import gg60.pegm.R;
import media.FileTypeDetector;

public class TransfersTest extends AppTest {
    private static void awaitExecutor() throws Exception {
        // Waits on an empty task queued behind the download work, then idles the main looper for
        // anything that work posted.
        TaskExecutor.getInstance().submit(() -> { }).get();
        idle();
    }

    @Test
    public void downloadsGoToTheAppThatTakesThemElseTheUserIsTold() throws Exception {
        for (boolean x5 : new boolean[]{true, false}) {
            BrowserController activity = start(x5);
            // A download of a web URL is expected to open in another app through ACTION_VIEW.
            shadowOf(page(activity)).getDownloadListener()
                    .onDownloadStart("http://localhost/file.zip", "", "", "application/zip", 1);
            awaitExecutor();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://localhost/file.zip", view.getDataString());

            // With activity checking on, startActivity throws when no activity resolves the
            // intent, which is the case for the unknown scheme below.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            shadowOf(page(activity)).getDownloadListener()
                    .onDownloadStart("nobody://file", "", "", "application/zip", 1);
            awaitExecutor();
            // Instead of a started activity, the user sees the no-app message.
            assertEquals(activity.getString(R.string.no_app_found), ShadowToast.getTextOfLatestToast());
            // Checking is turned back off so the next pass starts as the first one did.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
    }

    /** The page calls down(url, fileName) on the JS bridge that the screen added, under the code's own name. */
    private static void down(BrowserController activity, String dataUrl) {
        // The bridge type depends on the path: JsBridge2 when x5WebView exists, JsBridge
        // otherwise. Each name is built with that path's decoder.
        if (activity.x5WebView != null) {
            String name = PayloadDecoder.decodePayloadB(WebViewConfigurator.decodeString(""));
            ((JsBridge2) shadowOf(page(activity)).getJavascriptInterface(name)).down(dataUrl, "a.txt");
        } else {
            String name = PayloadDecoder.decodePayloadB(WebViewSetup.decodeString(""));
            ((JsBridge) shadowOf(page(activity)).getJavascriptInterface(name)).down(dataUrl, "a.txt");
        }
        // Idled so that anything the save posted to the main looper has run before the caller
        // checks.
        idle();
    }

    @Test
    public void dataUrlsAreSavedThroughTheJsBridge() throws Exception {
        byte[] bytes = "Hello".getBytes(StandardCharsets.UTF_8);
        // NO_WRAP keeps the base64 text on one line inside the data URL.
        String dataUrl = "data:text/plain;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP);
        for (boolean x5 : new boolean[]{true, false}) {
            BrowserController activity = start(x5);
            // Without storage permission, the save is expected to show no toast.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            down(activity, dataUrl);
            assertNull(ShadowToast.getTextOfLatestToast());

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            down(activity, dataUrl);
            // Formatting with an empty argument gives the fixed text in front of the path, so what
            // follows it in the toast is the saved file's path.
            String prefix = activity.getString(R.string.file_saved_format, "");
            String toast = ShadowToast.getTextOfLatestToast();
            assertTrue(toast.startsWith(prefix));
            File saved = new File(toast.substring(prefix.length()));
            try {
                // The saved file must hold exactly the decoded bytes.
                assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals(activity.getString(R.string.file_dialog_title), shadowOf(dialog).getTitle().toString());
                // The dialog's positive button opens the saved file with ACTION_VIEW on its file
                // URI.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
                Intent open = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, open.getAction());
                assertEquals(Uri.fromFile(saved), open.getData());
            } finally {
                // The file is deleted even when an assertion fails, so none is left behind.
                saved.delete();
            }
            // Toasts are reset so the null check in the next pass starts from no toast.
            ShadowToast.reset();
        }
    }

    @Test
    public void savedPathsStayInsideTheDownloadFolder() throws Exception {
        // isInsideFolder is private and static, so it is reached by reflection and invoked with a
        // null receiver.
        Method inside = DownloadTask.class.getDeclaredMethod("isInsideFolder", String.class, String.class);
        inside.setAccessible(true);
        assertTrue((Boolean) inside.invoke(null, "/tmp/dl/", "/tmp/dl/a.txt"));
        // A path that climbs out with .. is rejected even though its text starts with the folder,
        // so the check is more than a prefix comparison.
        assertFalse((Boolean) inside.invoke(null, "/tmp/dl/", "/tmp/dl/../a.txt"));
    }

    @Test
    public void fileTypesAreFoundFromTheFirstBytes() throws Exception {
        // Each row of heads lines up with the entry at the same index in types, and the last row
        // must give bin.
        int[][] heads = {{0x89, 'P', 'N', 'G'}, {0xff, 0xd8, 0xff, 0xe0}, {'G', 'I', 'F', '8'},
                {'%', 'P', 'D', 'F'}, {'P', 'K', 3, 4}, {'t', 'e', 'x', 't'}};
        String[] types = {"png", "jpg", "gif", "pdf", "zip", "bin"};
        File file = File.createTempFile("head", null);
        try {
            for (int i = 0; i < heads.length; i++) {
                byte[] head = new byte[4];
                for (int j = 0; j < 4; j++) {
                    // Values above 127 wrap to negative when cast to byte; 0x89 becomes -119,
                    // which keeps the same bits for the detector.
                    head[j] = (byte) heads[i][j];
                }
                // The file is overwritten on each pass, so it holds only the current four bytes.
                Files.write(file.toPath(), head);
                assertEquals(types[i], FileTypeDetector.detectExtension(file));
            }
        } finally {
            file.delete();
        }
    }

    @Test
    public void uploadChoosersHandThePickedFileToThePage() {
        Uri picked = Uri.parse("content://files/1");
        Intent result = new Intent().setData(picked);
        List<Object> received = new ArrayList<>();

        BrowserController system = start(false);
        shadowOf(system.webHost).getWebChromeClient().onShowFileChooser(system.webHost,
                value -> received.add(value[0]), (WebChromeClient.FileChooserParams) null);
        // The system path asks for a file with an ACTION_GET_CONTENT picker started for a result.
        Intent picker = shadowOf(system).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // A picked URI reaches the page's callback as the first element of the array it receives.
        shadowOf(system).receiveResult(picker, Activity.RESULT_OK, result);

        BrowserController x5 = start(true);
        x5.x5WebView.getWebChromeClient().onShowFileChooser(x5.x5WebView, value -> received.add(value[0]), null);
        shadowOf(x5).receiveResult(shadowOf(x5).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        // openFileChooser passes a single value rather than an array, and a cancelled pick
        // delivers null.
        x5.x5WebView.getWebChromeClient().openFileChooser(value -> received.add(value), "", "");
        shadowOf(x5).receiveResult(shadowOf(x5).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        // FileChooserActivity is built around a web view for the URL in its intent and goes
        // through both chooser calls in the same way.
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/upload"))).setup().get();
        chooser.webView.getWebChromeClient().onShowFileChooser(chooser.webView, value -> received.add(value[0]), null);
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        chooser.webView.getWebChromeClient().openFileChooser(value -> received.add(value), "", "");
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        // The expected order is system pick, x5 pick, x5 cancel as null, chooser-activity pick,
        // then chooser-activity cancel as null.
        List<Object> expected = new ArrayList<>(List.of(picked, picked));
        expected.add(null);
        expected.add(picked);
        expected.add(null);
        assertEquals(expected, received);
        // The x5 path no longer holds its file callback once the results have been delivered.
        assertNull(x5.x5FileCallback);
    }
}
