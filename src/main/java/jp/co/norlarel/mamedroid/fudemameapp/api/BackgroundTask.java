/*
 * Runs one job on its own single-thread executor and relays its lifecycle to the main looper.
 * onPreExecute and the final onPostExecute or onCancelled are posted to the main looper, while
 * doInBackground runs on the worker thread and publishProgress posts onProgressUpdate.
 * Cancellation is only a flag: subclasses poll it, and it is read again on the main thread to
 * choose the final callback.
 */
package jp.co.norlarel.mamedroid.fudemameapp.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BackgroundTask<Params, Progress, Result> implements Runnable {
	private final Handler handler;
	private boolean cancelled;
	Params[] params;
	Progress[] progress;
	private Result result;

	public BackgroundTask() {
		this.cancelled = false;
		this.handler = new Handler(Looper.getMainLooper());
	}

	public void execute(Params... params){
		this.params = params;
		
		// Each call builds its own executor, and shutdown lets the submitted run finish before the
		// thread is released.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(this);
		executor.shutdown();
	}

	protected abstract void onPreExecute();
	protected abstract Result doInBackground(Params... params);
	protected void onProgressUpdate(Progress... progress){};
	protected void onPostExecute(Result result){};
	protected void onCancelled(){};

	protected final void publishProgress(Progress... progress){
		if(!isCancelled()){
			this.progress = progress;
			
			handler.post(new Runnable() {
				public void run() {
					onProgressUpdate(BackgroundTask.this.progress);
				}
			});
		}
	}

	@Override
	public void run() {
		// onPreExecute is only queued here, so doInBackground can start before it has run.
		handler.post(new Runnable(){

			@Override
			public void run() {
				onPreExecute();
			}
		});
		
		result = doInBackground(params);
		
		handler.post(new Runnable(){

			@Override
			public void run() {
				if(!isCancelled()){
					onPostExecute(result);
				} else {
					onCancelled();
				}
			}
		});
	}

	public void setCancelled(boolean isCancelled){
		this.cancelled = isCancelled;
	}
	
	public boolean isCancelled(){
		return cancelled;
	}

}
