/*
 * Exports pending registration updates. executar queries the rows flagged precisaExportar, copies
 * them out of Realm, and for each one sends a POST through enviar, then writes the copy back with
 * the flag false and reports the running count. Both setters must be called before executar: the
 * caller owns the Realm, which is never closed here, and the log callback receives both progress
 * and the error.
 */
package br.com.fennofen.demander.negocio.atualizacao_cadastral.uc;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.interfaces.IAtualizaLogExportacao;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyRequisicaoPost;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyTipoRequisicao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.atualizacao_cadastral.model.AtualizacaoCadastral;
import br.com.fennofen.framework.util.Data;

import io.realm.Realm;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends every registration update still flagged precisaExportar, one request each, and clears the
 * flag of each one the server accepted (reply "SUCESSO=..."). The first failure stops the run and is
 * reported through onErro; the updates sent before it stay sent.
 */
public class UcExportaAtualizacaoCadastral {

    /**
     * Supplied and owned by the caller; it must be usable on the thread that calls executar.
     */
    private Realm realm;
    private IAtualizaLogExportacao atualizaLogExportacao;

    public UcExportaAtualizacaoCadastral setRealm(Realm realm) {
        this.realm = realm;
        return this;
    }

    public UcExportaAtualizacaoCadastral setAtualizaLogExportacao(IAtualizaLogExportacao atualizaLogExportacao) {
        this.atualizaLogExportacao = atualizaLogExportacao;
        return this;
    }

    public void executar() {
        // Label under which progress and errors are reported to the log callback.
        String nomeTabela = RString.obter(R.string.atualiza_o_cadastral);
        try {
            // Detached copies can be changed outside a transaction and keep their values after the
            // query's results change.
            List<AtualizacaoCadastral> pendentes = realm.copyFromRealm(
                    realm.where(AtualizacaoCadastral.class).equalTo("precisaExportar", true).findAll());
            int enviados = 0;
            for (AtualizacaoCadastral atualizacao : pendentes) {
                // The flag is cleared only after enviar returns, so an update whose request throws
                // stays pending and is sent again on the next run.
                enviar(atualizacao);
                atualizacao.setPrecisaExportar(false);
                // insertOrUpdate matches the copy to its stored row by the uid primary key.
                realm.executeTransaction(r -> r.insertOrUpdate(atualizacao));
                enviados++;
                // Reports the running total; with three pending updates the callback receives 1,
                // then 2, then 3.
                atualizaLogExportacao.onAtualizar(nomeTabela, enviados);
            }
        } catch (Exception e) {
            // Any exception ends the loop; updates already written back keep the flag false.
            atualizaLogExportacao.onErro(nomeTabela, e);
        }
    }

    private void enviar(AtualizacaoCadastral atualizacao) throws Exception {
        // The default parameters are extended with the update's fields.
        List<NameValuePair> parametros = Util.getDefaultPostParameters();
        parametros.add(new BasicNameValuePair("uid", atualizacao.getUid()));
        parametros.add(new BasicNameValuePair("idConfigAtualizacaoCadastral", String.valueOf(atualizacao.getIdConfigAtualizacaoCadastral())));
        parametros.add(new BasicNameValuePair("uniqueIdCliente", atualizacao.getUniqueIdCliente()));
        parametros.add(new BasicNameValuePair("codCliente", atualizacao.getCodCliente()));
        // The date goes in SQLite text form; the JSON of changes goes as it is stored.
        parametros.add(new BasicNameValuePair("dataAtualizacao", Data.DateTimeToSqlLite(atualizacao.getDataAtualizacao())));
        parametros.add(new BasicNameValuePair("jsonAlteracoes", atualizacao.getJsonAlteracoes()));

        new MyRequisicaoPost()
                .setUrlRequisicao("https://mobile.vendas.example/sistema/producao/webservice/integracao/common/atualizacao_cadastral.php")
                .setListaParametros(parametros)
                .setTipoRequisitor(MyTipoRequisicao.EXPORTACAO_DADOS)
                .executar();
    }
}
