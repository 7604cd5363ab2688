package br.com.fennofen.demander.aplicacao.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.pedido.desconto.AplicacaoDescontoRateio;
import br.com.fennofen.framework.util.Formatacao;

import java.util.List;

/**
 * Lists, in the summary of the order being edited, the orders linked to it (the ones whose order
 * type must be linked to a main order, such as bonifications), each with its total, and the
 * order's total discount counting them: what the products lost against the table price plus the
 * linked orders' totals, also as a percentage of the table price.
 */
public class ExibicaoPedidosVinculadosTask extends AsyncTask<Void, Void, List<Pedido>> {
    private static final String TAG_LINHA = "linhaPedidoVinculado";

    private Context context;
    private LinearLayout linearBlocoPedidosVinculados;
    private AplicacaoDescontoRateio calculoDescontoPedido;
    private Exception erro;

    public ExibicaoPedidosVinculadosTask setContext(Context context) {
        this.context = context;
        return this;
    }

    public ExibicaoPedidosVinculadosTask setLinearBlocoPedidosVinculados(LinearLayout linearBlocoPedidosVinculados) {
        this.linearBlocoPedidosVinculados = linearBlocoPedidosVinculados;
        return this;
    }

    public ExibicaoPedidosVinculadosTask setCalculoDescontoPedido(AplicacaoDescontoRateio calculoDescontoPedido) {
        this.calculoDescontoPedido = calculoDescontoPedido;
        return this;
    }

    @Override
    protected List<Pedido> doInBackground(Void... voids) {
        try {
            Pedido pedido = PedidoEmEdicao.getInstance().getPedidoOriginal();
            return PedidoDAO.getInstance().listarPedidosVinculados(pedido.getUniqueID());
        } catch (Exception e) {
            erro = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Pedido> vinculados) {
        if (erro != null) {
            MetodosBaseActivity.ExibeExceptionAlert(context, erro);
            return;
        }

        removerLinhasAnteriores();
        if (vinculados == null || vinculados.isEmpty())
            return;

        double totalVinculados = 0;
        for (Pedido vinculado : vinculados) {
            totalVinculados += vinculado.getValorTotalPedido();
            adicionarLinha(String.format(RString.obter(R.string.pedido_vinculado_x_x),
                    vinculado.getNumPedido(), Formatacao.FormatarMoeda(vinculado.getValorTotalPedido())));
        }

        if (calculoDescontoPedido != null) {
            double precoTabela = calculoDescontoPedido.getPrecoTabelaProdutos();
            double descontoTotal = precoTabela - calculoDescontoPedido.getTotalProdutos() + totalVinculados;
            double percentual = precoTabela > 0 ? descontoTotal * 100 / precoTabela : 0;
            adicionarLinha(String.format(RString.obter(R.string.desconto_total_com_vinculados_x_x),
                    Formatacao.FormatarMoeda(descontoTotal), Formatacao.FormatarPercentual(percentual)));
        }
        linearBlocoPedidosVinculados.setVisibility(LinearLayout.VISIBLE);
    }

    private void removerLinhasAnteriores() {
        for (int i = linearBlocoPedidosVinculados.getChildCount() - 1; i >= 0; i--) {
            if (TAG_LINHA.equals(linearBlocoPedidosVinculados.getChildAt(i).getTag()))
                linearBlocoPedidosVinculados.removeViewAt(i);
        }
    }

    private void adicionarLinha(String texto) {
        TextView linha = new TextView(context);
        linha.setTag(TAG_LINHA);
        linha.setText(texto);
        linearBlocoPedidosVinculados.addView(linha);
    }
}
