package com.bririfen.raldetec.presentation.view.activity;

import app.ui.click.OneShotClickListener;

/**
 * Retry button listener; OneShotClickListener calls val$activity.onRetry().
 */
public class StartupActivity_ViewBinding$RetryClick extends OneShotClickListener {
    public final StartupActivity val$activity;

    public StartupActivity_ViewBinding$RetryClick(StartupActivity activity) {
        this.val$activity = activity;
    }
}
