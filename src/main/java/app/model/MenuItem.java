package app.model;

/**
 * An item of the main menu; an item with a switchKey shows a switch in the checked state
 */
public final class MenuItem {
    private final Integer id;
    private final String title;
    private final int icon;
    private final String switchKey;
    private final Boolean checked;

    public MenuItem(Integer id, String title, int icon, String switchKey, Boolean checked) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.switchKey = switchKey;
        this.checked = checked;
    }

    public final Integer getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getIcon() {
        return this.icon;
    }

    public final String getSwitchKey() {
        return this.switchKey;
    }

    public final Boolean getChecked() {
        return this.checked;
    }
}
