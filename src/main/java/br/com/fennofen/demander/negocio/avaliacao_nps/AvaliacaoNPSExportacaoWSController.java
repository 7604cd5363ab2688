/*
 * Sends the pending NPS evaluation, if there is one, as a POST to the survey web service and then
 * clears its export flag in Realm. Parameters start from the app's default post parameters. Any
 * Throwable is captured, so the caller never sees a failure.
 */
package br.com.fennofen.demander.negocio.avaliacao_nps;

import android.util.Base64;

import br.com.fennofen.demander.dominio.realm.model.AvaliacaoNPS;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyRequisicaoPost;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyTipoRequisicao;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.util.Data;

import io.realm.Realm;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class AvaliacaoNPSExportacaoWSController
{
    public void executar()
    {
        try(Realm realm=RealmUtils.getRealm()) {
            AvaliacaoNPS avaliacaoNPS = AvaliacaoNPS.obterAvaliacaoParaExportacao(realm);
            if(avaliacaoNPS==null)
                return;

            List parametros = Util.getDefaultPostParameters();
            parametros.add(new BasicNameValuePair("id", String.valueOf(avaliacaoNPS.getId())));
            parametros.add(new BasicNameValuePair("nota", String.valueOf(avaliacaoNPS.getNotaNPS())));
            parametros.add(new BasicNameValuePair("comentario", avaliacaoNPS.getComentarioNPS()));

            // The comment is sent as plain text and, when not empty, also Base64-encoded from its
            // UTF-8 bytes. For example, the comment ok becomes the bytes 6F 6B and the value b2s=
            // followed by the newline that Base64.DEFAULT appends.
            if(Util.isNotEmpty(avaliacaoNPS.getComentarioNPS()))
            {
                byte[] comentarioBytes=avaliacaoNPS.getComentarioNPS().getBytes("UTF-8");
                String mensagemEmBase64=Base64.encodeToString(comentarioBytes, Base64.DEFAULT);
                parametros.add(new BasicNameValuePair("comentarioBase64", mensagemEmBase64));
            }

            parametros.add(new BasicNameValuePair("qtdeExibicoes", String.valueOf(avaliacaoNPS.getQtdeExibicoes())));
            parametros.add(new BasicNameValuePair("dataUltimaExibicao", Data.DateTimeToSqlLite(avaliacaoNPS.getDataUltimaExibicao())));

            String url="https://app.exemplo.example/ws/avaliacao-nps/salvar-avaliacao-nps";
            new MyRequisicaoPost().setUrlRequisicao(url)
                    .setListaParametros(parametros)
                    .setTipoRequisitor(MyTipoRequisicao.AVALIACAO_NPS)
                    .executar();

            // The flag is cleared only after executar returns without throwing. If the request
            // throws, the catch skips this step and the evaluation stays pending for the next run.
            realm.executeTransaction(transacao->{
                avaliacaoNPS.setPrecisaExportar(false);
                transacao.copyToRealmOrUpdate(avaliacaoNPS);
            });
        }
        catch(Throwable e)
        {
            MyException.capturarException(e);
        }
    }
}
