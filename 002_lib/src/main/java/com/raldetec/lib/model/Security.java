package com.raldetec.lib.model;

import android.content.Context;

import com.raldetec.lib.connector.LibLoginHandler;

public class Security {

    public String getToken(Context context) {
        return new LibLoginHandler().gt(context);
    }
}
