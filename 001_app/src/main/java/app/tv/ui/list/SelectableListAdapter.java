/*
 * PagedListAdapter counterpart of SelectableAdapter, for adapters fed by a PagedList and a
 * DiffUtil item callback. It uses the same Selectable forwarding to a SelectionHelper and
 * registers every created holder with that helper.
 */
package app.tv.ui.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;

import com.bririfen.raldetec.presentation.view.custom.LeanbackRecyclerView;

public abstract class SelectableListAdapter<T, VH extends RecyclerView.ViewHolder> extends PagedListAdapter<T, VH>
        implements LeanbackRecyclerView.Selectable {

    public SelectionHelper<VH> selection;
    public boolean initialized = false;

    public SelectableListAdapter(DiffUtil.ItemCallback<T> diffCallback) {
        super(diffCallback);
        // initialized is assigned false after super(diffCallback) returns and before this check,
        // so the branch always runs and selection is set exactly once per instance.
        if (!initialized) {
            initialized = true;
            selection = new SelectionHelper<>(this);
        }
    }

    /**
     * Final so that every holder is registered with the helper. Subclasses build holders through
     * createHolder (RecyclerView.Adapter.createViewHolder is final).
     */
    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        VH vh = createHolder(parent, viewType);
        // Holders are held weakly by the helper, so holders that RecyclerView discards leave the
        // set after garbage collection.
        selection.boundHolders.add(vh);
        return vh;
    }

    public abstract VH createHolder(ViewGroup parent, int viewType);

    @Override
    public void setOnItemClickListener(LeanbackRecyclerView.OnItemClickListener listener) {
        selection.setOnItemClickListener(listener);
    }

    @Override
    public void setSelectedPosition(int position) {
        // When the PagedList has placeholders, getItemCount counts them, so a clamped position can
        // point at a row that is not loaded yet.
        selection.setSelectedPosition(position);
    }

    @Override
    public int getSelectedPosition() {
        return selection.getSelectedPosition();
    }

    @Override
    public void updateSelection(boolean fireListener) {
        selection.updateSelection(fireListener);
    }

    @Override
    public void setSelectionListener(LeanbackRecyclerView.OnSelectionListener selectionListener) {
        selection.setSelectionListener(selectionListener);
    }

    @Override
    public void selectNext() {
        // Moves at most one row and stops at the last item; no view changes until updateSelection
        // is called.
        selection.selectNext();
    }

    @Override
    public boolean isLast() {
        return selection.isLast();
    }

    @Override
    public void selectPrevious() {
        selection.selectPrevious();
    }

    @Override
    public boolean isFirst() {
        return selection.isFirst();
    }

    @Override
    public void suppress() {
        selection.suppress();
    }

    @Override
    public void resume() {
        selection.resume();
    }



}
