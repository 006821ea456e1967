/*
 * Builds its screen in code as a player layer with an overlay layer above it, and routes remote
 * keys, screen clicks and fragment callbacks between them. The channel list and current position
 * are held here: onFragmentReady fills them from the database, and next, previous, number entry
 * and search all set the position before asking PlayerFragment to play. The overlay shows at most
 * one thing, either the HUD fragment or a panel view; showMenu and showPanel both clear the
 * overlay first, and isMenuVisible tests for either. Guide and search panels are built in code and
 * do their loading on worker threads, touching views only through runOnUiThread.
 */
package com.bririfen.raldetec.presentation.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bririfen.raldetec.R;
import com.bririfen.raldetec.SettingsActivity;
import com.bririfen.raldetec.model.internal.epg.XmlTvParser;
import com.bririfen.raldetec.model.io.models.database.AppDatabase;
import com.bririfen.raldetec.presentation.view.custom.LeanbackRecyclerView;
import com.google.android.exoplayer2.Format;

import app.login.presenter.ProgramTimesPresenter;
import app.login.view.StreamInfoSink;
import app.net.playlist.HudFragment;
import app.net.playlist.PlayerFragment;
import app.net.playlist.SearchViewModel;
import app.tv.ui.list.SelectableListAdapter;
import i.a.a.model.io.local.database.entity.ChannelEntity;
import tv.app.core.data.epg.model.entity.EpgProgram;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts PlayerFragment, plays the stored channels and opens HudFragment with the menu key.
 */
public class PlaybackActivity extends FragmentActivity implements PlayerFragment.OnActionListener, HudFragment.OnMenuItemListener {
    /**
     * The ids onMenuItemClicked acts on; any other id does nothing.
     */
    public static final int MENU_TV_GUIDE = 0, MENU_SEARCH = 1, MENU_SETTINGS = 2, MENU_EXIT = 3;

    /**
     * Generated per activity instance so the two containers have ids for fragment transactions and
     * findViewById.
     */
    public final int playerId = View.generateViewId();
    public final int overlayId = View.generateViewId();
    public FrameLayout overlay;
    public PlayerFragment playerFragment;
    public HudFragment hudFragment;
    public View panel;
    /**
     * Starts empty so playAt does nothing until the database load finishes.
     */
    public List<ChannelEntity> channels = new ArrayList<>();
    public int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        FrameLayout player = new FrameLayout(this);
        player.setId(playerId);
        overlay = new FrameLayout(this);
        overlay.setId(overlayId);
        root.addView(player, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added second, so the overlay draws above the player.
        root.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        playerFragment = new PlayerFragment();
        // commitNow attaches the fragment before onCreate returns, rather than on a later pass.
        getSupportFragmentManager().beginTransaction().add(playerId, playerFragment).commitNow();
    }

    /** Loads the stored channels off the UI thread and plays the first one. */
    @Override
    public void onFragmentReady() {
        new Thread(() -> {
            // Room rejects queries on the main thread by default, hence the worker thread.
            List<ChannelEntity> list = AppDatabase.getInstance(this).channelDao().getAll();
            runOnUiThread(() -> {
                // Each ready report replaces the list and restarts from the first channel.
                channels = list;
                position = 0;
                playAt(0);
            });
        }).start();
    }

    public void playAt(int index) {
        // isFinishing stops a load that ends after the activity began closing from starting
        // playback.
        if (channels.isEmpty() || isFinishing()) {
            return;
        }
        // The double modulo wraps both ways: with 10 channels, -1 gives ((-1 % 10) + 10) % 10 = 9
        // and 10 gives 0.
        position = ((index % channels.size()) + channels.size()) % channels.size();
        playerFragment.resolveAndPlay(channels.get(position), true);
    }

    @Override
    public void onNextChannel() {
        playAt(position + 1);
    }

    @Override
    public void onPreviousChannel() {
        playAt(position - 1);
    }

    @Override
    public void onChannelNumberEntered(int channelIndex) {
        // An entered number beyond the list plays nothing; only next and previous wrap.
        if (channelIndex < channels.size()) playAt(channelIndex);
    }

    @Override
    public boolean onFavoriteChanged(ChannelEntity channel, int visibility) {
        if (channel == null) return false;
        // The in-memory entity is toggled at once so the screen reads the new value; the database
        // write follows on its own thread, using the copied id and value.
        channel.favorite = !channel.favorite;
        final long id = channel.id;
        final boolean favorite = channel.favorite;
        new Thread(() -> AppDatabase.getInstance(this).channelDao().setFavorite(id, favorite)).start();
        // Reports the new state, not whether the write succeeded.
        return favorite;
    }

    @Override
    public void onDismissControls() {
    }

    @Override
    public void onScreenClicked() {
        showMenu();
    }

    @Override
    public boolean isMenuVisible() {
        // Either overlay kind counts, so back closes it instead of leaving the activity.
        return hudFragment != null || panel != null;
    }

    @Override
    public void onSaveState(PlayerFragment.PlaybackState playbackState) {
    }

    @Override
    public void onVideoFormatChanged(Format format) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed here; every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (isMenuVisible()) {
            closeOverlay();
        } else {
            super.onBackPressed();
        }
    }

    public void showMenu() {
        // A menu press while the HUD is open does nothing; an open panel is closed to make room
        // for it.
        if (hudFragment == null) {
            closeOverlay();
            hudFragment = new HudFragment();
            getSupportFragmentManager().beginTransaction().add(overlayId, hudFragment).commitNow();
        }
    }

    public void closeOverlay() {
        if (hudFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(hudFragment).commitNow();
            hudFragment = null;
        }
        if (panel != null) {
            overlay.removeView(panel);
            panel = null;
        }
        ((ViewGroup) findViewById(playerId)).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // Focus goes back to the player's screen so remote keys reach it again, undoing the block
        // showPanel sets.
        if (playerFragment.screenLayout != null) playerFragment.screenLayout.requestFocus();
    }

    public void showPanel(View view) {
        // Clears the HUD or an earlier panel first, keeping one overlay at a time.
        closeOverlay();
        panel = view;
        overlay.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The panel takes the remote's keys; the player behind it takes no focus until it closes.
        ((ViewGroup) findViewById(playerId)).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        view.requestFocus();
    }

    @Override
    public void onMenuItemClicked(int menuItemId) {
        switch (menuItemId) {
            case MENU_TV_GUIDE:
                showGuide();
                break;
            case MENU_SEARCH:
                showSearch();
                break;
            case MENU_SETTINGS:
                // The overlay is closed before settings opens, so the HUD is not still showing on
                // return.
                closeOverlay();
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case MENU_EXIT:
                finish();
                break;
        }
    }

    /** Programmes of the saved epg_urls within the ProgramTimesPresenter header's times. */
    public void showGuide() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setFocusable(true);
        layout.setBackgroundColor(0xCC000000);
        final TextView header = new TextView(this);
        final TextView programmes = new TextView(this);
        layout.addView(header);
        layout.addView(programmes);
        // Joins the presenter's header labels with two spaces each into the header view.
        StreamInfoSink sink = (dayLabel, now, plus30, plus60, plus90) ->
                header.setText(dayLabel + "  " + now + "  " + plus30 + "  " + plus60 + "  " + plus90);
        final ProgramTimesPresenter times = new ProgramTimesPresenter(sink, this);
        showPanel(layout);
        // Read on the UI thread before the worker starts.
        final String urls = PreferenceManager.getDefaultSharedPreferences(this).getString("epg_urls", "");
        new Thread(() -> {
            final StringBuilder text = new StringBuilder();
            // Addresses may be split by commas, semicolons or whitespace; ",a b" gives "", "a" and
            // "b", and the empty piece is skipped.
            for (String url : urls == null ? new String[0] : urls.split("[,;\\s]+")) {
                if (url.isEmpty()) {
                    continue;
                }
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream is = connection.getInputStream()) {
                        XmlTvParser.parseProgrammes(is, new XmlTvParser.ChannelListener() {
                        }, (EpgProgram p) -> {
                            // Keeps programmes that overlap the presenter's window, scaling
                            // startTime and endTime by 1000 to compare with a programme's start
                            // and stop; a programme that starts before the window and ends inside
                            // it is kept.
                            if (p.start < times.endTime * 1000L && p.stop > times.startTime * 1000L) {
                                text.append(p.programId).append("  ").append(p.title).append('\n');
                            }
                        });
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    // an address that fails adds no programme
                }
            }
            // The text is set once, after every address was tried.
            runOnUiThread(() -> programmes.setText(text.toString()));
        }).start();
    }

    /** SearchViewModel's paged channels in a LeanbackRecyclerView; picking one plays it. */
    public void showSearch() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xCC000000);
        EditText queryView = new EditText(this);
        LeanbackRecyclerView listView = new LeanbackRecyclerView(this);
        listView.setLayoutManager(new LinearLayoutManager(this));
        final ChannelAdapter adapter = new ChannelAdapter();
        listView.setAdapter(adapter);
        layout.addView(queryView);
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Scoped to the activity, so reopening search gets the same view model.
        final SearchViewModel viewModel = new ViewModelProvider(this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(SearchViewModel.class);
        // Each paged list the view model emits goes to this adapter.
        viewModel.pagedList.observe(this, adapter::submitList);
        adapter.setOnItemClickListener((view, pos) -> {
            // A missing list or entry makes the click do nothing.
            ChannelEntity channel = adapter.getCurrentList() == null ? null : adapter.getCurrentList().get(pos);
            if (channel != null) {
                closeOverlay();
                // Looks the pick up by id in the loaded list so next and previous continue from
                // it; when it isn't there, position stays and the search result itself plays.
                for (int i = 0; i < channels.size(); i++) {
                    if (channels.get(i).id == channel.id) {
                        position = i;
                        // the list's own entry, so its favourite stays in step
                        channel = channels.get(i);
                    }
                }
                playerFragment.resolveAndPlay(channel, true);
            }
        });
        queryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit sends the whole current text as the new query.
                viewModel.setQuery(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets a query up front, since the watcher only fires on edits.
        viewModel.setQuery("");
        showPanel(layout);
    }

    public static class ChannelAdapter extends SelectableListAdapter<ChannelEntity, ChannelAdapter.Holder> {
        public ChannelAdapter() {
            super(new DiffUtil.ItemCallback<ChannelEntity>() {
                @Override
                public boolean areItemsTheSame(ChannelEntity a, ChannelEntity b) {
                    return a.id == b.id;
                }

                @Override
                public boolean areContentsTheSame(ChannelEntity a, ChannelEntity b) {
                    // String.valueOf turns a null name into "null" so the compare can't throw; a
                    // row is redrawn only when its name changes.
                    return a.id == b.id && String.valueOf(a.name).equals(String.valueOf(b.name));
                }
            });
        }

        @Override
        public Holder createHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setFocusable(true);
            view.setBackgroundResource(R.drawable.channel_row);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // An entry not yet loaded shows blank text.
            ChannelEntity channel = getItem(position);
            ((TextView) holder.itemView).setText(channel == null ? "" : channel.number + "  " + channel.name);
            // Hands the holder and position to the adapter's selection after the text is set.
            selection.bindHolder(holder, position);
        }

        public static class Holder extends RecyclerView.ViewHolder {
            public Holder(View itemView) {
                super(itemView);
            }
        }
    }
}
