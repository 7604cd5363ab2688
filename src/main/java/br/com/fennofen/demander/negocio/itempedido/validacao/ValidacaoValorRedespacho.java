/*
 * Checks an order item's unit redispatch value, but only when the field-obligation settings
 * require that field and the order being edited uses redispatch.
 */
package br.com.fennofen.demander.negocio.itempedido.validacao;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.infraestrutura.exception.EValorRedespachoInvalido;
import br.com.fennofen.demander.negocio.acaodevenda.CtrlObrigatoriedadeCampo;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

public class ValidacaoValorRedespacho {
    private ItemPedido itemPedido;

    public ValidacaoValorRedespacho setItemPedido(ItemPedido itemPedido) {
        this.itemPedido = itemPedido;
        return this;
    }

    public void executar() throws Exception{
        if (!CtrlObrigatoriedadeCampo.naoEstaObrigatorio(CtrlObrigatoriedadeCampo.Campo.valorUnitarioRedespacho)
                && PedidoEmEdicao.getInstance().utilizaRedespacho()){
            // Accepted values lie strictly between 0 and 100, so 0 and 100 both fail while 0.5 and
            // 99.9 pass.
            if (itemPedido.getValorUnitarioRedespacho() <= 0 || itemPedido.getValorUnitarioRedespacho() >= 100){
                throw new EValorRedespachoInvalido(itemPedido);
            }
        }
    }


}
