/*
 * Loads a client's purchase history for one product off the UI thread and reports, on the UI
 * thread, whether any entries were found. The setters fill the parameters, doInBackground passes
 * them unchanged to UcBuscarHistoricoCompras, and onPostExecute sends the result to one of the two
 * listener methods.
 */
package br.com.fennofen.demander.aplicacao.tasks;

import android.os.AsyncTask;

import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.negocio.historico_compras.uc.UcBuscarHistoricoCompras;
import br.com.fennofen.demander.negocio.itempedido.ultimosprecos.CenarioHistoricoCompra;
import br.com.fennofen.framework.util.Data;

import java.util.Date;
import java.util.List;

public class CarregaHistoricoComprasTask  extends AsyncTask<Void, Void, List<CenarioHistoricoCompra>> {

    private Produto produto;
    private Cliente cliente;
    /**
     * Passed as set. If the setter is never called, it stays 0.
     */
    private int linhasDeHistoricoCompras;
    private Date dataEstoqueCliente;
    private OnCarregarHistoricoComprasListener onCarregarHistoricoComprasListener;

    public CarregaHistoricoComprasTask setProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    public CarregaHistoricoComprasTask setCliente(Cliente cliente) {
        this.cliente = cliente;
        return this;
    }

    public CarregaHistoricoComprasTask setOnCarregarHistoricoComprasListener(OnCarregarHistoricoComprasListener onCarregarHistoricoComprasListener) {
        this.onCarregarHistoricoComprasListener = onCarregarHistoricoComprasListener;
        return this;
    }

    /**
     * Passing null falls back to today. If the setter is never called, the field stays null and
     * goes to the use case as null.
     */
    public CarregaHistoricoComprasTask setDataEstoqueCliente(Date dataEstoqueCliente) {
        this.dataEstoqueCliente = dataEstoqueCliente;
        if (dataEstoqueCliente == null) {
            this.dataEstoqueCliente = Data.Hoje();
        }
        return this;
    }

    public CarregaHistoricoComprasTask setLinhasDeHistoricoCompras(int linhasDeHistoricoCompras) {
        this.linhasDeHistoricoCompras = linhasDeHistoricoCompras;
        return this;
    }

    @Override
    protected List<CenarioHistoricoCompra> doInBackground(Void... voids) {
        UcBuscarHistoricoCompras uc = new UcBuscarHistoricoCompras()
                .setCliente(cliente)
                .setProduto(produto)
                .setLinhasDeHistoricoCompras(linhasDeHistoricoCompras)
                .setDataEstoqueCliente(dataEstoqueCliente);
        // Runs on the background thread, so the use case's queries do not block the UI.
        return uc.executar();
    }

    @Override
    protected void onPostExecute(List<CenarioHistoricoCompra> historico) {
        // Relies on executar returning a list, not null. An empty list goes to
        // onHistoricoNaoEncontrado, and the early return keeps onHistoricoEncontrado from also
        // being called. The listener must be set, since neither branch checks it for null.
        if (historico.isEmpty()) {
            onCarregarHistoricoComprasListener.onHistoricoNaoEncontrado();
            return;
        }
        onCarregarHistoricoComprasListener.onHistoricoEncontrado(historico);
    }

    public interface OnCarregarHistoricoComprasListener {
        void onHistoricoEncontrado(List<CenarioHistoricoCompra> lista);
        void onHistoricoNaoEncontrado();
    }
}
