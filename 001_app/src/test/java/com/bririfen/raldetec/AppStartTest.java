/*
 * Robolectric tests that start the app's activities. The launcher test starts a stub HTTP server
 * on a free port and points the raldetec.server system property at it. It then builds
 * StartupActivity and prints its view tree as one bracketed line per text view before checking the
 * result, and the server is stopped in finally. The licences test checks that the licences text
 * mentions ExoPlayer.
 */
package com.bririfen.raldetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririfen.raldetec.presentation.view.activity.StartupActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * The README's start command runs this: the stub server first, then the launcher activity, and
 * prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    static void print(View view, StringBuilder screen) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // An empty text prints the hint instead, so the code field shows as [Activation code];
            // the message view has neither and shows as [].
            screen.append("[").append(text.length() > 0 || hint == null ? text : hint).append("]\n");
        }
        if (view instanceof ViewGroup) {
            // Walks depth first in child order, which matches the order in which StartupActivity
            // adds its views.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), screen);
        }
    }

    @Test
    public void launcherShowsActivationScreen() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        HttpServer server = StubServer.start(0);
        System.setProperty("raldetec.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
            StringBuilder screen = new StringBuilder();
            print(activity.findViewById(android.R.id.content), screen);
            System.out.println("Screen of " + activity.getString(R.string.app_name) + ":\n" + screen);
            assertEquals("[Activation code]\n[Activate]\n[Retry]\n[]\n", screen.toString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void licencesShow() {
        LicensesActivity licenses = Robolectric.buildActivity(LicensesActivity.class).setup().get();
        TextView text = licenses.findViewById(R.id.licensesRes);
        assertTrue(text.getText().toString().contains("ExoPlayer"));
    }
}
