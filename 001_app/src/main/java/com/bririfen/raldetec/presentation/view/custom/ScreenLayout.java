/*
 * Root frame of the player screen that lets a host see input before the children do. Keys go to
 * dispatchKeyEventHandler first and reach the focused child only if the handler returns false or
 * none is set. Each ACTION_DOWN touch first calls showController, and the touch still goes on to
 * the children.
 */
package com.bririfen.raldetec.presentation.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Root layout of the player screen. Key events go to the DispatchKeyEventHandler first; a
 * consumed key stops there. Touches first bring up the controller, then reach the children.
 */
public class ScreenLayout extends FrameLayout {

    public interface DispatchKeyEventHandler {
        boolean onKeyEvent(KeyEvent event);
    }

    public interface DispatchTouchEventHandler {
        void showController();
    }

    public DispatchKeyEventHandler dispatchKeyEventHandler;
    public DispatchTouchEventHandler dispatchTouchEventHandler;

    public ScreenLayout(Context context) {
        super(context);
    }

    public ScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDispatchKeyEventHandler(DispatchKeyEventHandler handler) {
        this.dispatchKeyEventHandler = handler;
    }

    public void setDispatchTouchEventHandler(DispatchTouchEventHandler handler) {
        this.dispatchTouchEventHandler = handler;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The handler gets every key action, down and up alike, so it has to filter by action
        // itself.
        if (dispatchKeyEventHandler != null && dispatchKeyEventHandler.onKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the down event triggers it, so one gesture calls showController once rather than on
        // every move.
        if (dispatchTouchEventHandler != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            dispatchTouchEventHandler.showController();
        }
        return super.dispatchTouchEvent(event);
    }
}
