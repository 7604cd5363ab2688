/*
 * Checks every item of the order being edited against the products allowed for the configured
 * order type. When any item falls outside that list, it throws EValidacaoItemPedidoPorTipoPedido
 * carrying the rejected items. The order type must be set through the chained setter before
 * executar, because its code is read without a null check. The items are read from the
 * PedidoEmEdicao singleton.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.ProdutoTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.infraestrutura.exception.EValidacaoItemPedidoPorTipoPedido;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

import java.util.ArrayList;
import java.util.List;

public class ValidacaoItemPedidoPorConfigTipoPedido {

    private ConfigTipoPedido configTipoPedido;

    public ValidacaoItemPedidoPorConfigTipoPedido setConfigTipoPedido(ConfigTipoPedido configTipoPedido) {
        this.configTipoPedido = configTipoPedido;
        return this;
    }

    public void executar() throws EValidacaoItemPedidoPorTipoPedido {

        List<String> listaCodProdutosUsaveisPorTipoPedido =
                ProdutoTipoPedido.listarCodProdutosUsaveisPorTipoPedido(configTipoPedido.getCodTipoPedido());
        // An empty allowed list means the order type places no product restriction, so every item
        // passes.
        if (listaCodProdutosUsaveisPorTipoPedido.isEmpty()) return;

        StringBuilder msgProdutos = new StringBuilder();

        boolean validOk;
        List<ItemPedido> itensNaoUsaveis = new ArrayList<>();
        // All items are scanned instead of stopping at the first failure, so the exception carries
        // every rejected item and the message names each product. Example: allowed ["A", "B"] with
        // items A and C rejects only C.
        for (ItemPedido item : PedidoEmEdicao.getInstance().getItensDoPedido()) {
            validOk = false;
            for (String codProduto : listaCodProdutosUsaveisPorTipoPedido) {
                if (codProduto.equals(item.getCodProduto())) {
                    validOk = true;
                    break;
                }
            }
            if (!validOk) {
                itensNaoUsaveis.add(item);
                // Each rejected product's description is formatted through the produto_x resource
                // and appended, building the list that fills the final message.
                msgProdutos.append(String.format(RString.obter(R.string.produto_x),
                        item.getProduto().getDescricao()));
            }
        }
        if (!itensNaoUsaveis.isEmpty()) {
            throw new EValidacaoItemPedidoPorTipoPedido(
                    String.format(RString.obter(R.string.produtos_abaixo_nao_existem_tipo_pedido),
                            configTipoPedido.getDescTipoPedido(),
                            msgProdutos),
                    itensNaoUsaveis);
        }

    }

}
