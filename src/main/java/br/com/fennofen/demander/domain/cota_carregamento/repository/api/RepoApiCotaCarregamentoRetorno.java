/*
 * Fetches the loading quota for an order from the remote sales API. It builds a query string from
 * the logged-in seller and the order, sends it through MyRequisicaoPost and wraps the JSON reply
 * in a CotaCarregamentoRetorno.
 */
package br.com.fennofen.demander.domain.cota_carregamento.repository.api;

import br.com.fennofen.demander.domain.cota_carregamento.CotaCarregamentoRetorno;
import br.com.fennofen.demander.domain.cota_carregamento.ICotaCarregamentoRetorno;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyRequisicaoPost;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyTipoRequisicao;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.util.Data;

import java.util.Date;

import org.json.JSONObject;

public class RepoApiCotaCarregamentoRetorno implements ICotaCarregamentoRetorno {

    @Override
    public CotaCarregamentoRetorno obter(Pedido pPedido) throws Exception {

        Vendedor vendedorLogado = Util.getVendedorLogado();
        // The delivery forecast wins when it is set, and the emission date is used only when the
        // forecast is null.
        Date data = pPedido.getPrevisaoEntrega() == null ? pPedido.getDataEmissao() : pPedido.getPrevisaoEntrega();

        String urlRequisicao = "https://inside-mobile.example//ws/app-vendas/cota-de-carregamento" +
                "?idEmpresa=" + vendedorLogado.getIdClienteFennofen() +
                "&" +
                "codVendedor=" + pPedido.getCodVendedor() +
                "&" +
                "codSegmento=" + pPedido.getIdSegmento() +
                "&" +
                "codFilial=" + pPedido.getCodFilialUnidade() +
                "&" +
                "data=" + Data.DateToSqlLite(data) +
                "&" +
                "uniqueIDPedido=" + pPedido.getUniqueID()
                ;

        // The request is typed as API_APP_DEMANDER and told not to validate an error tag in the
        // JSON, so the body goes straight to the parser.
        String resposta = new MyRequisicaoPost()
                .setUrlRequisicao(urlRequisicao)
                .setTipoRequisitor(MyTipoRequisicao.API_APP_DEMANDER)
                .naoValidarJsonComTagErro()
                .executar();

        // org.json throws a JSONException here when the body is not a JSON object, and obter
        // passes that exception on.
        JSONObject json = new JSONObject(resposta);

        return new CotaCarregamentoRetorno(json);
    }
}
