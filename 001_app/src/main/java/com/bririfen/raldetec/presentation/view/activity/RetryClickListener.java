/*
 * Click listener for the retry button that extends OneShotClickListener and keeps the
 * StartupActivity it was built with.
 */
package com.bririfen.raldetec.presentation.view.activity;

import app.ui.click.OneShotClickListener;

/**
 * Retry button listener; OneShotClickListener calls activity.onRetry().
 */
public class RetryClickListener extends OneShotClickListener {
    public final StartupActivity activity;

    public RetryClickListener(StartupActivity activity) {
        this.activity = activity;
    }
}
