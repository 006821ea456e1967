package app.client.core.login.presenter.errors;

/**
 * Handed to LoginPresenter by the launcher; the presenter only requires it to be present.
 */
public class LoginErrors {
    public LoginErrors() {
    }
}
