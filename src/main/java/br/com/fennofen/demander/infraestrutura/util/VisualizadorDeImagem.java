/*
 * Opens actVisualizarFoto for a photo file, from either an Activity or a Fragment, optionally for
 * a result. Callers chain the setters, which return this, and then call executar; construirIntent
 * packs the file and flags into the Intent, and executar launches it. When both hosts are set the
 * activity wins, and the fragment is used only when activity is null.
 */
package br.com.fennofen.demander.infraestrutura.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.activities.actVisualizarFoto;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;

import java.io.File;

public class VisualizadorDeImagem {

    private Activity activity;
    private Fragment fragment;

    private File foto;
    /**
     * Both flags default to false, so a viewer that is not configured opens in view mode without
     * editing.
     */
    private boolean podeEditar = false;
    private boolean exibirEditarSalvar = false;

    /**
     * Null launches with startActivity; any value launches with startActivityForResult using that
     * request code.
     */
    private Integer requestCodeForResult;

    public VisualizadorDeImagem setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }
    public VisualizadorDeImagem setFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }
    public VisualizadorDeImagem setFoto(File foto) {
        this.foto = foto;
        return this;
    }
    public VisualizadorDeImagem setPodeEditar(boolean podeEditar) {
        this.podeEditar = podeEditar;
        return this;
    }
    public VisualizadorDeImagem setExibirEditarSalvar(boolean exibirEditarSalvar) {
        this.exibirEditarSalvar = exibirEditarSalvar;
        return this;
    }
    public VisualizadorDeImagem setRequestCodeForResult(Integer requestCodeForResult) {
        this.requestCodeForResult = requestCodeForResult;
        return this;
    }

    /**
     * Any exception from building or launching the Intent is caught and shown as an alert, with
     * activity passed as the context.
     */
    public void executar() {
        try {
            Intent in = construirIntent();

            if (activity != null) {
                if (requestCodeForResult != null) {
                    activity.startActivityForResult(in, requestCodeForResult);
                } else {
                    activity.startActivity(in);
                }
            } else {
                if (requestCodeForResult != null) {
                    fragment.startActivityForResult(in, requestCodeForResult);
                } else {
                    fragment.startActivity(in);
                }
            }
        } catch (Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(activity, e);
        }
    }

    private Intent construirIntent() {
        Intent intent;
        if (activity != null) {
            intent = new Intent(activity, actVisualizarFoto.class);
        } else {
            intent = new Intent(fragment.getActivity(), actVisualizarFoto.class);
        }
        Bundle params = new Bundle();
        // The File is stored as a Serializable under "arquivo".
        params.putSerializable("arquivo", foto);

        intent.putExtras(params);
        // "visualizar" is always the opposite of exibirEditarSalvar; for example,
        // exibirEditarSalvar true sends visualizar false.
        intent.putExtra("visualizar", !exibirEditarSalvar);
        intent.putExtra("podeEditar", podeEditar);
        intent.putExtra("exibirEditarSalvar", exibirEditarSalvar);
        intent.putExtra("titulo", RString.obter(R.string.visualizar_imagem));
        return intent;
    }

}
