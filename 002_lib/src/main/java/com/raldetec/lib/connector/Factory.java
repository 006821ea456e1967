/*
 * Builds an OkHttp data source factory through VFactory.okdsf, substituting an empty header map
 * when headers is null.
 */
package com.raldetec.lib.connector;

import android.content.Context;

import com.bririfen.raldetec.VFactory;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;

import java.util.HashMap;

import okhttp3.OkHttpClient;

public class Factory {

    public OkHttpDataSourceFactory getFactory(Context context, String userAgent, HashMap<String, String> headers, OkHttpClient client) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        return VFactory.okdsf(userAgent, headers, client);
    }
}
