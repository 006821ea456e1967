package app.login.presenter;

/**
 * Base interface for a presentable object. Base objects must implement this interface.
 */
public interface Presentable {
}
