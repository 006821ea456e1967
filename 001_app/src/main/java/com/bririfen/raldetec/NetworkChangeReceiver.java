package com.bririfen.raldetec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raldetec.lib.connector.ValidityTest;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        ValidityTest.TestDataValidity(context);
    }
}
