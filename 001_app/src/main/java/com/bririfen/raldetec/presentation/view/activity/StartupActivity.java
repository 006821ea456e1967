/*
 * Launcher screen built in code: a code field, Activate and Retry buttons and a message line, all
 * driven by a LoginPresenter that calls back through the LoginView methods here. Activate passes
 * the typed code to presenter.activate, and Retry goes through RetryClickListener. When showResult
 * receives a ChannelList, the answer is stored in MainApplication.appConfig. With the load lock
 * on, the activation step opens at once. Otherwise a Downloader fills the channel table on a
 * background thread, its progress is posted to the presenter's ViewForwarder on the UI thread, and
 * the activation step opens when the download ends.
 */
package com.bririfen.raldetec.presentation.view.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import com.bririfen.raldetec.MainApplication;
import com.bririfen.raldetec.model.io.models.database.AppDatabase;

import app.client.core.download.Downloader;
import app.client.core.login.presenter.errors.LoginErrors;
import app.client.core.model.data.response.ChannelList;
import app.login.presenter.LoginPresenter;
import app.login.view.LoginView;
import app.tv.ui.ActivationStepFragment;

/**
 * Launcher: takes an activation code, downloads the playlists and shows the confirmation step.
 */
public class StartupActivity extends FragmentActivity implements LoginView {
    /**
     * Set at the end of onCreate; the Activate lambda reads this field at click time, so it is
     * assigned before any click can arrive.
     */
    public LoginPresenter presenter;
    public EditText codeView;
    public Button activateButton;
    public Button retryButton;
    public TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        codeView = new EditText(this);
        codeView.setHint("Activation code");
        activateButton = new Button(this);
        activateButton.setText("Activate");
        // The text is read when the button is clicked and passed untrimmed, so an empty field
        // sends an empty string.
        activateButton.setOnClickListener(v -> presenter.activate(codeView.getText().toString()));
        retryButton = new Button(this);
        retryButton.setText("Retry");
        // The listener is given this activity; onRetry below forwards to presenter.retry().
        retryButton.setOnClickListener(new RetryClickListener(this));
        messageView = new TextView(this);
        layout.addView(codeView);
        layout.addView(activateButton);
        layout.addView(retryButton);
        layout.addView(messageView);
        setContentView(layout);
        // Created after setContentView, so the views that the presenter's callbacks write to
        // already exist.
        presenter = new LoginPresenter(this, this, new LoginErrors());
    }

    public void onRetry() {
        presenter.retry();
    }

    @Override
    public void showToast(String message) {
        // The message is also written to the screen, so it stays visible after the toast fades.
        messageView.setText(message);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showLoading() {
        // Disabling Activate while a request runs blocks a second activate call; hideLoading
        // enables it again.
        activateButton.setEnabled(false);
    }

    @Override
    public void hideLoading() {
        activateButton.setEnabled(true);
    }

    @Override
    public void showError(String message) {
        messageView.setText(message);
    }

    @Override
    public void showStatus(String message) {
        messageView.setText(message);
    }

    @Override
    public void showHint(String message) {
        messageView.setText(message);
    }

    @Override
    public void showCode(String code, String message) {
        // Replaces whatever the user typed in the field.
        codeView.setText(code);
        messageView.setText(message);
    }

    /**
     * Stores the answer, downloads its playlist entries off the UI thread, then shows the
     * confirmation step; a failed download leaves its error and Retry showing. With the load
     * lock on, the stored channels stay and nothing is downloaded.
     */
    @Override
    public void showResult(ChannelList response, boolean loadLockEnabled) {
        // Stored before either branch, so the load-lock path still publishes the new answer.
        MainApplication.appConfig = response;
        if (loadLockEnabled) {
            // Opens the step at once and leaves the stored channels untouched.
            GuidedStepSupportFragment.addAsRoot(this, new ActivationStepFragment(), android.R.id.content);
            return;
        }
        // Inner instance bound to this presenter; the downloader's progress reaches the presenter
        // through it.
        final LoginPresenter.ViewForwarder forwarder = presenter.new ViewForwarder();
        // The downloader calls these from the download thread, so each callback is posted to the
        // UI thread before it touches the forwarder.
        final Downloader.ProgressListener listener = new Downloader.ProgressListener() {
            @Override
            public void onStatus(String message) {
                runOnUiThread(() -> forwarder.onStatus(message));
            }

            @Override
            public void onMaxProgress(int progress) {
                runOnUiThread(() -> forwarder.onMaxProgress(progress));
            }

            @Override
            public void onProgress(int progress) {
                runOnUiThread(() -> forwarder.onProgress(progress));
            }
        };
        final Downloader downloader = new Downloader(AppDatabase.getInstance(this).channelDao(), listener);
        // The presenter keeps a reference to the same downloader that runs below.
        presenter.downloader = downloader;
        new Thread(() -> {
            try {
                String[] entries = response.getEntries();
                // A null entry list downloads an empty array instead of throwing.
                downloader.download(entries == null ? new String[0] : entries);
            } catch (Exception e) {
                // String.valueOf turns a null message into the text "null"; the return skips the
                // activation step and leaves the error on screen.
                runOnUiThread(() -> showError(String.valueOf(e.getMessage())));
                return;
            }
            runOnUiThread(() -> {
                // The thread can finish after the user has left, so the fragment is not added to a
                // finishing activity.
                if (!isFinishing()) {
                    GuidedStepSupportFragment.addAsRoot(this, new ActivationStepFragment(), android.R.id.content);
                }
            });
        }).start();
    }
}
