package i.a.a.menu;

/**
 * One entry of the HUD grid menu. id is what the host receives when the entry is clicked.
 */
public class GridMenuItem {
    public final int id;
    public final String title;
    public final String description;
    public final int icon;

    public GridMenuItem(int id, String title, String description, int icon) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.icon = icon;
    }
}
