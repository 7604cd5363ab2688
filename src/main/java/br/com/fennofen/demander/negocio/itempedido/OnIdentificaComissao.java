package br.com.fennofen.demander.negocio.itempedido;

import br.com.fennofen.demander.dominio.sqlite.model.ComissaoConfig;

/**
 * Receives the commission setting found for a sale, or null when none applies.
 */
public interface OnIdentificaComissao {

    void executar(ComissaoConfig configComissao);
}
