/*
 * Exports locally stored functionality logs to a web service one record at a time. Set the realm,
 * log types, URL, table name and progress callback before calling executar. That method lists the
 * pending logs of those types, posts each one as form parameters, deletes it from the Realm once
 * the post returns, and reports the running count. The names of the three description parameters
 * default to descricao1 to descricao3 and can be overridden per endpoint. Any failure stops the
 * loop, is recorded, and is passed to the callback's error method.
 */
package br.com.fennofen.demander.negocio.logs;

import br.com.fennofen.demander.dominio.realm.model.LogFuncionalidadePadrao;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.interfaces.IAtualizaLogExportacao;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyRequisicaoPost;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyTipoRequisicao;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.util.StringUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LogFuncionalidadePadraoExportacao {

    /**
     * Receives a progress call after each exported log and an error call if the run fails.
     */
    private IAtualizaLogExportacao atualizaLogExportacao;
    private String nomeTabela;
    private Realm realm;
    private String url;
    private Integer[] arrTipoLogs;
    private String nomeParamDesc1 = "descricao1";
    private String nomeParamDesc2 = "descricao2";
    private String nomeParamDesc3 = "descricao3";

    public LogFuncionalidadePadraoExportacao setRealm(Realm realm) {
        this.realm = realm;
        return this;
    }

    public LogFuncionalidadePadraoExportacao setAtualizaLogExportacao(IAtualizaLogExportacao atualizaLogExportacao) {
        this.atualizaLogExportacao = atualizaLogExportacao;
        return this;
    }

    public LogFuncionalidadePadraoExportacao setNomeTabela(String nomeTabela) {
        this.nomeTabela = nomeTabela;
        return this;
    }

    public LogFuncionalidadePadraoExportacao setUrl(String url) {
        this.url = url;
        return this;
    }

    public LogFuncionalidadePadraoExportacao setArrTipoLogs(Integer[] arrTipoLogs) {
        this.arrTipoLogs = arrTipoLogs;
        return this;
    }

    public LogFuncionalidadePadraoExportacao setNomeParamDesc1(String nomeParamDesc1) {
        this.nomeParamDesc1 = nomeParamDesc1;
        return this;
    }

    public LogFuncionalidadePadraoExportacao setNomeParamDesc2(String nomeParamDesc2) {
        this.nomeParamDesc2 = nomeParamDesc2;
        return this;
    }

    public LogFuncionalidadePadraoExportacao setNomeParamDesc3(String nomeParamDesc3) {
        this.nomeParamDesc3 = nomeParamDesc3;
        return this;
    }

    /**
     * When there are no pending logs, the method returns without calling the callback at all.
     */
    public void executar(){
        try {
            List<LogFuncionalidadePadrao> listaLogParaExportacao = LogFuncionalidadePadrao.listarParaExportacao(realm, arrTipoLogs);
            if (!listaLogParaExportacao.isEmpty()) {
                int count = 0;
                for (final LogFuncionalidadePadrao log : listaLogParaExportacao){
                    exportarAoWS(url, log);
                    // Deleting only after exportarAoWS returns means a log whose post throws stays
                    // stored for the next run. Logs already sent before the failure have been
                    // removed.
                    realm.executeTransaction(realm -> log.deleteFromRealm());
                    // count + 1 is the number exported so far, so with three logs the callback
                    // sees 1, 2 and 3.
                    atualizaLogExportacao.onAtualizar(nomeTabela, count + 1);
                    count += 1;
                }
            } else {
                return;
            }
        } catch (Exception e) {
            MyException.capturarException(e);
            atualizaLogExportacao.onErro(this.nomeTabela, e);
        }
    }

    /**
     * Builds the post body from the logged-in seller's client id, the log type, success as "1" or
     * "0", the three descriptions and the error text, with the text values passed through
     * replaceSpecial.
     */
    private void exportarAoWS(String url, LogFuncionalidadePadrao logFuncionalidade) throws Exception {
        List<NameValuePair> listaParameno = new ArrayList<>();
        listaParameno.add(new BasicNameValuePair("idClienteFennofen", Util.getVendedorLogado().getIdClienteFennofen()));
        listaParameno.add(new BasicNameValuePair("idTipoLogFuncionalidade", String.valueOf(logFuncionalidade.getIdTipoLogFuncionalidade())));
        listaParameno.add(new BasicNameValuePair("sucesso", logFuncionalidade.getSucesso() ? "1" : "0"));
        listaParameno.add(new BasicNameValuePair(nomeParamDesc1, StringUtils.replaceSpecial(logFuncionalidade.getDescricao1())));
        listaParameno.add(new BasicNameValuePair(nomeParamDesc2, StringUtils.replaceSpecial(logFuncionalidade.getDescricao2())));
        listaParameno.add(new BasicNameValuePair(nomeParamDesc3, StringUtils.replaceSpecial(logFuncionalidade.getDescricao3())));
        // An empty error is sent as the literal "Nao" rather than as an empty value.
        if (Util.isNotEmpty(logFuncionalidade.getErro())){
            listaParameno.add(new BasicNameValuePair("erro", StringUtils.replaceSpecial(logFuncionalidade.getErro())));
        } else {
            listaParameno.add(new BasicNameValuePair("erro", "Nao"));
        }
        new MyRequisicaoPost()
                .setUrlRequisicao(url)
                .setListaParametros(listaParameno)
                .setTipoRequisitor(MyTipoRequisicao.WS_CADASTRADO_INSERCAO)
                .executar();
    }

}
