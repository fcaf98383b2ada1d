/*
 * Single-method callback through which a caller reports an integer progress value.
 */
package app.callback;

public interface ProgressListener {
    void onProgress(int progress);
}
