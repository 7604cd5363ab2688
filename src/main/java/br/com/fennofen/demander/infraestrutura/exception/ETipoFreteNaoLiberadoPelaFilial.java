/*
 * Error saying that a freight type is not released for a branch unit, naming both in its message.
 */
package br.com.fennofen.demander.infraestrutura.exception;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.TipoFrete;
import br.com.fennofen.demander.dominio.sqlite.model.FilialUnidade;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class ETipoFreteNaoLiberadoPelaFilial extends ETryedExceptionSemSentry {
    public ETipoFreteNaoLiberadoPelaFilial(FilialUnidade filialUnidade, TipoFrete tipoFrete) {
        // The freight type shows only its code, turned to text by String.valueOf, and comes before
        // the branch, the reverse of the constructor's order.
        super(String.format(RString.obter(R.string.tipo_frete_x_nao_liberado_para_filial_x),
                String.valueOf(tipoFrete.getCodigo()), filialUnidade.getCodigoAndDescricao()));
    }
}
