/*
 * Runs doInBackground on a new plain thread, then posts its result to onPostExecute on the
 * activity's UI thread; each execute call starts another thread.
 */
package br.com.fennofen.demander;

import android.app.Activity;

public abstract class MyBackgroundTask<T> {
    protected Activity activity;

    public MyBackgroundTask(Activity activity) {
        this.activity = activity;
    }
    protected abstract T doInBackground();
    protected abstract void onPostExecute(T result);
    private void startBackground() {
        new Thread(() -> {
            T result = doInBackground();
            activity.runOnUiThread(() -> onPostExecute(result));
        }).start();
    }

    public void execute() {
        startBackground();
    }
}
