package app.client.core.util;

import android.content.Context;
import android.view.KeyEvent;

import java.net.HttpURLConnection;
import java.net.URL;

public class ContextInitializer {
    /** The address probed for internet access comes from this setting; unset, nothing is probed. */
    public static final String PROBE_PROPERTY = "raldetec.probe";
    public static final int PROBE_TIMEOUT_MS = 1500;

    public static Context appContext;

    public static void initialize(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * True when the internet answers. LoginPresenter.handleError calls this after a failed
     * login on a connected device, so true means the login server is the one that is down.
     */
    public static Boolean isInternetReachable(Context context) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty(PROBE_PROPERTY, "")).openConnection();
            conn.setConnectTimeout(PROBE_TIMEOUT_MS);
            conn.setReadTimeout(PROBE_TIMEOUT_MS);
            conn.getResponseCode();
            return true;
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Volume, mute and power keys are left to the system; centre and Enter to the HUD grid,
     * which clicks its selected item.
     */
    public static boolean shouldPassThrough(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_MUTE:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return true;
            default:
                return false;
        }
    }
}
