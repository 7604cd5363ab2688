/*
 * Filters price-policy scenarios. Scenarios whose status is digitado are always kept. The rest are
 * grouped by obterHashAgrupamentoMenorLinha and cut down to those on the lowest linha of each
 * group. The result lists the digitado scenarios first, in input order, followed by each group's
 * survivors in the order the groups were first seen.
 */
package br.com.fennofen.demander.negocio.politicas_desconto_acrescimo;

import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.controller.CenarioPoliticaDePreco;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UcAplicarPoliticasMenorLinha {
    private List<CenarioPoliticaDePreco> listaPoliticas;

    public List<CenarioPoliticaDePreco> getListaPoliticas() {
        return listaPoliticas;
    }

    public UcAplicarPoliticasMenorLinha setListaPoliticas(List<CenarioPoliticaDePreco> listaPoliticas) {
        this.listaPoliticas = listaPoliticas;
        return this;
    }

    public UcAplicarPoliticasMenorLinha() {
    }

    public List<CenarioPoliticaDePreco> executar() {
        Map<String, List<CenarioPoliticaDePreco>> agrupadoPorPlPp = new LinkedHashMap<>();
        List<CenarioPoliticaDePreco> listaRetorno = new ArrayList<>();

        // setListaPoliticas must run before executar, which iterates this list directly.
        for (CenarioPoliticaDePreco politica : getListaPoliticas()) {
            if (politica.getStatusPoliticaDePreco().isStatusDigitado()) {
                listaRetorno.add(politica);
                continue;
            }

            // LinkedHashMap keeps the groups in first-seen order, and that fixes the order of the
            // output.
            agrupadoPorPlPp
                    .computeIfAbsent(politica.obterHashAgrupamentoMenorLinha(), k -> new ArrayList<>())
                    .add(politica);
        }

        for (List<CenarioPoliticaDePreco> lista : agrupadoPorPlPp.values()) {
            Integer menorLinha = obterMenorLinhaCenario(lista);
            if (menorLinha == null) continue;

            // Ties are all kept: a group with linhas 3, 1 and 1 returns both scenarios on linha 1.
            for (CenarioPoliticaDePreco politica : lista) {
                if (menorLinha.equals(politica.getLinha()))
                    listaRetorno.add(politica);
            }
        }

        return listaRetorno;
    }

    private static Integer obterMenorLinhaCenario(List<CenarioPoliticaDePreco> lista) {
        Integer retorno = null;
        for (CenarioPoliticaDePreco c : lista) {
            retorno = (retorno == null || c.getLinha() < retorno) ? c.getLinha() : retorno;
        }
        return retorno;
    }

}
