package toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.task.DispatchTask;

public final class ToastUtil {
    private ToastUtil() {
    }

    /** Shows the text as a toast, on the main thread. */
    public static void show(Context context, String text) {
        new Handler(Looper.getMainLooper()).post(new DispatchTask(text, 13, context));
    }
}
