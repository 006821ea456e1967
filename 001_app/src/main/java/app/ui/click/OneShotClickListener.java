package app.ui.click;

import android.view.View;

import com.bririfen.raldetec.presentation.view.activity.RetryClickListener;

public abstract class OneShotClickListener implements View.OnClickListener {
    public static final Runnable resetRunnable = EnableClicksRunnable.INSTANCE;
    public static boolean enabled = true;

    @Override
    public final void onClick(View view) {
        if (enabled) {
            enabled = false;
            view.post(resetRunnable);
            ((RetryClickListener) this).activity.onRetry();
        }
    }
}
