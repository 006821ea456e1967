/*
 * Overlay for the player with a channel line below a button row (favourite and settings), held in
 * a vertical LinearLayout aligned to the bottom. It has three states: gone, shown with only the
 * channel line, and expanded with the button row too. show and expand post hideRunnable so the
 * view goes back to gone after HIDE_DELAY_MS, and each call restarts that countdown. hide also
 * collapses the button row, so the next show starts unexpanded. setChannel fills the line and sets
 * the favourite state that labels the favourite button, while the host supplies both click
 * listeners.
 */
package com.bririfen.raldetec.presentation.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;

import app.net.playlist.ChannelViewModel;
import i.a.a.model.io.local.database.entity.ChannelEntity;

/**
 * On-screen controls of the player: a channel line and a row with a favourite and a settings
 * button. The view is hidden, shown (channel line only) or expanded (the button row as well);
 * a shown view hides itself again after HIDE_DELAY_MS.
 */
public class PlayerControlView extends LinearLayout {

    /**
     * In milliseconds, as postDelayed expects: 5000 is five seconds.
     */
    public static final long HIDE_DELAY_MS = 5000;

    public ChannelViewModel viewModel;
    public Player player;
    public final TextView channelView;
    public final LinearLayout buttonRow;
    public final Button favoriteButton;
    public final Button settingsButton;
    /**
     * Mirrors the state shown on the favourite button; setFavorite keeps the two in step.
     */
    public boolean favorite;

    /**
     * A single Runnable instance, so removeCallbacks cancels exactly the callback that postDelayed
     * queued.
     */
    private final Runnable hideRunnable = this::hide;

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM);

        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(HORIZONTAL);
        favoriteButton = new Button(context);
        favoriteButton.setText("Favourite");
        favoriteButton.setFocusable(true);
        settingsButton = new Button(context);
        settingsButton.setText("Settings");
        settingsButton.setFocusable(true);
        buttonRow.addView(favoriteButton);
        buttonRow.addView(settingsButton);
        // The row starts gone; only expand makes it visible.
        buttonRow.setVisibility(GONE);

        channelView = new TextView(context);
        channelView.setTextSize(24);

        addView(buttonRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(channelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The whole view starts hidden until show or expand is called.
        setVisibility(GONE);
    }

    public void setViewModel(ChannelViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    /** Shows the view and restarts the auto-hide timer. */
    public void show() {
        setVisibility(VISIBLE);
        // Removing the pending hide first restarts the countdown instead of leaving an earlier
        // hide queued.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_DELAY_MS);
    }

    public void showTemporarily() {
        show();
    }

    public void hide() {
        // Cancelling the timer stops a stray callback after an explicit hide; collapsing the row
        // makes the next show display the channel line alone.
        removeCallbacks(hideRunnable);
        buttonRow.setVisibility(GONE);
        setVisibility(GONE);
    }

    public boolean isHidden() {
        // INVISIBLE counts as hidden as well as GONE.
        return getVisibility() != VISIBLE;
    }

    /** True while the button row is up, when the controls take the keys themselves. */
    public boolean isShowing() {
        return !isHidden() && buttonRow.getVisibility() == VISIBLE;
    }

    public boolean isTopRowFocused() {
        // findFocus returns null unless the focused view is the row or one of its buttons.
        return buttonRow.findFocus() != null;
    }

    public void expand() {
        // The row is made visible before show, so the expanded view also hides after
        // HIDE_DELAY_MS.
        buttonRow.setVisibility(VISIBLE);
        show();
    }

    public void focusFirstItem() {
        // A button inside a gone row cannot take focus, so this only works after expand.
        favoriteButton.requestFocus();
    }

    public void setChannel(ChannelEntity channel) {
        // A null channel blanks the line but leaves the favourite state unchanged.
        if (channel == null) {
            channelView.setText("");
            return;
        }
        // Number 7 and name "News" give "7  News" with two spaces; a null name gives "7  ".
        channelView.setText(channel.number + "  " + (channel.name == null ? "" : channel.name));
        setFavorite(channel.favorite);
    }

    /** Shows the channel line; with expanded the button row comes up too. */
    public void showChannelInfo(boolean expanded) {
        channelView.setVisibility(VISIBLE);
        if (expanded) {
            expand();
        } else {
            show();
        }
    }

    public void setFavoriteToggleListener(View.OnClickListener listener) {
        favoriteButton.setOnClickListener(listener);
    }

    public void setSettingsClickListener(View.OnClickListener listener) {
        settingsButton.setOnClickListener(listener);
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
        // The label names the action, so a favourite channel offers "Unfavourite".
        favoriteButton.setText(favorite ? "Unfavourite" : "Favourite");
    }

    public boolean isFavorite() {
        return favorite;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending hide so it doesn't run against a detached view.
        removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }
}
