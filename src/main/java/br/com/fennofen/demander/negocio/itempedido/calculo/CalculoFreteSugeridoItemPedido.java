/*
 * Computes the suggested freight value of one order item from the freight range detail matched by
 * the customer's freight range code and the product's group. The suggestion stays 0 when any of
 * these hold: suggestions are configured off, the price list already embeds freight, the customer
 * has no freight range code, the order's freight type disables suggestions, or no detail matches.
 * Context and item must be set before executar. The context is used only to build the message for
 * a missing price list.
 */
package br.com.fennofen.demander.negocio.itempedido.calculo;

import android.content.Context;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.FaixaFreteDetalhamento;
import br.com.fennofen.demander.dominio.realm.model.TipoFrete;
import br.com.fennofen.demander.dominio.sqlite.DAO.ListaPrecoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPreco;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class CalculoFreteSugeridoItemPedido {
    private Context context;
    private ItemPedido itemPedido;

    public CalculoFreteSugeridoItemPedido setContext(Context context) {
        this.context = context;
        return this;
    }

    public CalculoFreteSugeridoItemPedido setItemPedido(ItemPedido itemPedido) {
        this.itemPedido = itemPedido;
        return this;
    }


    public void executar() throws Exception {
        // The accumulator stays 0 whenever any condition below fails, so the item then ends up
        // with a zero suggestion.
        double valor = 0;

        try {
            if ( ! ConfiguracoesAdicionais.isSugestaoFreteNaoSugerir() ){
                ListaPreco listaPreco = ListaPrecoDAO.getInstance().FindOneByCodigo(PedidoEmEdicao.getInstance().getCodListaPreco());
                if (listaPreco == null) {
                    throw new ETryedExceptionSemSentry(context.getString(R.string.Lista_de_preco_nao_selecionada));
                }

                if (!listaPreco.isTemFreteEmbutidoNoValor() &&
                        !Util.isEmpty( PedidoEmEdicao.getInstance().getCliente().getCodFaixaFrete() ) ) {

                    TipoFrete tipoFrete = PedidoEmEdicao.getInstance().getTipoFrete();
                    // A null freight type counts as allowing a suggestion.
                    if (tipoFrete == null || tipoFrete.getSugerirFrete()) {

                        FaixaFreteDetalhamento detalhamento = FaixaFreteDetalhamento.obter(
                                PedidoEmEdicao.getInstance().getCliente().getCodFaixaFrete(),
                                itemPedido.getProduto().getCodGrupoProduto());
                        if (detalhamento != null) {
                            String campoMultiplicador = detalhamento.getCampoMultiplicador();
                            if (!Util.isEmpty(campoMultiplicador)) {
                                // Lower-casing makes the match case-insensitive, and each contains
                                // check is independent, so one field naming several multipliers
                                // adds one term per name. Example: unit value 2.0 with
                                // "PesoBruto;Qtde", gross weight 10 and quantity 3 gives 2.0*10 +
                                // 2.0*3 = 26.
                                campoMultiplicador = campoMultiplicador.toLowerCase();

                                if (campoMultiplicador.contains("pesobruto")) {
                                    valor += detalhamento.getValorUnitario() * itemPedido.getPesoBruto();
                                }
                                if (campoMultiplicador.contains("pesoliquido")) {
                                    valor += detalhamento.getValorUnitario() * itemPedido.getPesoLiquido();
                                }
                                if (campoMultiplicador.contains("qtde")) {
                                    valor += detalhamento.getValorUnitario() * itemPedido.getQuantidade();
                                }
                                if (campoMultiplicador.contains("valortotalprodutoscomdesconto")) {
                                    valor += detalhamento.getValorUnitario() * itemPedido.getValorTotalProdutosComDesconto();
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            // This runs even when the missing-price-list exception propagates, so the item then
            // carries 0 rather than its previous suggestion.
            itemPedido.setValorFreteSugerido(valor);
        }
    }
}
