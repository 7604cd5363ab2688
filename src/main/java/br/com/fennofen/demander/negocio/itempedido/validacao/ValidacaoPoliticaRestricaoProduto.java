/*
 * Rejects an order item whose product is restricted by a restriction policy for the current
 * seller, branch unit and client. It reads the branch unit, seller, client and branch code from
 * the PedidoEmEdicao singleton and the product code from the item set by setItemPedido. It then
 * looks for a matching policy record. Any match always ends in a
 * ProdutoBloqueadoVendedorFilialException, and only the message wording varies.
 */
package br.com.fennofen.demander.negocio.itempedido.validacao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.realm.model.PoliticaRestricaoProduto;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.FilialUnidade;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.exceptions.ProdutoBloqueadoVendedorFilialException;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.produto.CtrlPoliticaRestricaoProduto;

public class ValidacaoPoliticaRestricaoProduto {

    private ItemPedido itemPedido;

    public ValidacaoPoliticaRestricaoProduto setItemPedido(ItemPedido itemPedido) {
        this.itemPedido = itemPedido;
        return this;
    }

    public void executar() throws Exception {
        // Without a branch unit on the order, no restriction is checked.
        FilialUnidade filialUnidade = PedidoEmEdicao.getInstance().getPedidoOriginal().getFilialUnidade();
        if (filialUnidade == null) {
            return;
        }

        // An empty policy table skips the lookup entirely.
        if (PoliticaRestricaoProduto.existeValorNaTabela()) {

            // Integer.parseInt throws NumberFormatException if the seller code, or the client code
            // below, is not a plain integer.
            final Integer codVendedor = Integer.parseInt(PedidoEmEdicao.getInstance().getPedidoOriginal().getCodVendedor());
            Cliente cliente = PedidoEmEdicao.getInstance().getCliente();
            PoliticaRestricaoProduto politicaRestricaoProduto = PoliticaRestricaoProduto.obterSeProdutoEstaOcultoOuBloqueado(
                    codVendedor,
                    PedidoEmEdicao.getInstance().getCodFilialUnidade(),
                    Integer.parseInt(cliente.getCodigo()),
                    itemPedido.getCodProduto());

            if (politicaRestricaoProduto != null) {
                final Produto produto = itemPedido.getProduto();
                // True when the logged-in seller is a manager and is not the same object as the
                // selected seller, meaning the order is being placed on behalf of someone else.
                boolean vendedorGerenciando = Util.getVendedorLogado().isGerente() && Util.getVendedorLogado() != Util.getVendedorSelecionado();

                // A policy with a reason gets its message built from the policy and product;
                // otherwise the message depends on whether a manager is acting for another seller,
                // and only then names the selected seller.
                if (Util.isNotEmpty(politicaRestricaoProduto.getMotivo())) {
                    String msg = CtrlPoliticaRestricaoProduto.montarMensagemOcultoOuBloqueado(politicaRestricaoProduto, itemPedido.getProduto());
                    throw new ProdutoBloqueadoVendedorFilialException(msg, msg);

                } else if (vendedorGerenciando) {
                    String msg = String.format(MyApplication.getContext().getString(R.string.o_produto_x_esta_bloqueado_para_a_filial_x_para_o_vendedor_x),
                            produto.getCodigoEDescricao(),
                            filialUnidade.getCodigoAndDescricao(),
                            Util.getVendedorSelecionado().getCodigoENome());

                    throw new ProdutoBloqueadoVendedorFilialException(msg, msg);
                } else {
                    String msg = String.format(MyApplication.getContext().getString(R.string.o_produto_x_esta_bloquado_para_filial_x), produto.getCodigoEDescricao(), filialUnidade.getCodigoAndDescricao());
                    throw new ProdutoBloqueadoVendedorFilialException(msg, msg);
                }
            }
        }

    }
}
