/*
 * Prints an order's boleto through a three-step chain of callbacks. executar validates the order,
 * then starts ExportacaoPedidoTask, whose completion callback starts EmissaoNfeTask, whose
 * completion callback opens the portable-print screen. That screen receives JSON built from a
 * boleto file stored for the order. The activity, handler and order are set through chained
 * setters before executar and are shared by every step, and both tasks are built from the same
 * activity and handler.
 */
package br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.boleto;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.tasks.EmissaoNfeTask;
import br.com.fennofen.demander.aplicacao.tasks.ExportacaoPedidoTask;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.flutter.negocio.impressao_portatil.actImpressaoPortatilFlutter;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.Impressao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;
import br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.ImpressaoPortatilLargura;
import br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.base.ConstrucaoJsonImpressao;
import br.com.fennofen.demander.negocio.logs.TipoLogFuncionalidade;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import org.json.JSONObject;

/**
 * Note: Use these
 *       ->Activity
 *       ->Pedido
 *       ->Handler
 */
public class ImpressaoBoletoController {

    private Activity activity;

    private Handler handler;

    private Pedido pedido;

    public ImpressaoBoletoController setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public ImpressaoBoletoController setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public ImpressaoBoletoController setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    public void executar() throws Exception {
       // Runs before any task starts, so an invalid order throws straight to the caller and
       // neither task is created.
       validarPedidoBoleto();

       // The emission step is passed as the completion callback, so the NFe is requested only
       // after the export task reports it is done.
       new ExportacaoPedidoTask(activity, handler)
               .quandoTerminar(this::emitirNfe)
               .onError(null)
               .pedido(pedido).execute();
    }

    private void emitirNfe() {
        new EmissaoNfeTask(activity, handler)
                .pedido(pedido)
                .onError(null)
                .quandoTerminar(this::abrirImpressaoBoleto)
                .execute();
    }

    /**
     * Invoked as a task callback, so failures are shown as an alert here rather than thrown back
     * to executar.
     */
    private void abrirImpressaoBoleto() {
        try {
            Intent intent = new Intent(activity, actImpressaoPortatilFlutter.class);
            intent.putExtra("jsonDados", construirJsonDados());
            intent.putExtra("idTipoLogFuncionalidade", TipoLogFuncionalidade.IMPRESSAO_BOLETO.obterId());
            intent.putExtra("infoAdicional", obterInfoAdicional());
            intent.putExtra("methodName", "iniciarModuloImpressaoPedido");
            // The result comes back to this activity under the request code
            // ACT_IMPRESSAO_PORTATIL_FLUTTER.
            activity.startActivityForResult(intent, RequestCode.ACT_IMPRESSAO_PORTATIL_FLUTTER);
        } catch (Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(activity, e);
        }
    }

    /**
     * The boleto file name is built from the order's unique ID: an ID of "abc" reads
     * "Boletoabc.txt" from the NFe path that DirectoryUtils builds for "abc". The parsed JSON is
     * nested under "json_boleto".
     */
    public String construirJsonDados() throws Exception {
        final JSONObject dadosBoleto = new Impressao().lerArquivo(
            DirectoryUtils.CriarCaminhoNfe(
                true,
                pedido.getUniqueID(),
                "Boleto" + pedido.getUniqueID() + ".txt"
            )
        );

        final JSONObject jsonDados = new JSONObject();
        jsonDados.put("json_boleto", dadosBoleto);

        // For example, client code 12, seller 5 and order 300 give "Boleto-12-5-300".
        final String descricaoImagemImpressao = "Boleto-"
                + Util.getClienteFennofen().getCodigo() + "-"
                + pedido.getCodVendedor() + "-"
                + pedido.getCodigo();

        // The print is tagged with type "boleto" and limited to the MEDIO width.
        final ConstrucaoJsonImpressao construcaoJsonImpressao = new ConstrucaoJsonImpressao()
                .setJsonDados(jsonDados)
                .setDescricaoImagemImpressao(descricaoImagemImpressao)
                .setTipoImpressao("boleto")
                .setTamanhosPermitidos(ImpressaoPortatilLargura.MEDIO);

        return construcaoJsonImpressao.executar().toString();
    }

    private void validarPedidoBoleto() throws Exception {
        if (pedido == null)
            throw new ETryedExceptionSemSentry(RString.obter(R.string.pedido_em_branco));

        if (pedido.getConfigTipoPedido() == null)
            throw new ETryedExceptionSemSentry(RString.obter(R.string.tipo_pedido_nao_informado));

        // Unlike the two checks above, this message is a fixed literal rather than a string
        // resource.
        if (!pedido.getConfigTipoPedido().isEmitirNfe())
            throw new ETryedExceptionSemSentry("O pedido não é NFe");
    }

    private String obterInfoAdicional() {
        // For an order with unique ID "abc" this yields "Impressão do boleto da nfe do pedido
        // [abc]".
        return String.format("Impressão do boleto da nfe do pedido [%s]", pedido.getUniqueID());
    }
}
