/*
 * Builds the print payload for an order and starts the portable print screen for a result.
 * setActivity and setPedido must both be called before executar. The order's JSON is wrapped by
 * ConstrucaoJsonImpressao with type "pedido", 58 or 80 mm widths and a named image. The resulting
 * string goes to the screen as an extra, along with a log type and a text that names the order.
 */
package br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.pedido;

import android.app.Activity;
import android.content.Intent;

import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.flutter.negocio.impressao_portatil.actImpressaoPortatilFlutter;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;
import br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.ImpressaoPortatilLargura;
import br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.base.ConstrucaoJsonImpressao;
import br.com.fennofen.demander.negocio.logs.TipoLogFuncionalidade;

/**
 * Opens the portable print screen with an order (ConstrucaoJsonImpressaoPedido); the result returns
 * to the activity under RequestCode.ACT_IMPRESSAO_PORTATIL_FLUTTER, as for the other portable
 * prints.
 */
public class ImpressaoPedidoController {

    private Activity activity;
    private Pedido pedido;

    public ImpressaoPedidoController setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public ImpressaoPedidoController setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public void executar() throws Exception {
        // For example, company 10, seller 5 and order 123 give "Pedido-10-5-123".
        String descricaoImagem = "Pedido-" + Util.getClienteFennofen().getCodigo() + "-" + pedido.getCodVendedor() + "-" + pedido.getCodigo();
        // The whole envelope is turned into a string so it can travel as an Intent extra. An
        // exception while building the order's JSON stops the call before the screen starts.
        String jsonDados = new ConstrucaoJsonImpressao()
                .setJsonDados(new ConstrucaoJsonImpressaoPedido().setPedido(pedido).executar())
                .setDescricaoImagemImpressao(descricaoImagem)
                .setTipoImpressao("pedido")
                .setTamanhosPermitidos(ImpressaoPortatilLargura.PEQUENO_MEDIO)
                .executar()
                .toString();

        Intent intent = new Intent(activity, actImpressaoPortatilFlutter.class);
        intent.putExtra("jsonDados", jsonDados);
        // The log type is IMPRESSAO_PEDIDO, and the information text quotes the order's unique ID,
        // not the code used in the image name.
        intent.putExtra("idTipoLogFuncionalidade", TipoLogFuncionalidade.IMPRESSAO_PEDIDO.obterId());
        intent.putExtra("infoAdicional", String.format("Impressão do pedido [%s]", pedido.getUniqueID()));
        // The same method name the receipt controller sends. The documents differ only by
        // tipo_impressao and the data in the payload.
        intent.putExtra("methodName", "iniciarModuloImpressaoPedido");
        activity.startActivityForResult(intent, RequestCode.ACT_IMPRESSAO_PORTATIL_FLUTTER);
    }
}
