package br.com.fennofen.demander.aplicacao.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.PDF;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.pedido.calculo.AtualizacaoTotaisCabecalhoPedido;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.io.File;
import java.util.List;

/**
 * Builds the order PDF (infraestrutura.util.PDF) off the UI thread and hands it on as tipoSaida
 * says; then aoFinalizar runs. A failure is shown instead. The task starts as soon as it is
 * created.
 */
public class GeracaoPdfPedidoTask extends AsyncTask<Void, Void, Object> {

    public enum TipoSaida {
        /** Opens the PDF in the viewer the user chooses. */
        AbrirArquivo
    }

    private final Context context;
    private final Pedido pedido;
    private final TipoSaida tipoSaida;
    private final boolean ocultarValorImposto;
    private final Runnable aoFinalizar;
    private final boolean exibirProgresso;
    private ProgressDialog progressDialog;

    /**
     * @param ocultarValorImposto leaves the tax columns out of the PDF
     * @param aoFinalizar         runs once the PDF was handed on; may be null
     * @param exibirProgresso     shows a wait dialog while the PDF is built
     */
    public GeracaoPdfPedidoTask(Context context, Pedido pedido, TipoSaida tipoSaida, boolean ocultarValorImposto,
                                Runnable aoFinalizar, boolean exibirProgresso) {
        this.context = context;
        this.pedido = pedido;
        this.tipoSaida = tipoSaida;
        this.ocultarValorImposto = ocultarValorImposto;
        this.aoFinalizar = aoFinalizar;
        this.exibirProgresso = exibirProgresso;
        execute();
    }

    @Override
    protected void onPreExecute() {
        prepararPedidoEmEdicao();
        if (exibirProgresso) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(RString.obter(R.string.gerando_pdf));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Returns the PDF file, or the exception that stopped it.
     */
    @Override
    protected Object doInBackground(Void... voids) {
        try {
            File arquivo = new PDF(context, pedido, ocultarValorImposto).Gerar();
            if (arquivo == null)
                throw new ETryedExceptionSemSentry(RString.obter(R.string.pdf_nao_gerado));
            return arquivo;
        } catch (Exception e) {
            return e;
        }
    }

    /**
     * The order the form edits (its PDF link) has its items and totals in PedidoEmEdicao, not yet
     * saved: the PDF takes them as the save would (item count, products, header totals).
     */
    private void prepararPedidoEmEdicao() {
        PedidoEmEdicao emEdicao = PedidoEmEdicao.getInstance();
        if (pedido != emEdicao.getPedidoOriginal())
            return;
        List<ItemPedido> itens = emEdicao.getItensDoPedido();
        pedido.setItensEmEdicao(itens);
        pedido.setQtdeItens(itens.size());
        pedido.setValorProdutosSemDescAcres(emEdicao.getValorProdutosSemDesconto());
        pedido.setValorProdutosComDescAcres(emEdicao.getValorProdutosComDesconto());
        new AtualizacaoTotaisCabecalhoPedido().setPedido(pedido).setItensDoPedido(itens).executar();
    }

    @Override
    protected void onPostExecute(Object resultado) {
        pedido.setItensEmEdicao(null);
        if (progressDialog != null)
            Util.fecharProgressDialog(context, progressDialog);

        try {
            if (resultado instanceof Exception)
                throw (Exception) resultado;

            if (tipoSaida == TipoSaida.AbrirArquivo)
                abrir((File) resultado);

            if (aoFinalizar != null)
                aoFinalizar.run();
        } catch (Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(context, e);
        }
    }

    private void abrir(File arquivo) {
        Uri uri = FileProvider.getUriForFile(context, "br.com.fennofen.demander3.provider", arquivo);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, pedido.getNomeArquivoPdfPedido())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
