package br.com.fennofen.demander.negocio.politicas_desconto_acrescimo;

import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.controller.CenarioPoliticaDePreco;

/**
 * Compares a policy already applied (stored in the item's or the order's JSON) with the same level 3
 * policy built again from the current scenario. The scenario's limits win; the value the seller
 * applied is kept while it still fits them, otherwise the scenario's default stays.
 */
public class UcComparaPoliticaNivel3 {

    private final CenarioPoliticaDePreco politicaAplicada;
    private final CenarioPoliticaDePreco politicaCenario;

    public UcComparaPoliticaNivel3(CenarioPoliticaDePreco politicaAplicada, CenarioPoliticaDePreco politicaCenario) {
        this.politicaAplicada = politicaAplicada;
        this.politicaCenario = politicaCenario;
    }

    public CenarioPoliticaDePreco executar() {
        if (politicaCenario.isPercDentroDoIntervaloDisponivelDaPolitica(politicaAplicada.getValorAplicado())) {
            politicaCenario.setValorAplicado(politicaAplicada.getValorAplicado());
            politicaCenario.setTipoValorPoliticaDePreco(politicaAplicada.getPoliticaDescAcresTipo());
        }
        return politicaCenario;
    }
}
