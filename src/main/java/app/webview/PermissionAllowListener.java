/*
 * Grants geolocation to the stored origin when clicked; invoke(origin, true, false) allows it
 * without asking the engine to remember the grant. The client argument is not kept.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

/** Grants the page's origin its location. */
public final class PermissionAllowListener implements DialogInterface.OnClickListener {
    public final GeolocationPermissionsCallback callback;
    public final String origin;

    public PermissionAllowListener(WebViewChromeClient client, GeolocationPermissionsCallback callback, String origin) {
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.invoke(origin, true, false);
    }
}
