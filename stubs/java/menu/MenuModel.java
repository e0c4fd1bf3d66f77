// Stand-in for appcompat's support menu (package menu): the menu of a support action mode, a
// platform Menu underneath.
package menu;

import android.view.Menu;

public interface MenuModel extends Menu {
}
