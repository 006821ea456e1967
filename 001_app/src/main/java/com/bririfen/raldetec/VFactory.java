package com.bririfen.raldetec;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource.RequestProperties;

import okhttp3.OkHttpClient;

import java.util.HashMap;

public class VFactory {
    public static OkHttpDataSourceFactory okdsf(String uag, HashMap<String,String> headers, OkHttpClient client) {
        OkHttpDataSourceFactory odsf = new OkHttpDataSourceFactory(client,uag);
        RequestProperties rp = odsf.getDefaultRequestProperties();
        rp.set(headers);
        return odsf;
    }
}
