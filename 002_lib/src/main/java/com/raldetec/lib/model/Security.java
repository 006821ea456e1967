package com.raldetec.lib.model;

import android.content.Context;

import app.net.playlist.OA;

public class Security {

    public String getToken(Context context) {
        return OA.gt(context);
    }
}
