/*
 * Changes a price policy's applied value by recalculating a copy made with
 * CenarioPoliticaDePreco.clone. Only the copy's type, applied value and calculated value are then
 * written back. Because the write-back comes after the recalculation, an exception from
 * UcRecalculaPoliticaPreco leaves those fields of the original as they were. Any other field the
 * recalculation changes on the copy is discarded.
 */
package br.com.fennofen.demander.negocio.politicas_desconto_acrescimo;

import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.controller.CenarioPoliticaDePreco;

public class UcAlteraPercentualPoliticaPreco {

    private final CenarioPoliticaDePreco _politica;
    private final double _novoValorAplicado;

    public UcAlteraPercentualPoliticaPreco(CenarioPoliticaDePreco politica, double novoValorAplicado) {
        _politica = politica;
        _novoValorAplicado = novoValorAplicado;
    }

    public void executar() throws Exception {
        CenarioPoliticaDePreco politicaTeste = CenarioPoliticaDePreco.clone(_politica);
        politicaTeste.valorAplicado = _novoValorAplicado;
        new UcRecalculaPoliticaPreco(politicaTeste, politicaTeste.valorBase, politicaTeste.valorAplicado).executar();

        _politica.politicaDescAcresTipo = politicaTeste.politicaDescAcresTipo;
        _politica.valorAplicado = politicaTeste.valorAplicado;
        _politica.valorCalculado = politicaTeste.valorCalculado;
    }
}
