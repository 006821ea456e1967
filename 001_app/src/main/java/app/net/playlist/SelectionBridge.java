package app.net.playlist;

import com.bririfen.raldetec.presentation.view.custom.LeanbackRecyclerView;

import e.a.c_2;
import e.a.j.e.a.b_2;

/**
 * Forwards selected positions to the wrapped emitter.
 */
public final class SelectionBridge implements LeanbackRecyclerView.OnSelectionListener {
    private final c_2 target;

    public SelectionBridge(c_2 target) {
        this.target = target;
    }

    /**
     * target is cast on every call, so it must be a b_2.a_2 or a ClassCastException is thrown.
     */
    @Override
    public final void onSelected(int position) {
        ((b_2.a_2) target).a(position);
    }
}
