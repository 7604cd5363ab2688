/*
 * Order-level form of the discount and surcharge policy dialog, which reports order application
 * with spreading over the items. It optionally recalculates policies for the whole order, then
 * loads the scenarios from the order being edited.
 */
package br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.ui;

import br.com.fennofen.demander.negocio.global.ConfigGlobais;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.controller.CenarioPoliticaDePreco;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.controller.ConstrutorCenarioDescontosAcrescimos;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums.PoliticaAplicacao;

public class DialogPoliticaDescAcresPedido extends CustomDialogPoliticaDescAcres {

    public DialogPoliticaDescAcresPedido() {
        super();
    }

    @Override
    public void inicializar() throws Exception {
        super.init();
    }

    @Override
    public PoliticaAplicacao obterTipoAplicacao() {
        return PoliticaAplicacao.APLICA_PEDIDO_RATEIA_NOS_ITENS;
    }

    @Override
    public void carregarPoliticasEnquadradas() throws Exception {

        // No item is passed to aplicarPoliticas here, so the builder works on the order as a whole
        // from valorBaseInicial.
        if(ConfigGlobais.getInstance().comportamentoModuloPoliticaDePreco().estaHabilitado()) {
            new ConstrutorCenarioDescontosAcrescimos()
                    .setValorBaseInicial(valorBaseInicial)
                    .aplicarPoliticas();
        }


        // Runs whether or not the module is enabled and always replaces cenarioPoliticas. The JSON
        // comes from the PedidoEmEdicao singleton, not from a field of the dialog.
        cenarioPoliticas = CenarioPoliticaDePreco.fromStringJSONArray(PedidoEmEdicao.getInstance().getJsonDescontosAcrescimos());
    }

}
