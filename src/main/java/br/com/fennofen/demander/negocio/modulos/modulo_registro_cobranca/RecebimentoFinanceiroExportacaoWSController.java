package br.com.fennofen.demander.negocio.modulos.modulo_registro_cobranca;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.RecebimentoFinanceiro;
import br.com.fennofen.demander.infraestrutura.interfaces.IAtualizaLogExportacao;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyRequisicaoPost;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyTipoRequisicao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.util.Data;

import io.realm.Realm;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends every payment registered on a title and still flagged precisaExportar, one request each
 * (reply "SUCESSO=<server id>"), clears the flag of each one sent and keeps its server id, by which
 * the next import replaces it with the server's copy. The first failure stops the run and is
 * reported through onErro; the payments sent before it stay sent.
 */
public class RecebimentoFinanceiroExportacaoWSController {

    private Realm realm;
    private IAtualizaLogExportacao atualizaLogExportacao;

    public RecebimentoFinanceiroExportacaoWSController setRealm(Realm realm) {
        this.realm = realm;
        return this;
    }

    public RecebimentoFinanceiroExportacaoWSController setAtualizaLogExportacao(IAtualizaLogExportacao atualizaLogExportacao) {
        this.atualizaLogExportacao = atualizaLogExportacao;
        return this;
    }

    public void executar() {
        String nomeTabela = RString.obter(R.string.recebimentos_financeiros);
        try {
            List<RecebimentoFinanceiro> pendentes = realm.copyFromRealm(RecebimentoFinanceiro.listarParaExportacao(realm));
            int enviados = 0;
            for (RecebimentoFinanceiro recebimento : pendentes) {
                String retorno = enviar(recebimento);
                recebimento.setIdRecebimentoFinanceiro(Integer.parseInt(retorno.trim().split("=")[1]));
                recebimento.setPrecisaExportar(false);
                realm.executeTransaction(r -> r.insertOrUpdate(recebimento));
                enviados++;
                atualizaLogExportacao.onAtualizar(nomeTabela, enviados);
            }
        } catch (Exception e) {
            atualizaLogExportacao.onErro(nomeTabela, e);
        }
    }

    private String enviar(RecebimentoFinanceiro recebimento) throws Exception {
        List<NameValuePair> parametros = Util.getDefaultPostParameters();
        parametros.add(new BasicNameValuePair("uid", recebimento.getUid()));
        parametros.add(new BasicNameValuePair("uniqueId", recebimento.getUniqueId()));
        parametros.add(new BasicNameValuePair("codTituloFinanceiro", recebimento.getCodTituloFinanceiro()));
        parametros.add(new BasicNameValuePair("numParcela", recebimento.getNumParcela()));
        parametros.add(new BasicNameValuePair("codVendedor", String.valueOf(recebimento.getCodVendedor())));
        parametros.add(new BasicNameValuePair("codFormaPagamento", recebimento.getCodFormaPagamento()));
        parametros.add(new BasicNameValuePair("dataRecebimento", Data.DateTimeToSqlLite(recebimento.getDataRecebimento())));
        parametros.add(new BasicNameValuePair("valor", String.valueOf(recebimento.getValor())));
        parametros.add(new BasicNameValuePair("observacao", recebimento.getObservacao()));
        parametros.add(new BasicNameValuePair("reciboImpresso", recebimento.getReciboImpresso() ? "1" : "0"));

        return new MyRequisicaoPost()
                .setUrlRequisicao("https://mobile.vendas.example/sistema/producao/webservice/integracao/common/recebimento_financeiro.php")
                .setListaParametros(parametros)
                .setTipoRequisitor(MyTipoRequisicao.EXPORTACAO_DADOS)
                .executar();
    }
}
