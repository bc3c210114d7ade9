// Stand-in for the support library's alert dialog parameters (not served here): the fields that DispatchTask sets.
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

public final class DialogParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence primaryText;
    public DialogInterface.OnClickListener primaryListener;
    public DialogInterface.OnClickListener secondaryListener;

    public DialogParams(Context context) {
        this.context = context;
    }
}
