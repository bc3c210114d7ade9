/*
 * Answers a page's JavaScript dialog for either engine. Each constructor fills exactly one of the
 * two result fields. A click confirms when kind is 1 or 3 and cancels otherwise; which is ignored.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;

/** Answers a page's alert or confirm: kinds 1 and 3 confirm, 0 and 2 cancel. */
public final class JsResultListener implements DialogInterface.OnClickListener {
    /**
     * Exactly one of these two is non-null, depending on which constructor ran.
     */
    private final android.webkit.JsResult systemResult;
    private final JsResult x5Result;
    public final int kind;

    public JsResultListener(android.webkit.JsResult result, int kind) {
        this.systemResult = result;
        this.x5Result = null;
        this.kind = kind;
    }

    public JsResultListener(JsResult result, int kind) {
        this.systemResult = null;
        this.x5Result = result;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every other kind cancels, for example 0, 2 or 5.
        boolean confirm = kind == 1 || kind == 3;
        if (systemResult != null) {
            if (confirm) {
                systemResult.confirm();
            } else {
                systemResult.cancel();
            }
        } else if (confirm) {
            x5Result.confirm();
        } else {
            x5Result.cancel();
        }
    }
}
