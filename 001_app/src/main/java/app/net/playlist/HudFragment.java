/*
 * Builds a full-screen grid menu overlay with four entries, each carrying a PlaybackActivity menu
 * id. The hosting context must implement OnMenuItemListener; onAttach enforces this and onDetach
 * clears it. onCreateView inflates the layout, fills the item list and wires the click, selection
 * and key listeners, and onActivityCreated then focuses the grid on its first entry. A click
 * passes the item's id to the host, a selection change updates the description text, and the key
 * listener decides which D-pad and back keys the grid consumes.
 */
package app.net.playlist;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bririfen.raldetec.R;
import com.bririfen.raldetec.presentation.view.activity.PlaybackActivity;

import i.a.a.menu.GridMenuAdapter;
import i.a.a.menu.GridMenuItem;
import app.client.core.util.ContextInitializer;

import java.util.ArrayList;
import java.util.List;

public class HudFragment extends Fragment {

    /**
     * Implemented by the host context; it receives the id of the clicked GridMenuItem.
     */
    public static interface OnMenuItemListener {
        public void onMenuItemClicked(int menuItemId);
    }
    public GridMenuAdapter adapter;
    public List<GridMenuItem> items;
    public GridView gridView;
    public TextView descriptionView;
    public OnMenuItemListener listener;
    public HudFragment() {
        // Required empty public constructor
    }

    /**
     * Runs after onCreateView has assigned gridView, so D-pad input starts with focus on the first
     * entry.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(gridView!=null) {
            gridView.requestFocus();
            gridView.setSelection(0);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws a RuntimeException when the host does not implement OnMenuItemListener, so a
        // missing host is reported at attach time rather than on the first click.
        if (context instanceof OnMenuItemListener) {
            listener = (OnMenuItemListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hud, container, false);
        {
            gridView = view.findViewById(R.id.full_screen_menu_grid_view);
            descriptionView = view.findViewById(R.id.selected_item_description);
            gridView.setOnItemClickListener(
                    (parent, clickedView, position, id) -> {
                        // listener is null after onDetach, so clicks arriving after that are
                        // dropped.
                        if (listener == null) {
                            return;
                        }
                        // The item is looked up through the adapter by the clicked position; a
                        // null item is ignored and not forwarded.
                        GridMenuItem item = adapter.getItem(position);
                        if (item == null) {
                            return;
                        }
                        listener.onMenuItemClicked(item.id);

                    });
            gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Indexes items directly, which is the same list the adapter was built from; a
                    // null description is shown as empty text.
                    GridMenuItem item = items.get(i);
                    if (item == null) {
                        return;
                    }
                    descriptionView.setText(item.description == null ? "" : item.description);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // The ids are the values the host receives in onMenuItemClicked, so changing them
            // changes which action runs.
            items = new ArrayList<>();

            items.add(new GridMenuItem(PlaybackActivity.MENU_TV_GUIDE, "TV Guide", "Show the Electronic Program Guide", R.drawable.ic_live_tv));
            items.add(new GridMenuItem(PlaybackActivity.MENU_SEARCH, "Channel Search", "Search through available channels", R.drawable.ic_search));
            items.add(new GridMenuItem(PlaybackActivity.MENU_SETTINGS, "Settings", "Customize the main app settings", R.drawable.ic_settings_e));
            items.add(new GridMenuItem(PlaybackActivity.MENU_EXIT, "Exit", "Exit Application", R.drawable.ic_exit_app));

            // The adapter is created only after items is filled, because it is constructed from
            // that list.
            adapter = new GridMenuAdapter(items, getActivity());
            gridView.setAdapter(adapter);
            // Returning true consumes the key; returning false lets GridView's own key handling
            // and the host see it.
            gridView.setOnKeyListener((v, keyCode, event) -> {

                // Every key is consumed while no adapter is set.
                if (adapter == null) {
                    return true;
                }

                // Keys that ContextInitializer reports as pass-through are left to the host.
                if (ContextInitializer.shouldPassThrough(keyCode) ) {
                    return false;
                }
                switch (keyCode) {
                    // Back, Escape and gamepad B are not consumed, so they reach the host's own
                    // handling.
                    case KeyEvent.KEYCODE_BACK:
                        return false;
                    case KeyEvent.KEYCODE_ESCAPE:
                        return false;
                    case KeyEvent.KEYCODE_BUTTON_B:
                        return false;
                    default:
                        break;
                }


                // Horizontal moves are consumed only at the grid edges
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Example with four items: RIGHT on position 3 returns true and is
                        // consumed. On positions 0 to 2 it returns false, and GridView moves the
                        // selection itself.
                        return gridView.getSelectedItemPosition() == adapter.getCount() - 1;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        return gridView.getSelectedItemPosition() == 0;
                }
                // Any other key that was not passed through above is consumed here.
                return true;
            });
            // Marks the first entry as checked, matching the selection that onActivityCreated
            // sets.
            gridView.setItemChecked(0, true);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the click handler's null check stops later clicks from reaching a detached
        // host.
        this.listener = null;
    }


}
