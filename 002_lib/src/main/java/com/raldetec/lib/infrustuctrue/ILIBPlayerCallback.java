package com.raldetec.lib.infrustuctrue;

import com.google.android.exoplayer2.SimpleExoPlayer;

public interface ILIBPlayerCallback {
    void receivedPlayer(SimpleExoPlayer player);

    /** No player: the page request failed or the page held no licence link. */
    void failed(Exception error);
}
