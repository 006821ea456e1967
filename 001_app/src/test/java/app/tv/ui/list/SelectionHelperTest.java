/*
 * Robolectric tests of SelectionHelper over a stub adapter that only reports an item count. One
 * test checks that positions are clamped to the list's range and that moving past either end stays
 * put. The other checks that clicking a bound holder selects its position and fires both the click
 * and the selection listeners.
 */
package app.tv.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectionHelperTest {
    /**
     * Holders wrap bare Views and binding does nothing, so the count alone drives the helper.
     */
    static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count;
        Adapter(int count) { this.count = count; }
        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
        }
        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
        @Override public int getItemCount() { return count; }
    }

    @Test
    public void clampsPosition() {
        SelectionHelper<RecyclerView.ViewHolder> helper = new SelectionHelper<>(new Adapter(5));
        helper.setSelectedPosition(7);
        // With 5 items the last index is 4, so 7 clamps to 4 and -3 clamps to 0.
        assertEquals(4, helper.getSelectedPosition());
        helper.setSelectedPosition(-3);
        assertEquals(0, helper.getSelectedPosition());
        // selectPrevious at 0 and selectNext at 4 leave the position unchanged.
        helper.selectPrevious();
        assertEquals(0, helper.getSelectedPosition());
        helper.setSelectedPosition(4);
        helper.selectNext();
        assertEquals(4, helper.getSelectedPosition());
    }

    @Test
    public void clickOnOtherItemMovesSelectionAndFiresListeners() {
        SelectionHelper<RecyclerView.ViewHolder> helper = new SelectionHelper<>(new Adapter(5));
        List<Integer> selected = new ArrayList<>();
        List<Integer> clicked = new ArrayList<>();
        helper.setSelectionListener(selected::add);
        helper.setOnItemClickListener((v, pos) -> clicked.add(pos));
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(new View(RuntimeEnvironment.getApplication())) { };
        helper.bindHolder(holder, 2);
        // Binding position 2 before anything is selected leaves the view unselected.
        assertFalse(holder.itemView.isSelected());
        holder.itemView.performClick();
        assertEquals(2, helper.getSelectedPosition());
        assertEquals(1, clicked.size());
        assertEquals(2, (int) clicked.get(0));
        // Only membership is checked, so extra selection callbacks would not fail the test.
        assertTrue(selected.contains(2));
    }
}
