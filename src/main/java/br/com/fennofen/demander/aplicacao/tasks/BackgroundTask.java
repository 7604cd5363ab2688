/*
 * Runs doInBackground on a new Thread and posts its result to onPostExecute through the activity's
 * UI thread. executar first calls onPreExecute on the caller's thread, then starts the thread.
 */
package br.com.fennofen.demander.aplicacao.tasks;

import android.app.Activity;
import android.app.ProgressDialog;

public abstract class BackgroundTask {
	private Activity activity;
	private Thread task;
	private ProgressDialog progress;
	public BackgroundTask(Activity activity) {
		this.activity = activity;
	}

	private void startBackground() {
		task = new Thread(() -> {
			Object taskResult = doInBackground();
			activity.runOnUiThread(() -> onPostExecute(taskResult));
		});
		task.start();
	}

	public void executar() {
		onPreExecute();
		startBackground();
	}

	/**
	 * Interrupting only sets the thread's interrupt flag. doInBackground must check that flag to
	 * stop early, and onPostExecute still runs once doInBackground returns.
	 */
	public void cancelar() {
		if(task != null && task.isAlive()){
			task.interrupt();
		}
	}

	public void exibirLoading(String title, String message, boolean isCancelable){
		// Each call creates a new dialog and replaces the reference, so ocultarLoading dismisses
		// only the latest one.
		progress = new ProgressDialog(activity);
		progress.setTitle(title);
		progress.setMessage(message);
		progress.setCancelable(isCancelable);
		progress.show();
	}

	public void ocultarLoading(){
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	public abstract void onPreExecute();

	public abstract Object doInBackground();

	public abstract void onPostExecute(Object result);
}
