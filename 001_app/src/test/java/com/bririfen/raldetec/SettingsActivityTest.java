/*
 * Robolectric test that opens SettingsActivity and clicks the nested "playback" preference screen
 * in the root fragment's list. It checks that a fragment for that screen was pushed on the back
 * stack under the same name and holds the "load_lock" preference.
 */
package com.bririfen.raldetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Test
    public void clickingTheNestedScreenPutsItOnTheBackStackWithTheLoadLock() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling the main looper runs posted work, so the fragment and its list exist before the
        // lookups.
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = activity.getSupportFragmentManager();
        PreferenceFragmentCompat root = (PreferenceFragmentCompat) fm.findFragmentByTag("settings_fragment");
        assertNotNull(root);
        PreferenceScreen nested = root.findPreference("playback");
        assertNotNull(nested);
        RecyclerView list = root.getListView();
        // The preference adapter maps the preference to its row, so the test can click that row's
        // view.
        int row = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(nested);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click commits its transaction asynchronously; idling and executing pending
        // transactions apply it before the assertions.
        fm.executePendingTransactions();
        assertEquals(1, fm.getBackStackEntryCount());
        assertEquals("playback", fm.getBackStackEntryAt(0).getName());
        Fragment shown = fm.findFragmentById(android.R.id.content);
        assertNotNull(shown);
        assertEquals("playback", shown.getTag());
        assertEquals("playback", ((PreferenceFragmentCompat) shown).getPreferenceScreen().getKey());
        assertNotNull(((PreferenceFragmentCompat) shown).findPreference("load_lock"));
    }
}
