/*
 * Callback a print job uses to report state changes and progress.
 */
package app.print.core;

public interface JobListener {

    void onStateChanged(int state);

    void onProgress(int progress);

}
