/*
 * Spinner whose choices are the discount/surcharge options from
 * DescontoAcrescimo.montarOpcoesDisponiveis(), loaded into a MySpinnerAdapterDescontoAcrescimo
 * when the view is built from XML. Callers read the choice as a DescontoAcrescimo and ask it
 * whether it is a discount or a surcharge. They set the choice by enum value, not by position.
 */
package br.com.fennofen.demander.negocio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums.DescontoAcrescimo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MySpinnerDescontoAcrescimo extends Spinner {

    MySpinnerAdapterDescontoAcrescimo adapter;
    /**
     * Holds this spinner once it has been registered by isPrimeiraExecucaoComponente; each
     * instance has its own collection.
     */
    private Collection<AdapterView<?>> AdapterViewCollection = new ArrayList<>();

    public MySpinnerDescontoAcrescimo( Context contexto, AttributeSet attrs) {
        super( contexto, attrs );
        adapter = new MySpinnerAdapterDescontoAcrescimo( DescontoAcrescimo.montarOpcoesDisponiveis(), contexto );
        setAdapter( adapter );
    }

    public DescontoAcrescimo obterSelecionado() {
        return ( DescontoAcrescimo ) getSelectedItem();
    }

    /**
     * Finds the value's position in a newly built option list, so it matches the adapter's
     * positions only while montarOpcoesDisponiveis returns the same order on every call.
     */
    public void selecionar( DescontoAcrescimo descontoAcrescimo ) {
        List<DescontoAcrescimo> lista = DescontoAcrescimo.montarOpcoesDisponiveis();
        int index = lista.indexOf( descontoAcrescimo );
        setSelection( index );
    }

    public String obterDescricaoLabel() {
        return obterSelecionado().obterDescricaoLabel();
    }

    /**
     * Returns true on the first call for this instance and false on every later call, because the
     * first call adds the spinner to the collection.
     */
    public boolean isPrimeiraExecucaoComponente() {
        boolean componenteExiste = AdapterViewCollection.contains( this );
        boolean primeiraExecucao = !componenteExiste;
        if ( componenteExiste == false ) AdapterViewCollection.add( this );
        return primeiraExecucao;
    }

    public boolean isDesconto() {
        return obterSelecionado().isDescontoSelecionado();
    }

    public boolean isAcrescimo() {
        return obterSelecionado().isAcrescimoSelecionado();
    }
}
