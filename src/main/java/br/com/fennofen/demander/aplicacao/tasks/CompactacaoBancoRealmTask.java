/*
 * Compacts the Realm database on a background thread, with an optional wait dialog. setContext is
 * optional: without it, or if the context has already been collected, no dialog is shown and the
 * compaction still runs.
 */
package br.com.fennofen.demander.aplicacao.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;

import java.lang.ref.WeakReference;

/**
 * Compacts the Realm database off the UI thread (RealmUtils.compactarBanco, which records the
 * attempt and never throws), with a wait dialog unless naoExibirProgress was called.
 */
public class CompactacaoBancoRealmTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Held weakly, so a running task does not keep a finished Activity alive.
     */
    private WeakReference<Context> contextWeakReference;
    private boolean exibirProgress = true;
    private ProgressDialog progressDialog;

    public CompactacaoBancoRealmTask setContext(Context context) {
        this.contextWeakReference = new WeakReference<>(context);
        return this;
    }

    public CompactacaoBancoRealmTask naoExibirProgress() {
        this.exibirProgress = false;
        return this;
    }

    @Override
    protected void onPreExecute() {
        // The context is read once here. Whether a dialog is shown depends on both the flag and
        // the context still existing.
        Context context = contextWeakReference == null ? null : contextWeakReference.get();
        if (exibirProgress && context != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(RString.obter(R.string.compactando_banco_de_dados));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return RealmUtils.compactarBanco();
    }

    @Override
    protected void onPostExecute(Boolean compactou) {
        // progressDialog is non-null only when onPreExecute had a context, so the weak reference
        // exists here. Its get() may still return null by now.
        if (progressDialog != null)
            Util.fecharProgressDialog(contextWeakReference.get(), progressDialog);
    }
}
