/*
 * Tracks one selected row index for a RecyclerView adapter and shows it on item views through
 * View.setSelected. Adapters register created holders in boundHolders and call bindHolder when
 * binding. updateSelection repaints every registered holder and can also notify the selection
 * listener. suppress and resume hide or restore the highlight without changing selectedPosition.
 * setSelectedPosition, selectNext and selectPrevious change only the index, so callers follow them
 * with updateSelection.
 */
package app.tv.ui.list;

import androidx.recyclerview.widget.RecyclerView;

import com.bririfen.raldetec.presentation.view.custom.LeanbackRecyclerView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class SelectionHelper<VH extends RecyclerView.ViewHolder> implements LeanbackRecyclerView.Selectable {

    public final RecyclerView.Adapter adapter;
    /**
     * Starts at 0. The setters keep it within 0 to getItemCount()-1, except for an empty adapter,
     * where they can store -1.
     */
    public int selectedPosition = 0;
    public boolean suppressed = false;
    public LeanbackRecyclerView.OnItemClickListener clickListener;
    public LeanbackRecyclerView.OnSelectionListener selectionListener;
    /**
     * Backed by a WeakHashMap, so a holder leaves the set once RecyclerView releases it and it is
     * collected; iteration only sees holders still reachable.
     */
    public Set<RecyclerView.ViewHolder> boundHolders = Collections.newSetFromMap(new WeakHashMap<>());

    public SelectionHelper(RecyclerView.Adapter<VH> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void setOnItemClickListener(LeanbackRecyclerView.OnItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void setSelectionListener(LeanbackRecyclerView.OnSelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public void setSelectedPosition(int position) {
        if (position < 0) {
            selectedPosition = 0;
        } else {
            // Example: with 10 items, position 25 becomes 9. With an empty adapter, min(position,
            // -1) stores -1, so isLast is true and no row matches.
            selectedPosition = Math.min(position, adapter.getItemCount() - 1);
        }
    }

    @Override
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void updateSelection(boolean fireListener) {
        // The listener fires before views are repainted and receives the current index, even when
        // it has not changed.
        if (fireListener && selectionListener != null) {
            selectionListener.onSelected(selectedPosition);
        }

        for (RecyclerView.ViewHolder vh : boundHolders) {
            try {
                // getLayoutPosition is the holder's position in the last layout pass. An exception
                // from one holder is swallowed so the remaining holders are still updated.
                final boolean selected = !suppressed && (vh.getLayoutPosition() == selectedPosition);
                vh.itemView.setSelected(selected);
            } catch (Exception ex) {
            }
        }
    }


    @Override
    public void selectNext() {
        // At the last item the index stays the same; with no items it becomes -1.
        selectedPosition = Math.min(selectedPosition + 1, adapter.getItemCount() - 1);
    }

    @Override
    public boolean isLast() {
        // With an empty adapter this compares against -1.
        return this.selectedPosition == (adapter.getItemCount() - 1);
    }

    @Override
    public void selectPrevious() {
        // Never goes below 0.
        selectedPosition = Math.max(selectedPosition - 1, 0);
    }

    @Override
    public boolean isFirst() {
        return this.selectedPosition == 0;
    }

    @Override
    public void suppress() {
        suppressed = true;   // freezes selection visual
        // Repaints with suppressed set, so every row shows as unselected; the listener is not
        // notified.
        updateSelection(false);
    }

    @Override
    public void resume() {
        suppressed = false;
        // Repaints from the unchanged selectedPosition without notifying the listener.
        updateSelection(false);
    }

    /**
     * The click takes the holder's position at click time, since a diffed list update moves
     * holders without binding them again; a holder outside a list keeps this bind's position.
     */
    public void bindHolder(VH holder, final int bindPosition) {
        // Applies the highlight for this bind right away, without waiting for updateSelection.
        final boolean selected = !suppressed && (bindPosition == selectedPosition);
        holder.itemView.setSelected(selected);

        // Each bind replaces the previous listener, so the handler captures this bind's holder and
        // position.
        holder.itemView.setOnClickListener(v -> {
            final int position = holder.getAdapterPosition() == RecyclerView.NO_POSITION ? bindPosition : holder.getAdapterPosition();
            final boolean selectedNow = !suppressed && (position == selectedPosition);
            // Clicking an unselected row selects it and notifies the selection listener before the
            // click listener runs; clicking the selected row only notifies the click listener.
            // While suppressed, every click counts as a new selection and notifies the listener,
            // but rows stay unhighlighted.
            if (!selectedNow) {
                setSelectedPosition(position);
                updateSelection(true);
            }
            if (clickListener != null) {
                clickListener.onItemClick(v, position);
            }
        });

    }
}
