/*
 * Runs Indexes.criar on DBHelper's writable database on the worker thread while a non-cancelable
 * dialog covers the screen. doInBackground never throws: it hands any exception back as its
 * result, and onPostExecute then shows either the error alert or the success toast. The activity
 * is held only through a weak reference, so a pending task does not keep a closed screen in
 * memory.
 */
package br.com.fennofen.demander.aplicacao.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.dominio.sqlite.DAO.DBHelper;
import br.com.fennofen.demander.dominio.sqlite.Indexes;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;

import java.lang.ref.WeakReference;

/**
 * "Improve performance": drops and creates again every index of the local database
 * (Indexes.criar) off the UI thread, then tells the user how it went.
 */
public class RecriarIndicesTask extends AsyncTask<Void, Void, Exception> {
    private final WeakReference<Activity> activityWeakReference;
    private ProgressDialog progressDialog;

    public RecriarIndicesTask(Activity activity) {
        this.activityWeakReference = new WeakReference<>(activity);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activityWeakReference.get());
        progressDialog.setTitle(RString.obter(R.string.melhorar_desempenho_do_sistema));
        progressDialog.setMessage(RString.obter(R.string.aguarde_));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        try {
            Indexes.criar(DBHelper.getInstance(activityWeakReference.get()).getWritableDatabase());
            return null;
        } catch (Exception e) {
            // Returning the exception instead of throwing carries it to the UI thread, where the
            // alert can be built.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception erro) {
        Activity activity = activityWeakReference.get();
        // The close comes before the null check so that it is tried even when the activity is
        // already gone.
        Util.fecharProgressDialog(activity, progressDialog);
        if (activity == null)
            return;

        if (erro != null)
            MetodosBaseActivity.ExibeExceptionAlert(activity, erro);
        else
            MetodosBaseActivity.ExibeMensagemToast(activity, RString.obter(R.string.indices_recriados));
    }
}
