package com.bririfen.raldetec;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource.RequestProperties;

import j.w;

import java.util.HashMap;

public class VFactory {
    public static OkHttpDataSourceFactory okdsf(String uag, HashMap<String,String> headers, w client) {
        OkHttpDataSourceFactory odsf = new OkHttpDataSourceFactory(client,uag);
        RequestProperties rp = odsf.getDefaultRequestProperties();
        rp.set(headers);
        return odsf;
    }
}
