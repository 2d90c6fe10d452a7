/*
 * Runs a task's onPreExecute on the calling thread, then doInBackground on one worker thread
 * shared by every task, then onPostExecute on the main thread, with status following these steps.
 * Because the worker is single, a blocked task holds every task queued after it.
 */
package app.core.support;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread, one task after another, and the other steps on the main
 * thread.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
	public enum Status { PENDING, RUNNING, FINISHED }

	private static final Executor SERIAL = Executors.newSingleThreadExecutor();
	private volatile Status status = Status.PENDING;

	public abstract void onPreExecute();

	public abstract Result doInBackground(Params... params);

	public abstract void onPostExecute(Result result);

	public abstract void onProgressUpdate(Progress... values);

	public Status getStatus() {
		return status;
	}

	@SafeVarargs
	public final void execute(Params... params) {
		status = Status.RUNNING;
		onPreExecute();
		Handler main = new Handler(Looper.getMainLooper());
		SERIAL.execute(() -> {
			Result result = doInBackground(params);
			main.post(() -> {
				// FINISHED is set on the main thread just before onPostExecute, so status reads
				// RUNNING while the result is still queued.
				status = Status.FINISHED;
				onPostExecute(result);
			});
		});
	}
}
