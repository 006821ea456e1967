package app.ui.click;

/**
 * Posted by OneShotClickListener after a click; lets the next click through again.
 */
public enum EnableClicksRunnable implements Runnable {
    INSTANCE;

    @Override
    public void run() {
        OneShotClickListener.enabled = true;
    }
}
