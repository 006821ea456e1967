/*
 * Screen callbacks the login presenter drives: toasts and hints, loading state, error text, code
 * prompts, the final ChannelList with its load-lock flag, and closing.
 */
package app.login.view;

import app.client.core.model.data.response.ChannelList;

public interface LoginView {
    void showToast(String message);
    void finish();
    void showLoading();
    void showError(String message);
    void showStatus(String message);
    void showResult(ChannelList response, boolean loadLockEnabled);
    void showHint(String message);
    void showCode(String code, String message);
    void hideLoading();
}
