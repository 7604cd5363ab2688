/*
 * Checks that a price list is allowed for an order type. The two fluent setters collect both
 * values, then executar either returns quietly or throws EListaPrecoNaoLiberadaPeloTipoPedido.
 */
package br.com.fennofen.demander.domain.tipo_pedido;

import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPreco;
import br.com.fennofen.demander.infraestrutura.exception.EListaPrecoNaoLiberadaPeloTipoPedido;

import java.util.List;

public class UcValidarListaPrecoPeloTipoPedido {

    private ConfigTipoPedido tipoPedido;
    private ListaPreco listaPreco;

    public UcValidarListaPrecoPeloTipoPedido setTipoPedido(ConfigTipoPedido pTipoPedido){
        this.tipoPedido = pTipoPedido;
        return this;
    }

    public UcValidarListaPrecoPeloTipoPedido setListaPreco(ListaPreco pListaPreco){
        this.listaPreco = pListaPreco;
        return this;
    }

    public void executar() throws EListaPrecoNaoLiberadaPeloTipoPedido {
        // If either value is missing there is nothing to compare, so the check passes.
        if (tipoPedido == null || listaPreco == null){
            return;
        }

        List<String> listasPreco = tipoPedido.obterListasPrecoLiberadas();

        // Lista vazia: todas as listas de preço são liberadas
        if (listasPreco.isEmpty()){
            return;
        }

        // Codes are compared exactly. For example, allowed ["01", "05"] with list code "05"
        // returns, while code "07" falls through to the throw.
        for (String codigo : listasPreco) {
            if (codigo.equals(listaPreco.getCodigo())){
                return;
            }
        }

        throw new EListaPrecoNaoLiberadaPeloTipoPedido(tipoPedido, listaPreco);
    }
}
