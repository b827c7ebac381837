/*
 * A single-method callback through which ClssPrinter's handler passes one status report to the
 * caller.
 */
package printer.discovery;

/**
 * Receives printer status reports.
 */
public interface StatusListener {
	void onStatus(JobStatus jobStatus);
}
