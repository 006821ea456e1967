package com.raldetec.lib.infrustuctrue;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.HashMap;

public interface ILibLinkCallback {
    void receivedData(String url, HashMap<String, String> headers, DefaultTrackSelector trackSelector, SimpleExoPlayer player);
}
