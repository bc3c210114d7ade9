package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import app.task.DispatchTask;

public final class FileUtils {
    private FileUtils() {
    }

    /** On the main thread: the media scan broadcast and the file-saved dialog. */
    public static void notifyFileSaved(Context context, File file) {
        new Handler(Looper.getMainLooper()).post(new DispatchTask(context, file, 12));
    }
}
