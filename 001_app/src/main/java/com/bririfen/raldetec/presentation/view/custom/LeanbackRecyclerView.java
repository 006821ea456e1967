package com.bririfen.raldetec.presentation.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView for D-pad lists: up and down move the selection of a Selectable adapter, scroll to
 * it and report it to the adapter's selection listener; centre and enter click the selected row.
 * At either end the key goes on to the usual focus search, so focus can leave the list.
 */
public class LeanbackRecyclerView extends RecyclerView {

    public interface Selectable {
        void setOnItemClickListener(OnItemClickListener listener);

        void setSelectedPosition(int position);

        int getSelectedPosition();

        void updateSelection(boolean fireListener);

        void setSelectionListener(OnSelectionListener listener);

        void selectNext();

        boolean isLast();

        void selectPrevious();

        boolean isFirst();

        void suppress();

        void resume();
    }

    public interface OnSelectionListener {
        void onSelected(int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public LeanbackRecyclerView(Context context) {
        super(context);
        setFocusable(true);
    }

    public LeanbackRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Adapter adapter = getAdapter();
        if (adapter instanceof Selectable && event.getAction() == KeyEvent.ACTION_DOWN) {
            Selectable selectable = (Selectable) adapter;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (selectable.isLast()) break;
                    selectable.selectNext();
                    moveTo(selectable);
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (selectable.isFirst()) break;
                    selectable.selectPrevious();
                    moveTo(selectable);
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Centre picks the selected row, which need not be the focused one.
                    ViewHolder selected = findViewHolderForAdapterPosition(selectable.getSelectedPosition());
                    if (selected == null) break;
                    selected.itemView.performClick();
                    return true;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void moveTo(Selectable selectable) {
        int position = selectable.getSelectedPosition();
        if (position >= 0) {
            scrollToPosition(position);
        }
        selectable.updateSelection(true);
    }
}
