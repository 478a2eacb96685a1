package settingsui;

/**
 * A row of the settings list: its icon, its title and the screen that it opens.
 */
public class SettingsItem {

    /**
     * Icon and title are resource ids, not a drawable or text.
     */
    public final int icon;
    public final int title;
    public final Class<?> activityClass;

    public SettingsItem(int icon, int title, Class<?> activityClass) {
        this.icon = icon;
        this.title = title;
        this.activityClass = activityClass;
    }
}
