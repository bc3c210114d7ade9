// Stand-in for the support library's menu popup helper (not served here): shows at its anchor view.
package app.task;

import android.view.View;

public class PopupHelper {
    public View anchorView;
    private boolean showing;

    public boolean isShowing() {
        return showing;
    }

    public void showPopup(int xOffset, int yOffset, boolean useOffsets, boolean showTitle) {
        showing = anchorView != null;
    }
}
