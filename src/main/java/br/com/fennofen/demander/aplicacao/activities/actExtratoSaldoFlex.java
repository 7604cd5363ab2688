/*
 * Shows the flex statement for one seller. Pesquisar runs synchronously from onCreate and makes
 * two DAO calls with the same seller: one fills six totals and the other fills the list of orders
 * with pending flex. Each total goes through preencherValor. Each order row shows its number,
 * date, client and pending credit and debit. The close button finishes the activity.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.MyListActivity;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ResumoFlexItemPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.ResumoFlexItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.util.Data;

import java.util.List;

/**
 * The seller's flex statement: the credit, debit and balance the orders moved, with the part still
 * pending (not billed nor cancelled), and the orders that still have flex pending, the latest first.
 */
public class actExtratoSaldoFlex extends MyListActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.extrato_saldo_flex);
            inflarCabecalho();
            MapearCampos();
            findViewById(R.id.btnFechar).setOnClickListener(this);
            Pesquisar();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    @Override
    protected void Pesquisar() {
        // The seller is fetched once, so the totals and the order list come from the same seller.
        Vendedor vendedor = Util.obterVendedorParaFiltros();
        ResumoFlexItemPedido resumo = ResumoFlexItemPedidoDAO.getInstance().GetDadosResumoFlexForExtratoSaldo(vendedor);
        preencherValor(R.id.tvExtratoCredito, resumo.getCredito());
        preencherValor(R.id.tvExtratoCreditoPendente, resumo.getCreditoPendente());
        preencherValor(R.id.tvExtratoDebito, resumo.getDebito());
        preencherValor(R.id.tvExtratoDebitoPendente, resumo.getDebitoPendente());
        preencherValor(R.id.tvExtratoSaldo, resumo.getSaldoTotal());
        preencherValor(R.id.tvExtratoSaldoPendente, resumo.getSaldoPendente());

        // "DESC" is passed as the ordering of the pending-flex orders.
        setListAdapter(new PedidoFlexPendenteAdapter(this, PedidoDAO.getInstance().ListarPedidosComFlexPendente(vendedor, "DESC")));
    }

    private void preencherValor(int id, double valor) {
        // The value's text and colour come from Util.SetarVermelhoVerdePretoEmValores, which is
        // given this same view for both of its view parameters.
        TextView textView = findViewById(id);
        Util.SetarVermelhoVerdePretoEmValores(textView, textView, valor);
    }

    class PedidoFlexPendenteAdapter extends MyBaseAdapter<Pedido> {

        PedidoFlexPendenteAdapter(Context context, List<Pedido> lista) {
            // This adapter creates its own Handler instead of using an activity handler.
            super(context, new android.os.Handler(), lista);
        }

        @Override
        protected void montarViewRegistro() {
            preencherTextView(view, R.id.NumPedido, String.format("%s %s", RString.obter(R.string.n), obj.getNumPedido()));
            preencherTextView(view, R.id.DtPedido, Data.DateToStr(obj.getDataEmissao()));
            // When an order has no client loaded, tvCliente is not set for that row.
            if (obj.getCliente() != null)
                preencherTextView(view, R.id.tvCliente, obj.getCliente().getNomeFantasia());
            preencherTextView(view, R.id.tvCreditoFlexPendente, Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(obj.getCreditoFlexPendente()));
            preencherTextView(view, R.id.tvDebitoFlexPendente, Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(obj.getDebitoFlexPendente()));
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_pedido_flex_pendente;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled; other clicks are ignored.
        if (v.getId() == R.id.btnFechar)
            finish();
    }

    @Override
    protected String getTituloTela() {
        return getString(R.string.inicio_saldo_flex);
    }
}
