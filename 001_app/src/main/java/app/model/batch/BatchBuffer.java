/*
 * Gathers items into a list and, on flush, hands that list to the listener if one is set, then
 * swaps in a new empty list. Because the list is replaced rather than cleared, the listener's
 * reference stays intact; with no listener, the flushed items are dropped.
 */
package app.model.batch;

import java.util.ArrayList;

public class BatchBuffer<E> {
    public Listener<E> listener;

    public final int capacity;

    public ArrayList<E> buffer;

    public BatchBuffer(int capacity) {
        this.capacity = capacity;
        this.buffer = new ArrayList<>(capacity);
    }

    public void flush() {
        if (this.listener != null) {
            this.listener.onFlush(this.buffer);
        }
        this.buffer = new ArrayList<>();
    }

    public interface Listener<E> {
        void onFlush(ArrayList<E> items);
    }
}
