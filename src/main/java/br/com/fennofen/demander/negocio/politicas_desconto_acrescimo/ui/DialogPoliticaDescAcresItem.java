/*
 * Item-level form of the discount and surcharge policy dialog, which reports item application and
 * fills the inherited cenarioPoliticas list from the order item's stored JSON. With the price
 * policy module enabled, it first runs the policy builder on the item and then reads that item's
 * JSON. With the module disabled, it only parses the JSON.
 */
package br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.ui;

import br.com.fennofen.demander.negocio.global.ConfigGlobais;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.controller.CenarioPoliticaDePreco;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.controller.ConstrutorCenarioDescontosAcrescimos;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums.PoliticaAplicacao;

public class DialogPoliticaDescAcresItem extends CustomDialogPoliticaDescAcres {

    public DialogPoliticaDescAcresItem() {
        super();
    }

    @Override
    public void inicializar() throws Exception {
        super.init();
    }

    @Override
    public PoliticaAplicacao obterTipoAplicacao() {
        return PoliticaAplicacao.APLICA_NO_ITEM;
    }

    @Override
    public void carregarPoliticasEnquadradas() throws Exception {
        // On the enabled path the builder runs on itemPedido before its JSON is read, so the
        // parsed scenarios come after whatever aplicarPoliticas writes to the item.
        if(ConfigGlobais.getInstance().comportamentoModuloPoliticaDePreco().estaHabilitado()) {
            // With no item, cenarioPoliticas is left as the superclass set it.
            if (itemPedido != null) {
                new ConstrutorCenarioDescontosAcrescimos()
                        .setProduto(produto)
                        .setQtdeDeVenda(itemPedido.getQuantidade())
                        .setValorBaseInicial(valorBaseInicial)
                        .aplicarPoliticas(itemPedido);
                // Appends to the existing list, placing a scenario built with (false, true) ahead
                // of the parsed ones.
                cenarioPoliticas.add(new CenarioPoliticaDePreco(false, true));
                cenarioPoliticas.addAll(CenarioPoliticaDePreco.fromStringJSONArray(itemPedido.getJsonDescontosAcrescimos()));
            }
        }
        else if (itemPedido != null) {
            // Unlike the enabled path, this replaces the list instead of appending to it.
            cenarioPoliticas = CenarioPoliticaDePreco.fromStringJSONArray(itemPedido.getJsonDescontosAcrescimos());
        }
    }
}
