package br.com.fennofen.demander.aplicacao.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.pedido.desconto.AplicacaoDescontoRateio;

import java.util.List;

/**
 * The general discount for clients whose behaviour above the maximum is not to spread it: the
 * order gets the typed discount only up to what every item allows. An item already at d% with a
 * maximum of m% takes at most 100 - (100 - m) * 100 / (100 - d) more (10% with a 20% maximum takes
 * up to 11.11%); the smallest of these caps the typed percentage, which AplicacaoDescontoRateio then
 * spreads over the items. A surcharge (negative percentage) is not capped.
 */
public class AplicacaoDescontoMaximoTask extends AsyncTask<Void, Void, Exception> {
    private double percentualDesconto;
    private Context context;
    private Runnable executarAoFinalizar;
    private ProgressDialog progressDialog;

    public AplicacaoDescontoMaximoTask setPercentualDesconto(double percentualDesconto) {
        this.percentualDesconto = percentualDesconto;
        return this;
    }

    public AplicacaoDescontoMaximoTask setContext(Context context) {
        this.context = context;
        return this;
    }

    public AplicacaoDescontoMaximoTask setExecutarAoFinalizar(Runnable executarAoFinalizar) {
        this.executarAoFinalizar = executarAoFinalizar;
        return this;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(RString.obter(R.string.aplicando_desconto));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        try {
            List<ItemPedido> itens = PedidoEmEdicao.getInstance().getItensDoPedido();

            new AplicacaoDescontoRateio()
                    .setContext(context)
                    .setItensDoPedido(itens)
                    .setPercDescontoGeral(limitarAoMaximoDosItens(percentualDesconto, itens))
                    .inicializar()
                    .executar();
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    static double limitarAoMaximoDosItens(double percentual, List<ItemPedido> itens) {
        if (percentual <= 0)
            return percentual;

        double limite = percentual;
        for (ItemPedido item : itens) {
            double descontoDoItem = item.obterPercentualDesconto();
            double maximoDoItem = item.obterPercDescontoMaximoPermitido();
            double disponivel = descontoDoItem >= 100 ? 0 : 100 - (100 - maximoDoItem) * 100 / (100 - descontoDoItem);
            limite = Math.min(limite, Math.max(disponivel, 0));
        }
        return limite;
    }

    @Override
    protected void onPostExecute(Exception erro) {
        Util.fecharProgressDialog(context, progressDialog);

        if (erro != null) {
            MetodosBaseActivity.ExibeExceptionAlert(context, erro);
            return;
        }
        if (executarAoFinalizar != null)
            executarAoFinalizar.run();
    }
}
