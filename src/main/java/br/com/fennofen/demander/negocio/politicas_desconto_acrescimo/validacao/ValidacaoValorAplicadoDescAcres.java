/*
 * Checks one price policy scenario's applied value against its minimum and maximum and throws the
 * matching exception on the first bound it breaks. The caller sets the scenario fluently, then
 * calls executar, which returns normally when the value fits.
 */
package br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.validacao;

import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.controller.CenarioPoliticaDePreco;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.exceptions.EAcrescimoMaxExcedidoPoliticaPreco;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.exceptions.EAcrescimoMinNaoAtingidoPoliticaPreco;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.exceptions.EDescontoMaxExcedidoPoliticaPreco;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.exceptions.EDescontoMinNaoAtingidoPoliticaPreco;

public class ValidacaoValorAplicadoDescAcres {

    /**
     * Must be set through setCenario before executar; otherwise executar fails on the first
     * access.
     */
    private CenarioPoliticaDePreco cenario;

    public ValidacaoValorAplicadoDescAcres setCenario(CenarioPoliticaDePreco cenario) {
        this.cenario = cenario;
        return this;
    }

    public void executar() throws Exception {
        // Scenarios whose status is typed skip every range check.
        if(cenario.getStatusPoliticaDePreco().isStatusDigitado()){
            return;
        }

        // Range straddles zero, so a negative applied value is a discount and a positive one a
        // surcharge. For example, with min -5 and max 10, an applied -7 is below -5 and throws the
        // discount-maximum exception, while 12 throws the surcharge-maximum exception.
        if (cenario.getMinimo() < 0 && cenario.getMaximo() > 0) {
            if (cenario.getValorAplicado() <  cenario.getMinimo())
                throw new EDescontoMaxExcedidoPoliticaPreco(cenario);

            if (cenario.getValorAplicado() > cenario.getMaximo())
                throw new EAcrescimoMaxExcedidoPoliticaPreco(cenario);

        } else if (cenario.getPoliticaDescAcresTipo().isAcrescimoSelecionado()) {

            // Surcharge selected: the raw values are compared, and the minimum is checked before
            // the maximum.
            if (cenario.getValorAplicado() < cenario.getMinimo())
                throw new EAcrescimoMinNaoAtingidoPoliticaPreco(cenario);

            if (cenario.getValorAplicado() > cenario.getMaximo())
                throw new EAcrescimoMaxExcedidoPoliticaPreco(cenario);

        } else {

            // Otherwise it is treated as a discount and compared through the ...Positivo forms of
            // applied, minimum and maximum.
            if (cenario.getValorAplicadoPositivo() < cenario.getMinimoPositivo())
                throw new EDescontoMinNaoAtingidoPoliticaPreco(cenario);

            if (cenario.getValorAplicadoPositivo() > cenario.getMaximoPositivo())
                throw new EDescontoMaxExcedidoPoliticaPreco(cenario);
        }
    }

}
