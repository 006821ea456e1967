/*
 * Exercises PlaybackActivity and its PlayerFragment under Robolectric against the stub server that
 * ActivationTest starts. Each test first seeds the Room database with three channels whose HLS
 * links point at the stub, then waits until the player has a current item. Input is sent as real
 * key events through the decor view or the HUD grid, or as HUD menu clicks. Most checks poll the
 * main looper, because loading, filtering and database writes finish asynchronously.
 */
package com.bririfen.raldetec.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririfen.raldetec.SettingsActivity;
import com.bririfen.raldetec.model.io.models.database.AppDatabase;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsManifest;

import app.net.playlist.PlayerFragment;
import app.net.playlist.TrackSelectionDialog;

import i.a.a.model.io.local.database.entity.ChannelEntity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest {
    static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // Starting through ActivationTest sets raldetec.server, and base keeps that address for
        // building channel links.
        ActivationTest.startServer();
        base = System.getProperty("raldetec.server");
    }

    @AfterClass
    public static void stopServer() {
        ActivationTest.stopServer();
    }

    PlaybackActivity start() throws Exception {
        // The database work runs on its own thread and is joined before the activity is built, so
        // the activity reads the freshly seeded channels.
        Thread t = new Thread(() -> {
            List<ChannelEntity> list = new ArrayList<>();
            String[] names = {"Alpha News", "Bravo Sports", "Charlie Movies"};
            for (int i = 0; i < names.length; i++) {
                ChannelEntity c = new ChannelEntity();
                c.name = names[i];
                // Numbers start at 1 and entry indexes at 0, so channel number n sits at list
                // position n-1; number 2 is Bravo Sports at position 1.
                c.number = i + 1;
                c.entryIndex = i;
                c.playlist = 0;
                c.url = base + "/hls/" + i + ".m3u8";
                c.originalUrl = c.url;
                list.add(c);
            }
            AppDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables();
            AppDatabase.getInstance(RuntimeEnvironment.getApplication()).channelDao().insertAll(list);
        });
        t.start();
        t.join();
        PlaybackActivity activity = Robolectric.buildActivity(PlaybackActivity.class).setup().get();
        // Returns only after the player fragment has picked a current item, or after waitFor gives
        // up.
        ActivationTest.waitFor(() -> activity.playerFragment.currentItem != null);
        return activity;
    }

    /**
     * Sends MENU straight to onKeyDown, checks that the HUD opened with its four entries, clicks
     * the given position and runs the resulting main-looper work.
     */
    void openMenuAndClick(PlaybackActivity activity, int item) {
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_MENU,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU));
        assertNotNull(activity.hudFragment);
        assertEquals(4, activity.hudFragment.gridView.getAdapter().getCount());
        activity.hudFragment.gridView.performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsFirstChannelAndGuideAndSettingsWork() throws Exception {
        // commit() writes synchronously, so both guide addresses are in place before the activity
        // starts; the first points at port 1, where nothing answers.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("epg_urls", "http://127.0.0.1:1/guide.xml," + base + "/guide.xml").commit();
        PlaybackActivity activity = start();
        assertNotNull(activity.playerFragment.currentItem);
        assertTrue(activity.channels.size() >= 3);
        assertEquals(0, activity.position);
        assertEquals(activity.channels.get(0).id, activity.playerFragment.currentItem.id);
        SimpleExoPlayer player = activity.playerFragment.player;
        // The HLS manifest arrives asynchronously from the stub; once it is there, the player must
        // have left the idle state.
        ActivationTest.waitFor(() -> player.getCurrentManifest() != null);
        assertTrue(player.getCurrentManifest() instanceof HlsManifest);
        assertNotEquals(Player.STATE_IDLE, player.getPlaybackState());

        openMenuAndClick(activity, PlaybackActivity.MENU_TV_GUIDE);
        // Choosing the guide closes the HUD and focuses a panel whose first child is the day
        // header and whose second child is the programme list.
        assertNull(activity.hudFragment);
        assertTrue(activity.panel.hasFocus());
        TextView header = (TextView) ((LinearLayout) activity.panel).getChildAt(0);
        TextView programmes = (TextView) ((LinearLayout) activity.panel).getChildAt(1);
        assertTrue(header.getText().toString().startsWith("Today, "));
        // Programmes load after the panel appears, so their text is polled until it is non-empty.
        ActivationTest.waitFor(() -> programmes.getText().length() > 0);
        // the failing address adds nothing; tomorrow's programme is outside the header's times
        assertTrue(programmes.getText().toString().contains("stub.two  All Day Two\n"));
        assertFalse(programmes.getText().toString().contains("Tomorrow"));
        // Every line must have the form channel id, two spaces, title, newline.
        assertTrue(programmes.getText().toString().matches("(stub\\.\\w+  [\\w ]+\n)+"));

        openMenuAndClick(activity, PlaybackActivity.MENU_SETTINGS);
        // Settings opens as a new activity, which Robolectric records instead of starting.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        assertNull(activity.hudFragment);
    }

    @Test
    public void searchListsMatchAndExitFinishes() throws Exception {
        PlaybackActivity activity = start();
        openMenuAndClick(activity, PlaybackActivity.MENU_SEARCH);
        assertNotNull(activity.panel);
        LinearLayout layout = (LinearLayout) activity.panel;
        EditText query = (EditText) layout.getChildAt(0);
        RecyclerView list = (RecyclerView) layout.getChildAt(1);
        PlaybackActivity.ChannelAdapter adapter = (PlaybackActivity.ChannelAdapter) list.getAdapter();
        assertTrue(query.hasFocus());
        // With the query field focused, DPAD_RIGHT does not switch channel, so position stays 0.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0, activity.position);
        query.setText("Bravo");
        // The adapter's list is replaced asynchronously after each text change, so every filter
        // result is polled for.
        ActivationTest.waitFor(() -> adapter.getCurrentList() != null && adapter.getCurrentList().size() == 1);
        assertEquals(1, adapter.getCurrentList().size());
        assertEquals("Bravo Sports", adapter.getCurrentList().get(0).name);
        query.setText("");
        ActivationTest.waitFor(() -> adapter.getCurrentList().size() == activity.channels.size());
        assertEquals(activity.channels.size(), adapter.getCurrentList().size());
        // focus on the first row, down moves the selection, centre plays the selected row
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(first.requestFocus());
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(second.isSelected());
        // The selected second row and the first row must be drawn with different background
        // colours.
        assertNotEquals(((ColorDrawable) first.getBackground().getCurrent()).getColor(),
                ((ColorDrawable) second.getBackground().getCurrent()).getColor());
        // Centre plays the selected row and closes the panel; Bravo Sports is at position 1.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(activity.panel);
        assertEquals(1, activity.position);
        assertEquals("Bravo Sports", activity.playerFragment.currentItem.name);

        // a narrower list moves Charlie's row up without binding it again; its click plays Charlie
        openMenuAndClick(activity, PlaybackActivity.MENU_SEARCH);
        EditText query2 = (EditText) ((LinearLayout) activity.panel).getChildAt(0);
        RecyclerView list2 = (RecyclerView) ((LinearLayout) activity.panel).getChildAt(1);
        PlaybackActivity.ChannelAdapter adapter2 = (PlaybackActivity.ChannelAdapter) list2.getAdapter();
        // Row 2 must already be bound before filtering, so that Charlie's existing view holder is
        // the one that moves to position 0.
        ActivationTest.waitFor(() -> list2.findViewHolderForAdapterPosition(2) != null);
        query2.setText("Charlie");
        ActivationTest.waitFor(() -> adapter2.getCurrentList().size() == 1 && list2.findViewHolderForAdapterPosition(0) != null);
        list2.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Charlie Movies", activity.playerFragment.currentItem.name);

        openMenuAndClick(activity, PlaybackActivity.MENU_EXIT);
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends the key through the window's decor view, the way a real key press travels.
     */
    boolean press(PlaybackActivity activity, int keyCode) {
        return press(activity.getWindow().getDecorView(), keyCode);
    }

    @Test
    public void remoteChangesChannelsTakesNumbersKeepsFavouritesOpensTrackSettingsAndReportsLoadErrors() throws Exception {
        PlaybackActivity activity = start();
        PlayerFragment fragment = activity.playerFragment;
        // Right moves from the first to the second channel; the two lefts go back to the first and
        // then wrap around to the last, Charlie Movies.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Bravo Sports", fragment.currentItem.name);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Charlie Movies", fragment.currentItem.name);

        // A digit shows the typed number padded to four places; after 2.5 s of main-looper time,
        // channel number 2, Bravo Sports, is playing.
        press(activity, KeyEvent.KEYCODE_2);
        assertEquals("0002", fragment.channelNumberView.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("Bravo Sports", fragment.currentItem.name);
        // There is no channel 7 among the three, so the entry changes nothing and position stays
        // 1.
        press(activity, KeyEvent.KEYCODE_7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(1, activity.position);
        assertEquals("Bravo Sports", fragment.currentItem.name);

        // The favourite mark follows the channel: it clears when moving to the next channel and
        // returns when coming back. The flag reaches the database asynchronously, hence the wait
        // on stored(id).
        fragment.controlView.favoriteButton.performClick();
        assertTrue(fragment.controlView.isFavorite());
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertFalse(fragment.controlView.isFavorite());
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(fragment.controlView.isFavorite());
        long id = fragment.currentItem.id;
        ActivationTest.waitFor(() -> stored(id).favorite);
        assertTrue(stored(id).favorite);

        // Track groups exist only once the stream is prepared; the settings button must then open
        // a TrackSelectionDialog that has entries.
        ActivationTest.waitFor(() -> fragment.trackGroups != null && fragment.trackGroups.length > 0);
        fragment.controlView.settingsButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof TrackSelectionDialog && !((TrackSelectionDialog) f).entries.isEmpty()));

        // a link that cannot be resolved says so
        TextView message = fragment.playerView.findViewById(com.google.android.exoplayer2.ui.R.id.exo_error_message);
        ChannelEntity unreachable = new ChannelEntity();
        // Port 1 has no listener, so resolving this link fails and the generic playback error
        // appears.
        unreachable.url = "http://127.0.0.1:1/page|tokenUrl=/4";
        fragment.resolveAndPlay(unreachable, false);
        ActivationTest.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("Playback failed", message.getText().toString());

        // a stream that keeps failing shows its message once the 11th error on one load is in,
        // while the player itself is still retrying
        ChannelEntity missing = new ChannelEntity();
        missing.url = base + "/hls/missing.m3u8";
        fragment.resolveAndPlay(missing, false);
        // Allows up to 60 rounds of 500 ms looper time, each with a short real sleep, for the
        // stub's 404 answers to pile up.
        for (int i = 0; i < 60 && message.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        // The message is visible while getPlayerError() is still null.
        assertNull(fragment.player.getPlayerError());
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("This stream is unavailable (http 404 not found)", message.getText().toString());
    }

    @Test
    public void aDetachedPlayerDropsALateNumberAndALateLink() throws Exception {
        PlaybackActivity activity = start();
        PlayerFragment fragment = activity.playerFragment;
        // Starts a number entry, then removes the fragment before the entry's delay has run out.
        press(activity, KeyEvent.KEYCODE_2);
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // what a request still running hands on once the fragment has gone
        fragment.playCurrentThread(fragment.currentItem, true, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(0, activity.position);
    }

    /**
     * Finds the channel by id in a fresh read of the database; returns null when no stored channel
     * has that id.
     */
    static ChannelEntity stored(long id) throws Exception {
        return ActivationTest.storedChannels().stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    /**
     * Sends a down and an up event, runs the main looper and returns whether the down event was
     * consumed.
     */
    boolean press(View view, int keyCode) {
        boolean down = view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
        return down;
    }

    @Test
    public void hudKeysStayInTheRowPassBackAndVolumeAndCentreReportsTheItem() throws Exception {
        PlaybackActivity activity = start();
        // Opens the HUD directly; its grid takes focus and lays out four items with the first one
        // selected.
        activity.showMenu();
        GridView grid = activity.hudFragment.gridView;
        ActivationTest.waitFor(() -> grid.hasFocus() && grid.getChildCount() == 4);
        assertEquals(0, grid.getSelectedItemPosition());
        // At the first item, left and up are consumed so focus stays in the row, while volume and
        // back are not consumed and pass on.
        assertTrue(press(grid, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(press(grid, KeyEvent.KEYCODE_DPAD_UP));
        assertFalse(press(grid, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(press(grid, KeyEvent.KEYCODE_BACK));
        for (int i = 1; i <= 3; i++) {
            press(grid, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals(i, grid.getSelectedItemPosition());
        }
        // Right on the last item is consumed and keeps item 3 selected, whose description is the
        // exit text.
        assertTrue(press(grid, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(3, grid.getSelectedItemPosition());
        assertEquals("Exit Application", activity.hudFragment.descriptionView.getText().toString());

        // Centre acts on the selected item, and Exit finishes the activity.
        press(grid, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.isFinishing());
    }
}
