package app.client.core.util;

import android.content.Context;
import android.view.KeyEvent;

import java.net.InetSocketAddress;
import java.net.Socket;

public class ContextInitializer {
    public static final String PROBE_HOST = "8.8.8.8";
    public static final int PROBE_PORT = 53;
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
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(PROBE_HOST, PROBE_PORT), PROBE_TIMEOUT_MS);
            return true;
        } catch (Exception ignore) {
            return false;
        }
    }

    /** Volume, mute and power keys are left to the system. */
    public static boolean shouldPassThrough(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_MUTE:
            case KeyEvent.KEYCODE_POWER:
                return true;
            default:
                return false;
        }
    }
}
