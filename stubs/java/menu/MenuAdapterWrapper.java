// Stand-in for appcompat's MenuWrapperICS (package menu): shows a support menu to platform
// callbacks as a platform Menu, handing every call on to it.
package menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

public class MenuAdapterWrapper implements Menu {

   public final Context context;
   public final MenuModel menu;

   public MenuAdapterWrapper(Context context, MenuModel menu) {
      this.context = context;
      this.menu = menu;
   }

   public MenuItem add(CharSequence title) { return menu.add(title); }
   public MenuItem add(int titleRes) { return menu.add(titleRes); }
   public MenuItem add(int groupId, int itemId, int order, CharSequence title) { return menu.add(groupId, itemId, order, title); }
   public MenuItem add(int groupId, int itemId, int order, int titleRes) { return menu.add(groupId, itemId, order, titleRes); }
   public SubMenu addSubMenu(CharSequence title) { return menu.addSubMenu(title); }
   public SubMenu addSubMenu(int titleRes) { return menu.addSubMenu(titleRes); }
   public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) { return menu.addSubMenu(groupId, itemId, order, title); }
   public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) { return menu.addSubMenu(groupId, itemId, order, titleRes); }
   public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
      return menu.addIntentOptions(groupId, itemId, order, caller, specifics, intent, flags, outSpecificItems);
   }
   public void removeItem(int id) { menu.removeItem(id); }
   public void removeGroup(int groupId) { menu.removeGroup(groupId); }
   public void clear() { menu.clear(); }
   public void setGroupCheckable(int group, boolean checkable, boolean exclusive) { menu.setGroupCheckable(group, checkable, exclusive); }
   public void setGroupVisible(int group, boolean visible) { menu.setGroupVisible(group, visible); }
   public void setGroupEnabled(int group, boolean enabled) { menu.setGroupEnabled(group, enabled); }
   public boolean hasVisibleItems() { return menu.hasVisibleItems(); }
   public MenuItem findItem(int id) { return menu.findItem(id); }
   public int size() { return menu.size(); }
   public MenuItem getItem(int index) { return menu.getItem(index); }
   public void close() { menu.close(); }
   public boolean performShortcut(int keyCode, KeyEvent event, int flags) { return menu.performShortcut(keyCode, event, flags); }
   public boolean isShortcutKey(int keyCode, KeyEvent event) { return menu.isShortcutKey(keyCode, event); }
   public boolean performIdentifierAction(int id, int flags) { return menu.performIdentifierAction(id, flags); }
   public void setQwertyMode(boolean isQwerty) { menu.setQwertyMode(isQwerty); }
}
