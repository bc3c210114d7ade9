// Stand-in for the support library's action menu presenter (not served here): the overflow popup it opens.
package app.task;

import app.menu.MenuModel;

public class OverflowMenuPresenter {
    public MenuModel menu;
    public Object menuView;
    public PopupHelper overflowPopup;
    public Runnable pendingOpen;
}
