// Stand-in for the support library's alert dialog builder (not served here): builds an android AlertDialog.
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class DialogBuilder {
    public final DialogParams params;

    public DialogBuilder(Context context) {
        params = new DialogParams(context);
    }

    public DialogBuilder setSecondaryListener(DialogInterface.OnClickListener listener) {
        params.secondaryListener = listener;
        return this;
    }

    public Dialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(params.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.primaryText, params.primaryListener);
        if (params.secondaryListener != null) {
            // Shown only with a listener and always labelled cancel, unlike the library, which
            // shows any given button text.
            builder.setNegativeButton(android.R.string.cancel, params.secondaryListener);
        }
        return builder.create();
    }
}
