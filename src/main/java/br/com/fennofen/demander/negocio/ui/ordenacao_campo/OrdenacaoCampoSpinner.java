/*
 * Spinner of OrdenacaoCampo sort choices that can remember the last choice in preferences. Callers
 * configure it through chained setters, then call inicializar, which builds the adapter from the
 * list and restores the saved choice by description. obterSelecionado returns the current choice
 * and also saves its description, so the remembered value changes only when the selection is read.
 */
package br.com.fennofen.demander.negocio.ui.ordenacao_campo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.negocio.ui.MySpinner;

import java.util.List;

public class OrdenacaoCampoSpinner extends MySpinner {

    private Context context;
    private List<OrdenacaoCampo> lista;
    private Preferences.Config preferenceFiltroLembrado;

    public OrdenacaoCampoSpinner setContext(Context context) {
        this.context = context;
        return this;
    }

    public OrdenacaoCampoSpinner setListaOrdenacaoCampos(List<OrdenacaoCampo> lista) {
        this.lista = lista;
        return this;
    }

    public OrdenacaoCampoSpinner setPreferenceFiltroLembrado(Preferences.Config preferenceFiltroLembrado) {
        this.preferenceFiltroLembrado = preferenceFiltroLembrado;
        return this;
    }

    public OrdenacaoCampoSpinner(Context context) {
        super(context);
        this.context = context;
    }

    public OrdenacaoCampoSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    /**
     * The list must be set first, because both the adapter and the restore loop read it.
     */
    public void inicializar() {

        OrdenacaoCampoSpinnerAdapter adapter = new OrdenacaoCampoSpinnerAdapter(this.context, android.R.layout.simple_spinner_item, lista);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.setAdapter(adapter);

        if (preferenceFiltroLembrado != null)
        {
            setarOrdenacaoCampoPorDescricao(Preferences.getPreference(preferenceFiltroLembrado, ""));
        } else {
            this.setSelection(0);
        }

        // The installed listener has empty bodies, so selection changes have no effect until
        // obterSelecionado is called.
        this.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }




    public OrdenacaoCampo obterSelecionado()
    {
        OrdenacaoCampo ordenacaoCampo = (OrdenacaoCampo) this.getSelectedItem();
        // The choice is saved here rather than on each selection event, so it is remembered only
        // once the caller reads it.
        if (preferenceFiltroLembrado != null) {
            Preferences.SavePreference(preferenceFiltroLembrado, ordenacaoCampo.getDescricao());
        }
        return ordenacaoCampo;
    }

    public void setarOrdenacaoCampoPorDescricao(String descricao) {
        // Position 0 is selected when no description matches; with duplicate descriptions the last
        // match wins, because the loop does not stop early.
        int posicaoARetonar = 0;
        for (int i = 0; i < lista.size(); i++) {
            OrdenacaoCampo ordenacaoCampo = (OrdenacaoCampo) lista.get(i);
            if (descricao.equals(ordenacaoCampo.getDescricao())) {
                posicaoARetonar=i;
            }
        }
        setSelection(posicaoARetonar);
    }


}
