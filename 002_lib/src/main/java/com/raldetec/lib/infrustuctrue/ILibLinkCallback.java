package com.raldetec.lib.infrustuctrue;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.HashMap;

public interface ILibLinkCallback {
    void receivedData(String url, HashMap<String, String> headers, DefaultTrackSelector trackSelector, SimpleExoPlayer player);

    /** The link could not be resolved: a request failed or its answer held no link. */
    void failed(Exception error);
}
