package br.com.fennofen.demander.domain.cota_carregamento;

import br.com.fennofen.demander.dominio.sqlite.model.Pedido;

/**
 * Source of the loading quota of an order's seller and company for the order's day.
 */
public interface ICotaCarregamentoRetorno {

    CotaCarregamentoRetorno obter(Pedido pPedido) throws Exception;
}
