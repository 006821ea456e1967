package com.raldetec.lib.connector;

import android.content.Context;

import com.bririfen.raldetec.MainApplication;
import com.raldetec.lib.model.KeyMap;

public class ValidityTest {

    /** The app's signing certificate must be the one in KeyMap; MainApplication.cd() stops the app otherwise. */
    public static void TestDataValidity(Context context) {
        String sha1 = MainApplication.getData(context, "SHA1");
        if (!KeyMap.sha1.equals(sha1)) {
            MainApplication.cd();
        }
    }
}
