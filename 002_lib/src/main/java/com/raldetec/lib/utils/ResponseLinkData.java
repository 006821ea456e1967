package com.raldetec.lib.utils;

import android.content.Context;

import com.raldetec.lib.infrustuctrue.ILibLinkCallback;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.HashMap;

public class ResponseLinkData {

    public static void response(Context context, String url, HashMap<String, String> headers, DefaultTrackSelector trackSelector, SimpleExoPlayer player, ILibLinkCallback callback) {
        if (callback == null) return;
        if (headers == null) {
            headers = new HashMap<>();
        }
        callback.receivedData(url, headers, trackSelector, player);
    }
}
