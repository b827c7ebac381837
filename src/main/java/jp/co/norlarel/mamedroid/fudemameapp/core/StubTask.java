/*
 * Concrete TaskBase subclass whose single execute method never completes normally.
 */
package jp.co.norlarel.mamedroid.fudemameapp.core;

public class StubTask extends TaskBase {
    public void execute() {
        throw null;
    }
}
