package app.listener;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

import app.task.DispatchTask;

/** The file-saved dialog's buttons: 1 opens the saved file, 0 closes the dialog. */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final DispatchTask task;
    public final int button;

    public DialogButtonListener(DispatchTask task, int button) {
        this.task = task;
        this.button = button;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Any value other than 1 only closes the dialog.
        if (button != 1) {
            return;
        }
        File file = (File) task.target;
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        try {
            ((Context) task.payload).startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app opens this kind of file
        }
    }
}
