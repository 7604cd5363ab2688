/*
 * Spinner listing order-type configurations from ConfigTipoPedidoDAO, shown by a
 * MyAdapterTipoPedido. CarregaLista keeps the loaded list in lista, which
 * setIdTipoPedidoSelecionado scans by position to select by SQLite id. When mostrarOpcaoDefault is
 * on, position 0 means "nothing chosen" and getObjetoSelecionado returns null for it.
 */
package br.com.fennofen.demander.negocio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import br.com.fennofen.demander.dominio.sqlite.DAO.ConfigTipoPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;

import java.util.List;

public class MyTipoPedidoSpinner extends Spinner {

    List<ConfigTipoPedido> lista;

    boolean mostrarOpcaoDefault = false;
    String opcaoDefault = "";

    MyAdapterTipoPedido adapter ;

    /**
     * Constructor used for XML inflation: it turns the default option on and loads with the flag
     * false, so listar receives true.
     */
    public MyTipoPedidoSpinner(Context context, AttributeSet attrs) {
        super( context, attrs );
        this.mostrarOpcaoDefault = true;
        adapter = new MyAdapterTipoPedido( CarregaLista(false),context , true );
        setAdapter( adapter );
    }

    public MyTipoPedidoSpinner(Context context, AttributeSet attrs, boolean mostrarOpcaoDefault, boolean false_sim_true_nao_bool) {
        super( context, attrs );
        this.mostrarOpcaoDefault = mostrarOpcaoDefault;
        adapter = new MyAdapterTipoPedido( CarregaLista(false_sim_true_nao_bool), context, this.mostrarOpcaoDefault );
        setAdapter( adapter );
    }

    public void setIdTipoPedidoSelecionado(int id) {
        for ( int i = 0; i < lista.size(); i++ ) {
            if ( lista.get( i ).getSQLLiteId() == id ) {
                setSelection( i );
                break;
            }
        }
    }

    /**
     * The flag is negated before it reaches listar: passing true calls listar("", false), and
     * passing false calls listar("", true).
     */
    public List<ConfigTipoPedido> CarregaLista( boolean false_sim_true_nao_bool) {
        ConfigTipoPedidoDAO ConfigurarTipoOperacaoDAO = ConfigTipoPedidoDAO.getInstance();
        return lista = ConfigurarTipoOperacaoDAO.listar("", !false_sim_true_nao_bool ).getLista();
    }

    /**
     * With the default option on, position 0 returns null; any other position is cast to
     * ConfigTipoPedido.
     */
    public ConfigTipoPedido getObjetoSelecionado() {
        if ( mostrarOpcaoDefault && getSelectedItemPosition() == 0 ) return null;

        else return ( ConfigTipoPedido ) getSelectedItem();
    }

    /**
     * Only changes how getObjetoSelecionado reads position 0; the adapter built in the constructor
     * keeps its own setting.
     */
    public void setMostrarOpcaoDefault(boolean mostrarOpcaoDefault) {
        this.mostrarOpcaoDefault = mostrarOpcaoDefault;
    }

    public void setOpcaoDefault(String opcaoDefault) {
        this.opcaoDefault = opcaoDefault;
    }
}
