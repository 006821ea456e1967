package app.login.view;

/**
 * Base interface for a presenter. Base presenters must implement this interface
 */
public interface Presenter {
}
