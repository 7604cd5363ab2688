/*
 * Recalculates one price-policy scenario for a new base value and applied value, writing the
 * results back into the given CenarioPoliticaDePreco when executar is called. A percentual policy
 * delegates the calculation to Calculo. A value policy adds the applied amount to the base and
 * flags the policy invalid if the total drops below zero. Only the value branch sets or clears
 * erroPoliticaInvalida.
 */
package br.com.fennofen.demander.negocio.politicas_desconto_acrescimo;

import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.controller.CenarioPoliticaDePreco;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.exceptions.ExPoliticaPrecoInvalidaValorMenorQueZero;

public class UcRecalculaPoliticaPreco {

    private CenarioPoliticaDePreco _politica;
    private double _novoValorBase;
    private double _novoValorAplicado;

    public UcRecalculaPoliticaPreco(CenarioPoliticaDePreco politica, double novoValorBase, double novoValorAplicado) {
        this._politica = politica;
        this._novoValorBase = novoValorBase;
        this._novoValorAplicado = novoValorAplicado;
    }

    public void executar() {

        double valorBaseInicial = _novoValorBase;

        double valorAplicado = _novoValorAplicado;

        _politica.valorBase = valorBaseInicial;

        if (_politica.tipoCalculo.isTipoCalculoPercentual()) {
            _politica.valorCalculado = Calculo.somarOuSubtrairPercentual(_novoValorBase, valorAplicado);
            // Both the percentual and the value branch store the applied value.
            _politica.valorAplicado = valorAplicado;
        }

        if (_politica.tipoCalculo.isTipoCalculoValor()) {
            // Example: base 100 and applied -30 give 70, and the error is cleared. Base 100 and
            // applied -150 give -50, so valorCalculado falls back to 100 and the error is set.
            _politica.valorCalculado = _novoValorBase + valorAplicado;
            _politica.valorAplicado = valorAplicado;
            // valor negativo invalida a politica e mantem o valor base
            if (_politica.valorCalculado < 0.0) {
                _politica.valorCalculado = _novoValorBase;
                _politica.erroPoliticaInvalida = new ExPoliticaPrecoInvalidaValorMenorQueZero();
            } else {
                _politica.erroPoliticaInvalida = null;
            }
        }

        // Runs last, after valorBase, valorCalculado and valorAplicado have their new values.
        _politica.politicaDescAcresTipo = _politica.obterPoliticaDescAcrescTipo();

    }
}
