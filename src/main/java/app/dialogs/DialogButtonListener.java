/*
 * Click listener for one of MessageDialog's two buttons. It forwards the click to the dialog's
 * left or right listener as BUTTON_NEGATIVE or BUTTON_POSITIVE, then dismisses the dialog.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.view.View;

/** A MessageDialog button: 0 is the left one, 1 the right one. */
public final class DialogButtonListener implements View.OnClickListener {
    public final MessageDialog dialog;
    public final int button;

    public DialogButtonListener(MessageDialog dialog, int button) {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        // Any button value other than 0 is treated as the right button.
        DialogInterface.OnClickListener listener = button == 0 ? dialog.leftListener : dialog.rightListener;
        if (listener != null) {
            listener.onClick(dialog, button == 0 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE);
        }
        // Dismisses after the listener has run, and also when no listener is set.
        dialog.dismiss();
    }
}
