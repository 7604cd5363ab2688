/*
 * Spinner listing the active tax client types from TipoClienteTributarioDAO, built on MySpinner,
 * so selection and emptiness follow MySpinner's defaultOption rule. CarregaLista reloads the list,
 * can narrow it to a set of codes, and keeps the result in lista. setListaCodigosFiltro stores the
 * codes and then rebuilds the adapter from that filtered list. getObjetoSelecionado and
 * getCodigoTipoClienteTribSelecionado return null while MySpinner.isEmpty() is true.
 */
package br.com.fennofen.demander.negocio.ui;

import android.content.Context;
import android.util.AttributeSet;

import br.com.fennofen.demander.dominio.sqlite.DAO.TipoClienteTributarioDAO;
import br.com.fennofen.demander.dominio.sqlite.model.TipoClienteTributario;

import java.util.ArrayList;
import java.util.List;

public class MyTipoClienteTribSpinner extends MySpinner {

    List<TipoClienteTributario> lista;
    private List<String> listaCodigosFiltro;

    boolean mostrarOpcaoDefault = false;



    MyAdapterTipoClienteTributario adapter;

    /**
     * Adds the default option to the adapter and sets defaultOption so that position 0 counts as
     * empty. The mostrarOpcaoDefault field stays false here, so a later setListaCodigosFiltro
     * rebuilds the adapter without the default option unless setMostrarOpcaoDefault(true) is
     * called first.
     */
    public MyTipoClienteTribSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new MyAdapterTipoClienteTributario(CarregaLista(), context,true);
        setAdapter(adapter);
        setDefaultOption(true);
    }

    public void setListaCodigosFiltro( List<String> listaCodigos) {
        listaCodigosFiltro = listaCodigos;
        adapter = new MyAdapterTipoClienteTributario( CarregaLista(),getContext(),mostrarOpcaoDefault );
        setAdapter(adapter);
    }

    /**
     * The scan starts at index 1, so the first entry of lista is never matched; if no code
     * matches, the selection is left as it was.
     */
    public void setCodTipoClienteTributarioSelecionado( String codTipoCliTrib ) {
        for ( int i = 1; i < lista.size(); i++ ) {
            if ( lista.get( i ).getCodigo().equals( codTipoCliTrib ) ) {
                setSelection( i );
                break;
            }
        }
    }

    public MyTipoClienteTribSpinner(Context context, AttributeSet attrs, boolean mostrarNaoSelecione )  {
        super(context, attrs);
        MyTipoClienteTribSpinner.this.mostrarOpcaoDefault = mostrarNaoSelecione;
        setDefaultOption(mostrarNaoSelecione);
        adapter = new MyAdapterTipoClienteTributario(CarregaLista(), context, mostrarOpcaoDefault);
        setAdapter(adapter);
    }

    public List<TipoClienteTributario> CarregaLista() {
        TipoClienteTributarioDAO tCliTribDAO = TipoClienteTributarioDAO.getInstance();
        lista = tCliTribDAO.ListarSomenteAtivos("");

        // A null filter keeps every item, while an empty filter list keeps none. The outer loop
        // keeps the DAO's order, and a code repeated in the filter adds its item once for each
        // repeat.
        if ( listaCodigosFiltro != null ) {
            List<TipoClienteTributario> listaFiltrada = new ArrayList<>();
            for (TipoClienteTributario item : lista) {
                for ( String codigo: listaCodigosFiltro ) {
                    if ( codigo.equals(item.getCodigo()) )
                    listaFiltrada.add( item );
                }
            }
            lista = listaFiltrada;
        }

        return lista;
    }

    public TipoClienteTributario getObjetoSelecionado() {
        return isEmpty() ? null : ( TipoClienteTributario ) getSelectedItem();
    }

    public String getCodigoTipoClienteTribSelecionado() {
        TipoClienteTributario tipoCliTrib = getObjetoSelecionado();
        return tipoCliTrib == null ? null : tipoCliTrib.getCodigo();
    }

    /**
     * Takes effect only the next time setListaCodigosFiltro rebuilds the adapter; defaultOption in
     * MySpinner is not changed.
     */
    public void setMostrarOpcaoDefault(boolean mostrarOpcaoDefault) {
        MyTipoClienteTribSpinner.this.mostrarOpcaoDefault = mostrarOpcaoDefault;
    }
}
