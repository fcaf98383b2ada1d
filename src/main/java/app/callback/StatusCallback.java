/*
 * Single-method callback that reports an integer status code together with a message string.
 */
package app.callback;

public interface StatusCallback {
    void onStatus(int statusCode, String msg);
}
