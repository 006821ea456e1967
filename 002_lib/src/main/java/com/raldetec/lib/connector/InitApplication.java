/*
 * Hands the given context to OA.init; nothing else happens here.
 */
package com.raldetec.lib.connector;

import android.content.Context;

import app.net.playlist.OA;

public class InitApplication {

    public static void init(Context context) {
        OA.init(context);
    }
}
