/*
 * Runs one print job on its own thread. It checks that the handler's context and engine are still
 * there, builds the protocol job from the job's files and settings, and starts it on the engine.
 * It then polls the engine every 200 ms to track sheets and progress. Message 1 hands the handler
 * a status listener and message 2 ends that polling. finish always records the final state before
 * posting message 7.
 */
package printer.discovery;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.print.core.AbstractPrintJob;
import app.print.core.DocumentSource;
import app.print.core.JobFactoryRegistry;
import app.print.core.JobRequest;
import app.printer.net.PrinterCapabilities;
import app.printer.settings.PrintSettingsValues;
import printer.engine.PrintEngine;

/**
 * Creates the protocol job for the rendered files, runs it and follows it through the engine:
 * pages sent are reported to the listener, status is polled while it runs (messages 1 and 2), and
 * the outcome ends the job (message 7).
 */
final class PrintThread extends Thread {
	private static final long POLL_MILLIS = 200;
	private static final long STOP_MILLIS = 10000;

	private final ClssPrinter.PrintHandler handler;
	private final PrintJobListener listener;
	private final PrintJob job;
	private final PrintSettingsValues settings;
	private final PrinterCapabilities capabilities;

	PrintThread(ClssPrinter.PrintHandler handler, PrintJobListener listener, PrintJob job, PrintSettingsValues settings, PrinterCapabilities capabilities) {
		this.handler = handler;
		this.listener = listener;
		this.job = job;
		this.settings = settings;
		this.capabilities = capabilities;
	}

	@Override
	public void run() {
		Context context = (Context) handler.contextRef.get();
		PrintEngine engine = (PrintEngine) handler.engineRef.get();
		// A missing context or engine, or a cancel before any work, ends the job at once; cancel
		// takes precedence over failure.
		if (context == null || engine == null || job.cancelRequested) {
			finish(job.cancelRequested ? PrintJob.JobState.Canceled : PrintJob.JobState.Failed);
			return;
		}

		List<DocumentSource> sources = new ArrayList<>();
		for (File file : job.files) {
			sources.add(new DocumentSource(Uri.fromFile(file)));
		}
		AbstractPrintJob printJob;
		try {
			// A factory that rejects the request with IllegalArgumentException is treated like one
			// that returns null: the configuration cannot be printed.
			printJob = new JobFactoryRegistry(context).createJob(capabilities, settings, new JobRequest(sources));
		} catch (IllegalArgumentException e) {
			printJob = null;
		}
		if (printJob == null) {
			finish(PrintJob.JobState.Failed_InvalidConfig);
			return;
		}
		engine.setJob(printJob);
		// job.engine is set before the cancel check below, so a cancel arriving now either sees
		// this engine or leaves the flag for that check.
		job.engine = engine;

		handler.sendMessage(handler.obtainMessage(1, new StatusListener() {
			@Override
			public void onStatus(JobStatus jobStatus) {
				if (listener != null) {
					listener.onJobStatus(job, jobStatus);
				}
			}
		}));

		// Any non-zero start result counts as failure. Message 2 still goes out to end the status
		// polling that message 1 began.
		if (job.cancelRequested || printJob.start(engine) != 0) {
			handler.sendEmptyMessage(2);
			finish(job.cancelRequested ? PrintJob.JobState.Canceled : PrintJob.JobState.Failed);
			return;
		}

		// A failure (state 7) is kept and the worker is asked to stop, so it has let go of the
		// printer (state 5) before the job ends; a worker that does not wind down within
		// STOP_MILLIS is left behind.
		int failedError = -1;
		long stopDeadline = 0;
		int status = engine.getStatusCode();
		// Status 3 ends the loop as success and 5 as a stopped worker. Other codes keep it
		// polling, and an interrupt also leaves the loop.
		while (status != 3 && status != 5) {
			if (status == 7 && failedError < 0) {
				failedError = engine.getErrorCode();
				stopDeadline = System.currentTimeMillis() + STOP_MILLIS;
				engine.cancel();
			}
			if (failedError >= 0 && System.currentTimeMillis() > stopDeadline) {
				break;
			}
			try {
				Thread.sleep(POLL_MILLIS);
			} catch (InterruptedException e) {
				break;
			}
			// the sheet in progress is the next one after those sent, up to the last
			int pages = engine.getPages();
			// Example: 2 files with settings.enabled 3 give a total of 6. With 2 pages sent, the
			// sheet is 2 and progress is 0.1+0.9*2/6=0.4. With 6 sent, the sheet is capped at 5
			// and progress is 1.0. An enabled value of 0 counts as 1.
			int total = job.files.size() * Math.max(settings.enabled, 1);
			int sheet = Math.min(pages, total - 1);
			if (sheet != job.currentPage) {
				job.currentPage = sheet;
				job.progress = Math.min(1.0F, 0.1F + 0.9F * pages / total);
				if (listener != null) {
					listener.onJobUpdated(job);
				}
			}
			status = engine.getStatusCode();
		}
		handler.sendEmptyMessage(2);

		// The error kept when status 7 first appeared decides the state, even if the stop deadline
		// ran out. Codes 6, 5 and 3 have their own states, and any other code gives Failed.
		if (failedError >= 0) {
			switch (failedError) {
				case 6:
					finish(PrintJob.JobState.Failed_Connection);
					break;
				case 5:
					finish(PrintJob.JobState.Failed_InvalidConfig);
					break;
				case 3:
					finish(PrintJob.JobState.Failed_PaperJam);
					break;
				default:
					finish(PrintJob.JobState.Failed);
					break;
			}
		} else if (status == 3) {
			finish(PrintJob.JobState.Succeeded);
		} else {
			// A worker that stopped (5) without a recorded failure, or an interrupted wait, is
			// reported as canceled.
			finish(PrintJob.JobState.Canceled);
		}
	}

	/**
	 * The state is written before finished, and both are written before message 7, so whoever
	 * reads finished or handles the message sees the final state.
	 */
	private void finish(PrintJob.JobState state) {
		job.state = state;
		job.finished = true;
		handler.sendMessage(handler.obtainMessage(7, job));
	}
}
