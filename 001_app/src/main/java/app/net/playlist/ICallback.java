/*
 * Single result path used by OHClient, delivering an error code, an error flag and a typed result.
 */
package app.net.playlist;

public interface ICallback {
    <T> void receivedData(int errorCode, boolean isError, T result);
}
