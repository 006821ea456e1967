package com.raldetec.lib.other.tvmob;

import android.content.Context;

import com.raldetec.lib.http.AostvOkHttpClient;
import com.raldetec.lib.infrustuctrue.ILibLinkCallback;
import com.raldetec.lib.utils.PageLinkExtractor;
import com.raldetec.lib.utils.ResponseLinkData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class TvMobLinkLoader {

    /** link is "https://t.c?p=<page>" or "https://tap.c?p=<page>": the page holds the stream link. */
    public static void getStream(Context context, String link, ILibLinkCallback listener) {
        String page = link.substring(link.indexOf("?p=") + 3);
        AostvOkHttpClient.GetRequest(context, page, new ArrayList<>(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.failed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String streamUrl = PageLinkExtractor.ExtractURL(response.body().string());
                    if (streamUrl.isEmpty()) throw new IOException("no link on " + page);
                    ResponseLinkData.response(context, streamUrl, new HashMap<String, String>(), null, null, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.failed(e);
                }
            }
        });
    }
}
