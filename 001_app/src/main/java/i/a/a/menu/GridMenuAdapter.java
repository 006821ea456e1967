/*
 * Adapter that turns a list of GridMenuItems into grid cells, each a vertical LinearLayout with an
 * icon above its title. getView either reuses a recycled cell, finding its two children by index,
 * or builds a new one with density-scaled sizes. It then binds the item's icon and title.
 * getItemId returns the item's own id rather than its position.
 */
package i.a.a.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Grid adapter over GridMenuItems. Each cell is an icon above its title, built in code.
 */
public class GridMenuAdapter extends BaseAdapter {

    /**
     * Kept as given, not copied, so changes to the list need notifyDataSetChanged.
     */
    public final List<GridMenuItem> items;
    public final Context context;

    public GridMenuAdapter(List<GridMenuItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GridMenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the item's id, so an AdapterView click listener receives the menu entry's id and
        // not its row.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the stored context when no parent is given.
        Context ctx = parent != null ? parent.getContext() : context;
        LinearLayout cell;
        ImageView icon;
        TextView title;
        // Any LinearLayout passed back is taken to be a cell built below, with the icon at child 0
        // and the title at child 1.
        if (convertView instanceof LinearLayout) {
            cell = (LinearLayout) convertView;
            icon = (ImageView) cell.getChildAt(0);
            title = (TextView) cell.getChildAt(1);
        } else {
            cell = new LinearLayout(ctx);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            // dp to px: at density 2.0, 8 dp padding is 16 px and the 64 dp icon is 128 px.
            int pad = (int) (8 * ctx.getResources().getDisplayMetrics().density);
            cell.setPadding(pad, pad, pad, pad);
            int size = (int) (64 * ctx.getResources().getDisplayMetrics().density);
            icon = new ImageView(ctx);
            cell.addView(icon, new LinearLayout.LayoutParams(size, size));
            title = new TextView(ctx);
            title.setGravity(Gravity.CENTER);
            cell.addView(title, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        GridMenuItem item = items.get(position);
        icon.setImageResource(item.icon);
        title.setText(item.title);
        return cell;
    }
}
