// Stand-in for the support library's menu builder callback (not served here).
package app.menu;

public interface MenuCallback {
    void onModeChange(MenuModel menu);
}
