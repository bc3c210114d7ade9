// Stand-in for the support library's action menu presenter (not served here): the overflow popup it opens.
package app.task;

import android.view.View;

import app.menu.MenuModel;

public class OverflowMenuPresenter {
    public MenuModel menu;
    public View menuView;
    public PopupHelper overflowPopup;
    public Runnable pendingOpen;
}
