package com.bririfen.raldetec.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bririfen.raldetec.SettingsActivity;
import com.bririfen.raldetec.model.io.models.database.AppDatabase;

import i.a.a.model.io.local.database.entity.ChannelEntity;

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
        ActivationTest.startServer();
        base = System.getProperty("raldetec.server");
    }

    @AfterClass
    public static void stopServer() {
        ActivationTest.stopServer();
    }

    PlaybackActivity start() throws Exception {
        Thread t = new Thread(() -> {
            List<ChannelEntity> list = new ArrayList<>();
            String[] names = {"Alpha News", "Bravo Sports", "Charlie Movies"};
            for (int i = 0; i < names.length; i++) {
                ChannelEntity c = new ChannelEntity();
                c.name = names[i];
                c.number = i + 1;
                c.entryIndex = i;
                c.playlist = 1;
                c.url = base + "/hls/" + i + ".m3u8";
                c.originalUrl = c.url;
                list.add(c);
            }
            AppDatabase.getInstance(RuntimeEnvironment.getApplication()).channelDao().deleteByPlaylist(1);
            AppDatabase.getInstance(RuntimeEnvironment.getApplication()).channelDao().insertAll(list);
        });
        t.start();
        t.join();
        PlaybackActivity activity = Robolectric.buildActivity(PlaybackActivity.class).setup().get();
        ActivationTest.waitFor(() -> activity.playerFragment.currentItem != null);
        return activity;
    }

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
        PlaybackActivity activity = start();
        assertNotNull(activity.playerFragment.currentItem);
        assertTrue(activity.channels.size() >= 3);
        assertEquals(0, activity.position);
        assertEquals(activity.channels.get(0).id, activity.playerFragment.currentItem.id);
        assertNotNull(activity.playerFragment.player);

        openMenuAndClick(activity, PlaybackActivity.MENU_TV_GUIDE);
        assertNull(activity.hudFragment);
        assertNotNull(activity.panel);

        openMenuAndClick(activity, PlaybackActivity.MENU_SETTINGS);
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
        query.setText("Bravo");
        ActivationTest.waitFor(() -> adapter.getCurrentList() != null && adapter.getCurrentList().size() == 1);
        assertEquals(1, adapter.getCurrentList().size());
        assertEquals("Bravo Sports", adapter.getCurrentList().get(0).name);
        query.setText("");
        ActivationTest.waitFor(() -> adapter.getCurrentList().size() == activity.channels.size());
        assertEquals(activity.channels.size(), adapter.getCurrentList().size());

        openMenuAndClick(activity, PlaybackActivity.MENU_EXIT);
        assertTrue(activity.isFinishing());
    }

    boolean press(GridView grid, int keyCode) {
        boolean down = grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
        return down;
    }

    @Test
    public void hudKeysStayInTheRowPassBackAndVolumeAndCentreReportsTheItem() throws Exception {
        PlaybackActivity activity = start();
        activity.showMenu();
        GridView grid = activity.hudFragment.gridView;
        ActivationTest.waitFor(() -> grid.hasFocus() && grid.getChildCount() == 4);
        assertEquals(0, grid.getSelectedItemPosition());
        assertTrue(press(grid, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(press(grid, KeyEvent.KEYCODE_DPAD_UP));
        assertFalse(press(grid, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(press(grid, KeyEvent.KEYCODE_BACK));
        for (int i = 1; i <= 3; i++) {
            press(grid, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals(i, grid.getSelectedItemPosition());
        }
        assertTrue(press(grid, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(3, grid.getSelectedItemPosition());
        assertEquals("Exit Application", activity.hudFragment.descriptionView.getText().toString());

        press(grid, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.isFinishing());
    }
}
