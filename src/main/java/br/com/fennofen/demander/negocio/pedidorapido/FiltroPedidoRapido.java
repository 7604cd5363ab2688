/*
 * Lists the quick-order filter kinds and gives each a localized label through RString; the badge
 * controller shows that label as the badge text for every filter except a product group that has a
 * value set.
 */
package br.com.fennofen.demander.negocio.pedidorapido;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.RString;

public enum FiltroPedidoRapido {
    jaComprados,
    loteVencendo,
    emLancamento,
    emPromocao,
    grupoProduto,
    somenteComEstoque;

    @Override
    public String toString() {
        switch (this) {
            case jaComprados:
                return RString.obter(R.string.ja_comprados);
            case loteVencendo:
                return RString.obter(R.string.lote_vencendo);
            case somenteComEstoque:
                return RString.obter(R.string.somente_com_estoque);
            case emLancamento:
                return RString.obter(R.string.lancamentos);
            case emPromocao:
                return RString.obter(R.string.em_promocao);
            case grupoProduto:
                return RString.obter(R.string.grupo_de_produto);
            // All six constants have a case, so this empty label is reached only by a constant
            // added without one.
            default:
                return "";
        }
    }
}
