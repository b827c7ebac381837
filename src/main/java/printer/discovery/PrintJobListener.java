package printer.discovery;

/**
 * Receives job events; only onJobUpdated must be overridden, onJobStatus is optional.
 */
public abstract class PrintJobListener {
	/**
	 * Called with a status for a job. The default implementation does nothing.
	 */
	public void onJobStatus(PrintJob higherPriorityJob, JobStatus jobStatus) {}
	/**
	 * Called when the print job has been updated.
	 * @param updatedJob The job that has been updated.
	 */
	public abstract void onJobUpdated(PrintJob updatedJob);
}
