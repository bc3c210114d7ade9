// Stand-in for the support library's activity recreation helper (not served here):
// ActivityThread's stop methods, found by reflection, null where this Android has none.
package app.compat;

import android.os.IBinder;

import java.lang.reflect.Method;

public final class RecreationHelper {
    public static final Method performStopWithReason = find(IBinder.class, boolean.class, String.class);
    public static final Method performStop = find(IBinder.class, boolean.class);

    private RecreationHelper() {
    }

    private static Method find(Class<?>... parameterTypes) {
        try {
            Method method = Class.forName("android.app.ActivityThread").getDeclaredMethod("performStopActivity", parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
