package br.com.fennofen.demander.infraestrutura.interfaces;

import br.com.fennofen.demander.dominio.sqlite.model.CondicaoPagamento;
import br.com.fennofen.demander.dominio.sqlite.model.FormaPagamento;

/**
 * The order screen's payment fields, filled or cleared by the payment condition and payment form
 * choosers.
 */
public interface IHandlerCondicaoFormaPagamento {
    void preencherCondicaoPagamento(CondicaoPagamento condicaoPagamento);

    void limparCondicaoPagamento();

    void preencherFormaPagamento(FormaPagamento formaPagamento);

    void limparFormaPagamento();
}
