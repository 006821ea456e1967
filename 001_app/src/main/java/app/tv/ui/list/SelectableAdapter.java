/*
 * Base RecyclerView adapter that forwards every Selectable method to one SelectionHelper created
 * with the adapter. Each holder it creates is registered with that helper, so updateSelection can
 * restyle rows. Subclasses implement createHolder instead of onCreateViewHolder. Binding is left
 * to subclasses; SelectionHelper.bindHolder is the method that applies a row's selected state and
 * click handler.
 */
package app.tv.ui.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bririfen.raldetec.presentation.view.custom.LeanbackRecyclerView;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements LeanbackRecyclerView.Selectable {

    /**
     * Created during field initialisation with this adapter, so it exists before any subclass code
     * runs; the helper reads getItemCount from this adapter to clamp positions.
     */
    public final SelectionHelper<VH> selection = new SelectionHelper<>(this);

    /**
     * Final so that every holder is registered with the helper. Subclasses build holders through
     * createHolder (RecyclerView.Adapter.createViewHolder is final).
     */
    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        VH vh = createHolder(parent, viewType);
        // boundHolders holds holders weakly, so holders that RecyclerView discards drop out once
        // they are garbage collected.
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
        // The helper clamps the value to the item range. Row views change only on the next
        // updateSelection call.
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
