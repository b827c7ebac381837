/*
 * A background worker that prepares one job for printing. It reads the context through the
 * handler's reference and gives up early on a missing context, a missing source or a cancel. It
 * then clears and refills job.files through PageRenderer and reports back to the handler by
 * message. The cancel flag is checked again after every saved page and at completion. Every
 * failure path goes through fail(), which marks the job finished before sending it to the handler.
 */
package printer.discovery;

import android.content.Context;

import java.io.File;

import app.print.render.PageRenderer;

/**
 * Turns the job's source into the files to send (a JPEG is sent as it is, a PDF is rendered page
 * by page), then hands the job on: message 6 prints it, message 7 ends it as failed.
 */
final class RenderThread extends Thread {
	private final ClssPrinter.PrintHandler handler;
	private final PrintJob job;
	private final int width;
	private final int height;

	RenderThread(ClssPrinter.PrintHandler handler, PrintJob job, int width, int height) {
		this.handler = handler;
		this.job = job;
		this.width = width;
		this.height = height;
	}

	@Override
	public void run() {
		Context context = (Context) handler.contextRef.get();
		if (context == null || job.source == null || job.cancelRequested) {
			// A cancel takes priority over a missing context or source in the state that is
			// reported.
			fail(job.cancelRequested ? PrintJob.JobState.Canceled : PrintJob.JobState.Failed_Rendering);
			return;
		}
		// Cleared so the list holds only the files from this render.
		job.files.clear();
		boolean started = new PageRenderer(context).render(job.source, job.scaling, width, height, job.orientation, new PageRenderer.RenderListener() {
			@Override
			public boolean onPageSaved(File file, int page, int size, boolean fileLeft) {
				job.files.add(file);
				if (fileLeft) {
					// Any page saved with fileLeft set turns collate on for the whole job; nothing
					// here turns it back off.
					job.collate = true;
				}
				// Returning false tells the renderer to stop after this page once a cancel has
				// been requested.
				return !job.cancelRequested;
			}

			@Override
			public void onComplete(boolean success) {
				// Printing goes ahead only if the render succeeded, produced at least one file and
				// was not cancelled; any other outcome ends the job.
				if (success && !job.files.isEmpty() && !job.cancelRequested) {
					handler.sendMessage(handler.obtainMessage(6, job));
				} else {
					fail(job.cancelRequested ? PrintJob.JobState.Canceled : PrintJob.JobState.Failed_Rendering);
				}
			}
		});
		// A render that did not start is reported as a rendering failure.
		if (!started) {
			fail(PrintJob.JobState.Failed_Rendering);
		}
	}

	private void fail(PrintJob.JobState state) {
		job.state = state;
		job.finished = true;
		handler.sendMessage(handler.obtainMessage(7, job));
	}
}
