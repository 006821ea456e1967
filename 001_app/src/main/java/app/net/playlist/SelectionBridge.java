package app.net.playlist;

import com.bririfen.raldetec.presentation.view.custom.LeanbackRecyclerView;

import io.reactivex.ObservableEmitter;

/**
 * Forwards selected positions to the wrapped emitter.
 */
public final class SelectionBridge implements LeanbackRecyclerView.OnSelectionListener {
    private final ObservableEmitter<Integer> target;

    public SelectionBridge(ObservableEmitter<Integer> target) {
        this.target = target;
    }

    /**
     * Every selected position is handed to the emitter through onNext.
     */
    @Override
    public final void onSelected(int position) {
        target.onNext(position);
    }
}
