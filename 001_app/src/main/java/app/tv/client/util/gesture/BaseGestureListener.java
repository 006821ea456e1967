package app.tv.client.util.gesture;

import android.view.GestureDetector;

/**
 * Base of the player's gesture listeners. It consumes no gesture itself, so every gesture
 * falls through to the views unless a subclass handles it.
 */
public class BaseGestureListener extends GestureDetector.SimpleOnGestureListener {

    public BaseGestureListener() {
        super();
    }
}
