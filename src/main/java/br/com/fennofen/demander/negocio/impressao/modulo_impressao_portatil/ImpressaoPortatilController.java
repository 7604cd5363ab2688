/*
 * Holds, set through chained setters, the state for one portable print and sends it to the printer
 * flow chosen by tipoImpressaoPortatil. executar runs two guards first: a configured block on
 * orders still marked to sync, and a device-compatibility check. abrirTelaDeImpressao then builds
 * one sub-controller and passes it only the fields it reads: PEDIDO and RECIBO_COBRANCA take the
 * activity plus the order or the receipt, while NFE and BOLETO also take the handler and must pass
 * validarPermissaoImprimirNFeBoleto first. The activity must be set before executar, because every
 * caught exception is shown as an alert on it.
 */
package br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil;

import android.app.Activity;
import android.os.Handler;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.realm.model.RecebimentoFinanceiro;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.base.TipoImpressaoPortatil;
import br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.boleto.ImpressaoBoletoController;
import br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.nfe.ImpressaoNfeController;
import br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.pedido.ImpressaoPedidoController;
import br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.recibo_cobranca.ImpressaoReciboCobrancaController;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class ImpressaoPortatilController {

    private Activity activity;

    /**
     * Runs after the chosen print method returns normally, including when the type matches no
     * case; it is skipped when that method throws.
     */
    private Runnable executarAoFinalizar;

    private Handler handler;

    private Pedido pedido;

    private RecebimentoFinanceiro recebimentoFinanceiro;

    /**
     * Must be set before executar: switching on a null enum throws NullPointerException, which is
     * caught and shown as an alert.
     */
    private TipoImpressaoPortatil tipoImpressaoPortatil;

    /**
     * Besides skipping the sync block in executar, this flag is forwarded only to the NFe
     * controller.
     */
    private boolean imprimirDireto = false;

    public ImpressaoPortatilController setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public ImpressaoPortatilController setTipoImpressaoPortatil(TipoImpressaoPortatil tipoImpressaoPortatil) {
        this.tipoImpressaoPortatil = tipoImpressaoPortatil;
        return this;
    }

    public ImpressaoPortatilController setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public ImpressaoPortatilController setRecebimentoFinanceiro(RecebimentoFinanceiro recebimentoFinanceiro) {
        this.recebimentoFinanceiro = recebimentoFinanceiro;
        return this;
    }

    public ImpressaoPortatilController setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    public ImpressaoPortatilController setExecutarAoFinalizar(Runnable executarAoFinalizar) {
        this.executarAoFinalizar = executarAoFinalizar;
        return this;
    }

    public ImpressaoPortatilController setImprimirDireto(boolean imprimirDireto) {
        this.imprimirDireto = imprimirDireto;
        return this;
    }

    public void executar() {
        try {
            // The sync block applies only when the configuration enables it; imprimirDireto skips
            // it. A print with no pedido set, such as a receipt, is not blocked by this check.
            if (ConfiguracoesAdicionais.isBloqueadoImpressaoTermicaSemSincronizar()
                    && pedido != null
                    && pedido.isSincronizar()
                    && !imprimirDireto)
                throw new ETryedExceptionSemSentry(RString.obter(R.string.erro_sincronize_para_imprimir));

            // Checked after the sync block, so an unsynced order reports the sync message even on
            // an incompatible device.
            if (MyApplication.isFlutterIncompativel())
                throw new ETryedExceptionSemSentry(RString.obter(R.string.este_aparelho_incompativel_flutter));

            abrirTelaDeImpressao();
        } catch (Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(activity, e);
        }
    }

    private void abrirTelaDeImpressao() {
        try {
            // Any exception from a sub-controller is caught below, so executarAoFinalizar does not
            // run for a failed print.
            switch (tipoImpressaoPortatil) {
                case PEDIDO:
                    imprimirPedido();
                    break;
                case NFE:
                    imprimirNfe();
                    break;
                case BOLETO:
                    imprimirBoleto();
                    break;
                case RECIBO_COBRANCA:
                    imprimirReciboCobranca();
                    break;
                // An unhandled type prints nothing but still falls through to the finishing
                // callback.
                default:
                    break;
            }

            if (executarAoFinalizar != null)
                executarAoFinalizar.run();
        } catch (Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(activity, e);
        }
    }

    private void imprimirPedido() throws Exception {
        new ImpressaoPedidoController()
                .setActivity(activity)
                .setPedido(pedido)
                .executar();
    }

    /**
     * The early return needs both pedido and its type to be non-null. With pedido null the
     * condition is false, so validation runs and throws pedido_em_branco instead of skipping
     * silently.
     */
    private void imprimirNfe() throws Exception {
        // Only orders configured to emit NFe are printed
        if (pedido != null && pedido.getConfigTipoPedido() != null
                && !pedido.getConfigTipoPedido().isEmitirNfe())
            return;

        validarPermissaoImprimirNFeBoleto();

        // The only dispatch path that passes imprimirDireto along.
        new ImpressaoNfeController()
                .setActivity(activity)
                .setHandler(handler)
                .setPedido(pedido)
                .setImprimirDireto(imprimirDireto)
                .executar();
    }

    /**
     * Same silent skip as the NFe path. The boleto controller is then given no imprimirDireto
     * value.
     */
    private void imprimirBoleto() throws Exception {
        // Only orders configured to emit NFe have a boleto
        if (pedido != null && pedido.getConfigTipoPedido() != null
                && !pedido.getConfigTipoPedido().isEmitirNfe())
            return;

        validarPermissaoImprimirNFeBoleto();

        new ImpressaoBoletoController()
                .setActivity(activity)
                .setHandler(handler)
                .setPedido(pedido)
                .executar();
    }

    /**
     * No validation here; a null recebimentoFinanceiro is passed through unchanged.
     */
    private void imprimirReciboCobranca() throws Exception {
        new ImpressaoReciboCobrancaController()
                .setActivity(activity)
                .setRecebimentoFinanceiro(recebimentoFinanceiro)
                .executar();
    }

    /**
     * Checks run in order and the first failure throws, so a null pedido reports pedido_em_branco
     * even if the handler and activity are also missing.
     */
    private void validarPermissaoImprimirNFeBoleto() throws Exception {
        if (pedido == null)
            throw new ETryedExceptionSemSentry(RString.obter(R.string.pedido_em_branco));

        if (pedido.getConfigTipoPedido() == null)
            throw new ETryedExceptionSemSentry(RString.obter(activity, R.string.tipo_pedido_nao_informado));

        if (!pedido.getConfigTipoPedido().isEmitirNfe())
            throw new ETryedExceptionSemSentry(activity.getString(R.string.tipo_pedido_nao_config_nfe));

        // Used as a format template: the specific reason, such as handler_em_branco, is inserted
        // into it with String.format.
        final String mensagemFalha = RString.obter(R.string.falha_iniciar_geracao_nfe_boletos);

        if (handler == null)
            throw new ETryedExceptionSemSentry(String.format(mensagemFalha, RString.obter(R.string.handler_em_branco)));

        if (activity == null)
            throw new ETryedExceptionSemSentry(String.format(mensagemFalha, RString.obter(R.string.nao_ha_activity)));
    }
}
