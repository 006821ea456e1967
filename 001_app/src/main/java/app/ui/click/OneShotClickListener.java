package app.ui.click;

import android.view.View;

import com.bririfen.raldetec.presentation.view.activity.StartupActivity_ViewBinding$RetryClick;

public abstract class OneShotClickListener implements View.OnClickListener {
    public static final Runnable resetRunnable = EnableClicksRunnable.INSTANCE;
    public static boolean enabled = true;

    @Override
    public final void onClick(View view) {
        if (enabled) {
            enabled = false;
            view.post(resetRunnable);
            ((StartupActivity_ViewBinding$RetryClick) this).val$activity.onRetry();
        }
    }
}
