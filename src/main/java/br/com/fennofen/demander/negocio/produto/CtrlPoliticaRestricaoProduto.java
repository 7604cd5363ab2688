/*
 * Loads, for the order being edited, which products are blocked by restriction policies and
 * attaches the matching policy to each Produto. It also provides the UI pieces that show a blocked
 * product: a message dialog, a locked row layout and a text describing hidden or blocked products.
 * Every loader takes the branch and client from the PedidoEmEdicao singleton, whose client code
 * must parse as an int.
 */
package br.com.fennofen.demander.negocio.produto;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.views.MyDoubleEditText;
import br.com.fennofen.demander.dominio.realm.model.PoliticaRestricaoProduto;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

import io.realm.Realm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CtrlPoliticaRestricaoProduto {

    /**
     * Opens its own Realm and closes it when done; the overload below reuses a caller's Realm.
     */
    public static void carregarProdutoBloqueado(int codVendedor, Produto produto) {
        try (Realm realm = RealmUtils.getRealm()) {
            carregarProdutoBloqueado(realm, codVendedor, produto);
        }
    }
    public static void carregarProdutoBloqueado(Realm realm, int codVendedor, Produto produto) {
        // Needs PedidoEmEdicao to hold a client with a numeric code, or parseInt throws.
        PoliticaRestricaoProduto politicaBloqueio = PoliticaRestricaoProduto.obterSeProdutoEstaBloqueado(realm, codVendedor,
            PedidoEmEdicao.getInstance().getCodFilialUnidade(), Integer.parseInt(PedidoEmEdicao.getInstance().getCliente().getCodigo()),
            produto.getCodigo());
        produto.setPoliticaRestricaoBloqueio(politicaBloqueio);
    }

    /**
     * One query for all codes, then lookup by product code. Products with no match get null, which
     * clears any earlier policy. If two policies share a code, the later one wins.
     */
    public static void carregarListaProdutosBloqueados(Realm realm, int codVendedor, List<Produto> listaProdutos) {
        var codigosProduto = listaProdutos.stream().map(Produto::getCodigo).toList();
        var bloqueados = PoliticaRestricaoProduto.obterListaProdutosBloqueados(realm, codVendedor,
            PedidoEmEdicao.getInstance().getCodFilialUnidade(), Integer.parseInt(PedidoEmEdicao.getInstance().getCliente().getCodigo()), codigosProduto);
        Map<String, PoliticaRestricaoProduto> mapaBloqueados = new HashMap<>();
        for(var bloqueado : bloqueados) {
            mapaBloqueados.put(bloqueado.getCodProduto(), bloqueado);
        }
        for(var produto : listaProdutos) {
            produto.setPoliticaRestricaoBloqueio(mapaBloqueados.get(produto.getCodigo()));
        }
    }

    public static void carregarProdutosBloqueados(List<Produto> listaProdutos) throws Exception {
        // Without rows in the table or without a client on the order, the products are left
        // untouched.
        if(PoliticaRestricaoProduto.existeValorNaTabela() && PedidoEmEdicao.getInstance().getCliente() != null) {
            try (Realm realm = RealmUtils.getRealm()) {
                carregarListaProdutosBloqueados(realm, Integer.parseInt(Util.getVendedorSelecionado().getCodigo()), listaProdutos);
            }
        }
    }


    /**
     * Expects produto to already carry a restriction policy. A non-empty motivo replaces the
     * generic text entirely.
     */
    public static void exibirDialogComMotivoDoBloqueio(Activity activity, Produto produto) {
        String msgDesbloqueado = String.format(RString.obter(R.string.o_produto_s_est_bloqueado_e_n_o_pode_ser_utilizado_no_pedido), produto.getCodigoEDescricao());
        msgDesbloqueado = Util.isNotEmpty(produto.getPoliticaRestricaoBloqueio().getMotivo()) ? produto.getPoliticaRestricaoBloqueio().getMotivo() : msgDesbloqueado;
        MetodosBaseActivity.ExibeMensagemAlert(activity, RString.obter(R.string.produto_bloqueado), msgDesbloqueado);
    }
    /**
     * Turns a row into its blocked form. The button is shown and opens the motive dialog on click,
     * with its touch listener cleared. The value field is disabled, emptied and made invisible,
     * which keeps its layout space.
     */
    public static void definirLeiauteBloqueado(Activity activity, Button btnBloqueado, MyDoubleEditText campoValor, final Produto produto) {
        btnBloqueado.setVisibility(View.VISIBLE);
        btnBloqueado.setOnTouchListener(null);
        btnBloqueado.setOnClickListener(view -> exibirDialogComMotivoDoBloqueio(activity, produto));
        campoValor.setClickable(false);
        campoValor.setEnabled(false);
        campoValor.setVisibility(View.INVISIBLE);
        campoValor.setText("");

    }

    public static String montarMensagemOcultoOuBloqueado(PoliticaRestricaoProduto politica, Produto produto) {
        // Comportamento 1 reads as "oculto"; any other value reads as "bloqueado".
        String acao = politica.getComportamento() ==  1 ? "oculto" : "bloqueado";
        if(Util.isNotEmpty(politica.getMotivo())) {
            return String.format(RString.obter(R.string.o_produto_x_esta_s_pelo_motivo_abaixo_s), produto.getCodigoEDescricao(), acao, politica.getMotivo());
        }else {
            // With no motivo it falls back to the same generic resource used by
            // exibirDialogComMotivoDoBloqueio.
            return String.format(RString.obter(R.string.o_produto_s_est_bloqueado_e_n_o_pode_ser_utilizado_no_pedido), produto.getCodigoEDescricao(), acao);

        }
    }

}
