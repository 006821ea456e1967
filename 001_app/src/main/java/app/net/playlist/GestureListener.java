/*
 * Gesture listener whose fling handling is left entirely to BaseGestureListener; the
 * PlayerFragment passed to the constructor is not kept.
 */
package app.net.playlist;

import android.view.MotionEvent;

import app.tv.client.util.gesture.BaseGestureListener;

public class GestureListener extends BaseGestureListener {

    public GestureListener(PlayerFragment fragment) {
        super();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
