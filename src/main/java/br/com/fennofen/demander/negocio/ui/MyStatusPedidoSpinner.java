/*
 * Spinner listing the active order statuses read through StatusDAO, shown by a MyAdapterStatus.
 * CarregaLista both returns the list and keeps it in lista, which setIdStatusSelecionado later
 * scans by position. When mostrarOpcaoDefault is on, position 0 counts as "nothing chosen" and
 * getObjetoSelecionado returns null for it.
 */
package br.com.fennofen.demander.negocio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import br.com.fennofen.demander.dominio.sqlite.DAO.StatusDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Status;

import java.util.List;

public class MyStatusPedidoSpinner extends Spinner {

    List<Status> lista;

    boolean mostrarOpcaoDefault = false;
    String opcaoDefault = "";

    MyAdapterStatus adapter ;

    /**
     * Constructor used for XML inflation; it always turns the default option on, both in the field
     * and in the adapter.
     */
    public MyStatusPedidoSpinner( Context context, AttributeSet attrs) {
        super( context, attrs );
        mostrarOpcaoDefault = true;
        adapter = new MyAdapterStatus( CarregaLista(),context , true );
        setAdapter( adapter );
    }

    public MyStatusPedidoSpinner( Context context, AttributeSet attrs, boolean mostrarOpcaoDefault ) {
        super( context, attrs );
        MyStatusPedidoSpinner.this.mostrarOpcaoDefault = mostrarOpcaoDefault;
        adapter = new MyAdapterStatus( CarregaLista(),context, mostrarOpcaoDefault );
        setAdapter( adapter );
    }

    /**
     * Selects the first position whose status has the given SQLite id; if none matches, the
     * selection is left as it was.
     */
    public void setIdStatusSelecionado( int id ) {
        for ( int i = 0; i < lista.size(); i++ ) {
            if ( lista.get( i ).getSQLLiteId() == id ) {
                setSelection( i );
                break;
            }
        }
    }

    public List<Status> CarregaLista() {
        StatusDAO statusDAO = StatusDAO.getInstance();
        return lista = statusDAO.ListarSomenteAtivos("");
    }

    public Status getObjetoSelecionado() {
        if ( mostrarOpcaoDefault && getSelectedItemPosition() == 0 ) return null;

        else return ( Status ) getSelectedItem();
    }

    /**
     * Only changes how getObjetoSelecionado reads position 0; the adapter built in the constructor
     * is not rebuilt.
     */
    public void setMostrarOpcaoDefault(boolean mostrarOpcaoDefault) {
        this.mostrarOpcaoDefault = mostrarOpcaoDefault;
    }

    public void setOpcaoDefault(String opcaoDefault) {
        this.opcaoDefault = opcaoDefault;
    }
}
