package com.raldetec.lib.other.bingee;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.raldetec.lib.connector.LibLinkBroker;
import com.raldetec.lib.http.AostvOkHttpClient;
import com.raldetec.lib.infrustuctrue.ILIBPlayerCallback;
import com.raldetec.lib.utils.PageLinkExtractor;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class Utility {

    /**
     * Takes the licence link from the channel's page, sets LibLinkBroker.drmSessionManager to a
     * Widevine manager for it (the player prepares the link with it) and calls back with a player.
     */
    public void loadDrm(Context context, String link, DefaultTrackSelector trackSelector, ILIBPlayerCallback callback) {
        AostvOkHttpClient.GetRequest(context, link, new ArrayList<>(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.failed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    final String licUrl = PageLinkExtractor.ExtractURL(response.body().string());
                    if (licUrl.isEmpty()) throw new IOException("no licence link on " + link);
                    // the player belongs to the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            SimpleExoPlayer player = new SimpleExoPlayer.Builder(context,
                                    new LibLinkBroker().getDrmRenderFactory(context, 0, licUrl, "", new HashMap<String, String>()))
                                    .setTrackSelector(trackSelector)
                                    .build();
                            callback.receivedPlayer(player);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.failed(e);
                }
            }
        });
    }
}
