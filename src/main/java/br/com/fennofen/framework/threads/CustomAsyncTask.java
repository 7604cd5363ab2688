/*
 * Shows a modal progress dialog around an AsyncTask's background work and runs an optional
 * callback when the work ends. onPreExecute creates and shows the dialog on the UI thread.
 * Subclasses can replace its text by publishing String progress values. onPostExecute dismisses it
 * and then runs the Runnable set through aoTerminar. The fluent setters return the task itself, so
 * they can be chained after the constructor and before execute.
 */
package br.com.fennofen.framework.threads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

/**
 * Todos os parametros desta Classe são do AsyncTask
 */
public abstract class CustomAsyncTask extends AsyncTask<Void, String, Void> {

    /**
     * Activity that owns the dialog; it is also checked before dismissal so a destroyed activity
     * is left alone.
     */
    protected Activity contexto;
    protected Runnable aoTerminar;
    protected Handler handler;

    private ProgressDialog loading;

    public CustomAsyncTask(Activity contexto) {

        this.contexto = contexto;
    }

    /**
     * Returns this for chaining; it must be set before the task finishes, because onPostExecute
     * reads it only once.
     */
    public CustomAsyncTask aoTerminar(Runnable aoTerminar) {
        this.aoTerminar = aoTerminar;
        return this;
    }

    public CustomAsyncTask comHandler(Handler handler) {

        this.handler = handler;
        return this;
    }

    /**
     * The dialog is indeterminate and not cancelable, so the user cannot dismiss it while
     * doInBackground runs.
     */
    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        loading = new ProgressDialog(contexto);
        loading.setMessage("Aguarde..");
        loading.setIndeterminate(true);
        loading.setCancelable(false);
        loading.show();
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        super.onPostExecute(aVoid);
        fecharLoading();
        if (aoTerminar != null) {
            aoTerminar.run();
        }

        fecharLoading();
    }

    /**
     * Only the first published string is used, so publishProgress must be given at least one
     * value. The dialog exists by then because onPreExecute always runs first.
     */
    @Override
    protected void onProgressUpdate(String... values) {

        loading.setMessage(values[0]);
    }

    private void fecharLoading() {
        // Dismisses the dialog, also while the activity is finishing, but not once it is destroyed.
        if (loading != null && loading.isShowing() && !contexto.isDestroyed()) {
            loading.dismiss();
        }
    }
}
