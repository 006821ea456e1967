package com.raldetec.lib.infrustuctrue;

import com.google.android.exoplayer2.SimpleExoPlayer;

public interface ILIBPlayerCallback {
    void receivedPlayer(SimpleExoPlayer player);
}
