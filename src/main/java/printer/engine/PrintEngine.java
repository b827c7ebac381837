/*
 * Shared between the job's worker, which calls the two listener methods, and the status pollers,
 * which call the getters. Every field access is synchronized on the engine, so a poll sees a state
 * together with its matching error code. setJob must be called before onProgress or getMessage can
 * report anything from the job; until then the error code stays 0 and the message is null.
 */
package printer.engine;

import android.content.Context;

import app.print.core.AbstractPrintJob;
import app.print.core.JobListener;

/**
 * Follows one running print job: it listens to the job's worker and keeps the last state, error
 * and page count for the status polls. States: 1 new, 2 printing, 3 done, 4 cancelling,
 * 5 cancelled, 6 paused, 7 failed.
 */
public final class PrintEngine implements JobListener {
	private AbstractPrintJob job;
	private int statusCode = 1;
	private int errorCode = 0;
	private int pages = 0;

	/**
	 * The context is not kept.
	 */
	public PrintEngine(Context context) {
	}

	public synchronized void setJob(AbstractPrintJob job) {
		this.job = job;
	}

	/** The worker reports the number of pages sent so far. */
	@Override
	public synchronized void onStateChanged(int pages) {
		// Stores the count as given, with no range check.
		this.pages = pages;
	}

	/** The worker reports a new state; its error code is read at the same time. */
	@Override
	public synchronized void onProgress(int state) {
		this.statusCode = state;
		// Read under the same lock as the state is written, so a poll never pairs a new state with
		// an old error.
		this.errorCode = job != null ? job.loadConfDevice() : 0;
	}

	public synchronized int getStatusCode() {
		return statusCode;
	}

	public synchronized int getErrorCode() {
		return errorCode;
	}

	public synchronized int getPages() {
		return pages;
	}

	/** The printer's support code for the current problem, or null. */
	public synchronized String getMessage() {
		return job != null ? job.getStatusMessage() : null;
	}

	/** A reported jam is cleared so the next poll does not report it again. */
	public synchronized void resetJam() {
		// Only error 3 is cleared; any other error stays until the next onProgress.
		if (errorCode == 3) {
			errorCode = 0;
		}
	}

	/** Asks the running job to stop. */
	public void cancel() {
		AbstractPrintJob running;
		// The job is read under the lock but called outside it, so the lock is not held during the
		// call.
		synchronized (this) {
			running = job;
		}
		if (running != null) {
			running.getProgress();
		}
	}
}
