/*
 * Prints a receipt for one payment, or shows a preview of it instead. After setActivity and
 * setRecebimentoFinanceiro, executar hands the record to the preview controller when
 * somenteVisualizacao was called; otherwise it starts an ImpressaoListaDeDadosTask. That task gets
 * the receipt lines from seletorListaImpressao, built for a 47- or 32-character line width, shows
 * the texts from monterMensagensImpressao and reports back through sucessoOuErro. Only the success
 * path marks the receipt as printed; errors are shown in an alert.
 */
package br.com.fennofen.demander.negocio.modulos.modulo_registro_cobranca;

import android.app.Activity;
import android.os.Handler;

import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.dominio.realm.model.RecebimentoFinanceiro;
import br.com.fennofen.demander.infraestrutura.interfaces.ISeletorListaImpressao;
import br.com.fennofen.demander.infraestrutura.interfaces.ISucessoOuErro;
import br.com.fennofen.demander.negocio.modulos.impressao_termica_bluetooth.FluxoMensagensImpressao;
import br.com.fennofen.demander.negocio.modulos.impressao_termica_bluetooth.ImpressaoListaDeDadosTask;

import java.util.List;

public class RecebimentoFinanceiroImpressaoReciboController {

    private Activity activity;
    private RecebimentoFinanceiro recebimentoFinanceiro;
    /**
     * Starts false and can only be set to true, through somenteVisualizacao.
     */
    private boolean somenteVisualizacao = false;

    /**
     * Each method builds the receipt lines for one line width through montarListaImpressaoRecibo,
     * for whichever width the task asks for.
     */
    private final ISeletorListaImpressao seletorListaImpressao = new ISeletorListaImpressao() {
        @Override
        public List<String> montarListaPara47Caracteres() throws Exception {
            return recebimentoFinanceiro.montarListaImpressaoRecibo(47);
        }

        @Override
        public List<String> montarListaPara32Caracteres() throws Exception {
            return recebimentoFinanceiro.montarListaImpressaoRecibo(32);
        }
    };


    /**
     * Success first records that the receipt was printed and then shows the task's message; an
     * error only shows the exception.
     */
    private final ISucessoOuErro sucessoOuErro = new ISucessoOuErro() {
        @Override
        public void sucesso(String mensagem) {
            RecebimentoFinanceiro.atualizarAttrReciboImpresso(recebimentoFinanceiro);
            MetodosBaseActivity.ExibeMensagemAlert(activity, mensagem);
        }

        @Override
        public void erro(Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(activity, e);
        }
    };

    public RecebimentoFinanceiroImpressaoReciboController setActivity(Activity activity) {
        this.activity = activity ;
        return this;
    }

    public RecebimentoFinanceiroImpressaoReciboController setRecebimentoFinanceiro(RecebimentoFinanceiro recebimentoFinanceiro) {
        this.recebimentoFinanceiro = recebimentoFinanceiro ;
        return this;
    }

    public RecebimentoFinanceiroImpressaoReciboController somenteVisualizacao() {
        somenteVisualizacao = true;
        return this;
    }

    public void executar() throws Exception {
        // The preview path never touches the printed-receipt flag.
        if( somenteVisualizacao ) {
            new RecebimentoFinanceiroPreviewImpressaoReciboController()
                    .setActivity(activity)
                    .setRegistroCobranca(recebimentoFinanceiro)
                    .executar();
        }
        else {
            ImpressaoListaDeDadosTask impressaoListaDeDadosTask = new ImpressaoListaDeDadosTask()
                    .setContextWeakReference(activity)
                    .setActivity(activity)
                    .setHandler(new Handler())
                    .setSeletorListaImpressao(seletorListaImpressao)
                    .setSucessoOuErro(sucessoOuErro)
                    .setFluxoMensagensImpressao(monterMensagensImpressao());

            impressaoListaDeDadosTask.execute();
        }

    }


    /**
     * Fixed texts the task shows at each stage: start, connecting to the printer, printing, and
     * the final success or error.
     */
    private FluxoMensagensImpressao monterMensagensImpressao() {
        FluxoMensagensImpressao fluxoMensagensImpressao = new FluxoMensagensImpressao();
        fluxoMensagensImpressao.setTituloGeral("Impressão do Recibo");
        fluxoMensagensImpressao.setTextoConclusaoErro("Erro ao imprimir Recibo");
        fluxoMensagensImpressao.setTextoConclusaoSucesso("Impressão do recibo concluída com sucesso!");
        fluxoMensagensImpressao.setTextoInicial("Inicializando impressão do Recibo..");
        fluxoMensagensImpressao.setTextoConexaoImpressora("Conectando na impressora..");
        fluxoMensagensImpressao.setTextoImpressaoEmAndamento("Imprimindo Recibo..");
        return fluxoMensagensImpressao;
    }
}
