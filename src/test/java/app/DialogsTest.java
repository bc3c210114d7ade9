/*
 * Robolectric tests for the dialogs. Each test starts BrowserController with one engine or both
 * and feeds fake JavaScript results, permission requests or geolocation callbacks to the chrome
 * clients. It then takes the latest dialog, checks the text in its views and clicks a button by
 * view id. Finally it checks that the dialog closed and that the recorded answers or grants match.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.browser.BrowserController;
import app.dialogs.MessageDialog;
import gg60.pegm.R;

public class DialogsTest extends AppTest {
    /**
     * Holds, in order, each confirm or cancel reported by a fake result; cleared at the start of
     * each engine pass.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * The last system JsResult is kept so its shadow can be asked whether it was cancelled.
     */
    private JsResult lastSystemResult;

    /**
     * For X5, returns a fake that records both confirm and cancel. For the system engine, returns
     * a real JsResult whose receiver records "confirm"; a cancel on it is read from the shadow
     * instead.
     */
    private Object jsResult(boolean x5) {
        if (x5) {
            return new com.tencent.smtt.export.external.interfaces.JsResult() {
                public void cancel() { answers.add("cancel"); }
                public void confirm() { answers.add("confirm"); }
            };
        }
        lastSystemResult = new JsResult(result -> answers.add("confirm"));
        return lastSystemResult;
    }

    /**
     * Reads the text of the TextView with the given id inside the dialog.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void alertAndConfirmAnswerThePage() {
        // Runs the same checks on both engines, starting a fresh activity for each pass.
        for (boolean x5 : new boolean[]{true, false}) {
            BrowserController activity = start(x5);
            WebView page = page(activity);
            // Each pass must end with exactly ["confirm", "cancel"], so earlier answers are
            // dropped.
            answers.clear();
            if (x5) {
                activity.x5WebView.getWebChromeClient().onJsAlert(activity.x5WebView, "", "Hello",
                        (com.tencent.smtt.export.external.interfaces.JsResult) jsResult(true));
            } else {
                shadowOf(page).getWebChromeClient().onJsAlert(page, "", "Hello", (JsResult) jsResult(false));
            }
            Dialog alert = ShadowDialog.getLatestDialog();
            // The view r59w holds the title and vrim the message.
            assertEquals(activity.getString(R.string.alert_title), text(alert, R.id.r59w));
            assertEquals("Hello", text(alert, R.id.vrim));
            // p2lq is the button that confirms and zem0 the one that cancels, as the expected
            // answer list shows.
            alert.findViewById(R.id.p2lq).performClick();
            assertFalse(alert.isShowing());

            if (x5) {
                activity.x5WebView.getWebChromeClient().onJsConfirm(activity.x5WebView, "", "Sure?",
                        (com.tencent.smtt.export.external.interfaces.JsResult) jsResult(true));
            } else {
                shadowOf(page).getWebChromeClient().onJsConfirm(page, "", "Sure?", (JsResult) jsResult(false));
            }
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.confirm_title), text(confirm, R.id.r59w));
            assertEquals("Sure?", text(confirm, R.id.vrim));
            confirm.findViewById(R.id.zem0).performClick();
            // Only for the system engine, the cancel is taken from the shadow, so both passes
            // compare against the same list.
            if (!x5 && shadowOf(lastSystemResult).wasCancelled()) {
                answers.add("cancel"); // Robolectric's JsResult records a cancel instead of reporting it
            }
            assertFalse(confirm.isShowing());
            assertEquals(List.of("confirm", "cancel"), answers);
        }
    }

    @Test
    public void cameraAndMicrophoneRequestsAreGranted() {
        // One request for both camera and microphone; each engine must grant exactly this array.
        String[] resources = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        List<String[]> granted = new ArrayList<>();
        // Two activities, one per engine, each with the request passed straight to its chrome
        // client.
        BrowserController system = start(false);
        shadowOf(system.webHost).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("http://localhost/"); }
            public String[] getResources() { return resources; }
            public void grant(String[] r) { granted.add(r); }
            public void deny() { }
        });
        BrowserController x5 = start(true);
        x5.x5WebView.getWebChromeClient().onPermissionRequest(
                new com.tencent.smtt.export.external.interfaces.PermissionRequest() {
                    public Uri getOrigin() { return Uri.parse("http://localhost/"); }
                    public String[] getResources() { return resources; }
                    public void grant(String[] r) { granted.add(r); }
                    public void deny() { }
                });
        // Lets anything posted to the main looper run before the grants are counted.
        idle();
        // Two grants, one per engine, each with the full resource array.
        assertEquals(2, granted.size());
        assertArrayEquals(resources, granted.get(0));
        assertArrayEquals(resources, granted.get(1));
    }

    @Test
    public void geolocationPromptGrantsOnlyOnTheRightButton() {
        BrowserController activity = start(true);
        List<String> grants = new ArrayList<>();
        // First pass clicks zem0, which must not grant; second pass clicks p2lq, which must.
        for (int button : new int[]{R.id.zem0, R.id.p2lq}) {
            activity.x5WebView.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://localhost",
                    (origin, allow, retain) -> grants.add(origin + " " + allow));
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue(text(prompt, R.id.vrim).contains(Uri.parse(activity.x5WebView.getUrl()).getHost()));
            // On the zem0 pass nothing may be granted yet, so showing the prompt alone must not
            // grant.
            assertTrue(grants.isEmpty() || button == R.id.p2lq);
            prompt.findViewById(button).performClick();
            assertFalse(prompt.isShowing());
        }
        // Exactly one grant, with allow true, proves that zem0 added nothing and p2lq allowed the
        // origin.
        assertEquals(List.of("http://localhost true"), grants);
    }

    @Test
    public void messageDialogShowsAPlainMessageWithoutTheHtmlOne() {
        // The message is set before show, and the dialog is built on a started activity.
        MessageDialog dialog = new MessageDialog(start(true));
        dialog.message = "Plain";
        dialog.show();
        assertTrue(dialog.isShowing());
        // A plain message goes into vrim.
        assertEquals("Plain", text(dialog, R.id.vrim));
    }

    @Test
    public void errorDialogShowsTheMessageAndCloses() {
        // With a null context no dialog appears and no exception is expected.
        MessageDialog.showErrorDialog(null, "Broken");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        BrowserController activity = start(true);
        MessageDialog.showErrorDialog(activity, "Broken");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The error dialog uses alert_title as its title, shows the given message, has icon gkvz
        // and labels its positive button with dialog_right_button.
        assertEquals(activity.getString(R.string.alert_title), shadowOf(dialog).getTitle().toString());
        assertEquals("Broken", shadowOf(dialog).getMessage().toString());
        assertEquals(R.drawable.gkvz, shadowOf(dialog).getIconId());
        assertEquals(activity.getString(R.string.dialog_right_button),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any posted work so the dismissal has taken effect before the check.
        idle();
        assertFalse(dialog.isShowing());
    }
}
