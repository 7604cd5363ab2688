/*
 * Builds the receipt payload for a received payment and starts the portable print screen for a
 * result. setActivity and setRecebimentoFinanceiro must both be called before executar. The
 * payment builds its own receipt JSON, which is wrapped with type "recibo_cobranca", 58 or 80 mm
 * widths and an image name. The rest of the flow matches the order print.
 */
package br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.recibo_cobranca;

import android.app.Activity;
import android.content.Intent;

import br.com.fennofen.demander.dominio.realm.model.RecebimentoFinanceiro;
import br.com.fennofen.demander.flutter.negocio.impressao_portatil.actImpressaoPortatilFlutter;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;
import br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.ImpressaoPortatilLargura;
import br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.base.ConstrucaoJsonImpressao;
import br.com.fennofen.demander.negocio.logs.TipoLogFuncionalidade;

/**
 * Opens the portable print screen with the receipt of a payment received on a title
 * (RecebimentoFinanceiro.montarJsonImpressaoRecibo); request code
 * RequestCode.ACT_IMPRESSAO_PORTATIL_FLUTTER as the other portable prints.
 */
public class ImpressaoReciboCobrancaController {

    private Activity activity;
    private RecebimentoFinanceiro recebimentoFinanceiro;

    public ImpressaoReciboCobrancaController setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public ImpressaoReciboCobrancaController setRecebimentoFinanceiro(RecebimentoFinanceiro recebimentoFinanceiro) {
        this.recebimentoFinanceiro = recebimentoFinanceiro;
        return this;
    }

    public void executar() throws Exception {
        // The image name is "Recibo-", the company code and the payment's uid. Company 10 with uid
        // "abc" gives "Recibo-10-abc".
        String jsonDados = new ConstrucaoJsonImpressao()
                .setJsonDados(recebimentoFinanceiro.montarJsonImpressaoRecibo())
                .setDescricaoImagemImpressao("Recibo-" + Util.getClienteFennofen().getCodigo() + "-" + recebimentoFinanceiro.getUid())
                .setTipoImpressao("recibo_cobranca")
                .setTamanhosPermitidos(ImpressaoPortatilLargura.PEQUENO_MEDIO)
                .executar()
                .toString();

        Intent intent = new Intent(activity, actImpressaoPortatilFlutter.class);
        intent.putExtra("jsonDados", jsonDados);
        // Logged as IMPRESSAO_RECIBO_COBRANCA, the value that sets this print apart from an order
        // print in the extras.
        intent.putExtra("idTipoLogFuncionalidade", TipoLogFuncionalidade.IMPRESSAO_RECIBO_COBRANCA.obterId());
        // The information text gives both the payment's uid and the code of the title it settled.
        intent.putExtra("infoAdicional", String.format("Impressão do recibo do recebimento [%s] do título [%s]",
                recebimentoFinanceiro.getUid(), recebimentoFinanceiro.getCodTituloFinanceiro()));
        // Same method name as the order print. The document kind travels only in tipo_impressao
        // inside jsonDados.
        intent.putExtra("methodName", "iniciarModuloImpressaoPedido");
        activity.startActivityForResult(intent, RequestCode.ACT_IMPRESSAO_PORTATIL_FLUTTER);
    }
}
