// Stand-in for the support library's menu builder (not served here): the callback it tells of mode changes.
package app.menu;

public class MenuModel {
    public MenuCallback callback;
}
