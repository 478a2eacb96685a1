/*
 * Wraps menu items and submenus for a wrapped menu object. Each support-library item or submenu is
 * mapped to a single wrapper held in a lazily created cache, so repeated lookups return the same
 * wrapper instance. Items that are not support types pass through unchanged.
 */
package menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.internal.view.SupportSubMenu;

public abstract class MenuWrapper<T> extends ObjectWrapper {

    public final Context context;
    /**
     * Created on the first wrap call. Keys are the support items, and values are their wrappers.
     */
    public SimpleArrayMap<SupportMenuItem, MenuItem> menuItemCache;
    public SimpleArrayMap<SupportSubMenu, SubMenu> subMenuCache;

    public MenuWrapper(Context context, T object) {
        super(object); // 保存menu的对象
        this.context = context;
    }

    public final MenuItem wrapMenuItem(MenuItem menuItem) {
        // Only SupportMenuItem instances are wrapped. Any other item, including null, is returned
        // unchanged.
        if (menuItem instanceof SupportMenuItem) {
            SupportMenuItem supportMenuItem = (SupportMenuItem) menuItem;
            if (this.menuItemCache == null) {
                this.menuItemCache = new SimpleArrayMap();
            }

            MenuItem menuItemWrapper = this.menuItemCache.get(supportMenuItem);
            // On a cache miss, a wrapper is created once and stored. Later calls with an equal key
            // return it.
            if (menuItemWrapper == null) {
                menuItemWrapper = new MenuItemWrapperICS(this.context, supportMenuItem);
                this.menuItemCache.put(supportMenuItem, menuItemWrapper);
            }

            return menuItemWrapper;
        } else {
            return menuItem;
        }
    }

    /**
     * Same caching scheme as wrapMenuItem, applied to submenus and producing SubMenuWrapper
     * instances.
     */
    public final SubMenu wrapSubMenu(SubMenu subMenu) {
        if (subMenu instanceof SupportSubMenu) {
            SupportSubMenu sm = (SupportSubMenu) subMenu;
            if (this.subMenuCache == null) {
                this.subMenuCache = new SimpleArrayMap();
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
