/*
 * Base for the workers that PrintJob3 hands its work to. Each worker wraps a non-null job and
 * keeps a state and an error code under the object's lock. A worker starts in state 1 with error
 * code 0.
 */
package app.print.job;

import app.print.core.JobListener;

public abstract class JobWorker {
    PrintJob3 job;
    private int state;
    private int errorCode;


    protected JobWorker(PrintJob3 job) {
        this.state = 1;
        this.errorCode = 0;
        if (job == null) {
            throw new IllegalArgumentException("job cannot be null");
        }
        this.job = job;
    }

    public abstract int execute(JobListener jobListener);

    public abstract int getProgress();

    public abstract String getStatusMessage();

    /**
     * Resets the error code to 0 along with the state.
     */
    protected synchronized void setState(int i) {
        this.setStateAndError(i, 0);
    }

    public final synchronized int getState() {
        return this.state;
    }

    public final synchronized int getErrorCode() {
        return this.errorCode;
    }

    /**
     * Sets both values while holding the lock, so getState and getErrorCode never see one value
     * updated without the other.
     */
    protected synchronized void setStateAndError(int i, int i2) {
        this.state = i;
        this.errorCode = i2;
    }
}
