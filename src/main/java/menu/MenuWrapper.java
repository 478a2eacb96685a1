package menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import collection.LookupMap;
import support.CompatMenuItem;
import support.CompatSubMenu;

public abstract class MenuWrapper<T> extends ObjectWrapper {

    public final Context context;
    public LookupMap<CompatMenuItem, MenuItem> menuItemCache;
    public LookupMap<CompatSubMenu, SubMenu> subMenuCache;

    public MenuWrapper(Context context, T object) {
        super(object); // 保存menu的对象
        this.context = context;
    }

    public final MenuItem wrapMenuItem(MenuItem menuItem) {
        if (menuItem instanceof CompatMenuItem) {
            CompatMenuItem supportMenuItem = (CompatMenuItem) menuItem;
            if (this.menuItemCache == null) {
                this.menuItemCache = new LookupMap();
            }

            MenuItem menuItemWrapper = this.menuItemCache.get(supportMenuItem);
            if (menuItemWrapper == null) {
                menuItemWrapper = new MenuItemWrapper(this.context, supportMenuItem);
                this.menuItemCache.put(supportMenuItem, menuItemWrapper);
            }

            return menuItemWrapper;
        } else {
            return menuItem;
        }
    }

    public final SubMenu wrapSubMenu(SubMenu subMenu) {
        if (subMenu instanceof CompatSubMenu) {
            CompatSubMenu sm = (CompatSubMenu) subMenu;
            if (this.subMenuCache == null) {
                this.subMenuCache = new LookupMap();
            }

            SubMenu subMenuWrapper = this.subMenuCache.get(sm);
            if (subMenuWrapper == null) {
                subMenuWrapper = new SubMenuWrapper(this.context, sm);
                this.subMenuCache.put(sm, subMenuWrapper);
            }

            return subMenuWrapper;
        } else {
            return subMenu;
        }
    }
}
