/*
 * Checks which price of a ListaPrecoProduto applies and which sale quantities its package allows.
 * Prices are set up in memory with no database: a promotion valid from yesterday to today,
 * prefixed price options, a payment condition factor and a locked price. Each step changes one
 * setting and checks how that setting moves the result.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.Formatacao;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** Which price of a price-list entry applies, and the package quantities it may be sold in. */
public class ListaPrecoProdutoTest {

    @Test
    public void travadoVemAntesDoPrefixadoQueVemAntesDaPromocaoDentroDaVigencia() {
        ListaPrecoProduto lpp = new ListaPrecoProduto();
        lpp.setValor(20);
        lpp.setPromocaoValor(15.0);
        lpp.setPromocaoDataInicio(Data.somarDias(Data.Hoje(), -1));
        lpp.setPromocaoDataFim(Data.Hoje());
        // The promotion runs from yesterday to today, so it is shown.
        assertTrue(lpp.isExibirPrecoPromocao());

        // The options use a decimal comma and spaces and include a zero entry.
        lpp.setOpcoesDePrecoPreFixado("18,50; 0 ;17");
        // Once prefixed options exist, the promotion is no longer shown.
        assertFalse(lpp.isExibirPrecoPromocao());
        assertTrue(lpp.isPrecoPrefixadoEnquadradoNaHierarquia());
        // The zero entry is dropped from the valid values.
        assertEquals(Arrays.asList(18.5, 17.0), lpp.getValoresPreFixadosValidos());
        assertEquals(18.5, lpp.getValorPreFixadoSemJurosDaCondicaoByPosicao(0), 0.0001);
        // Positions count the raw entries, zero included, so position 2 is 17.
        assertEquals(17.0, lpp.getValorPreFixadoSemJurosDaCondicaoByPosicao(2), 0.0001);

        // The options shown carry the payment-condition factor and read back as numbers.
        lpp.setFatoresDeJurosDesc(Collections.singletonList(1.1));
        // The first option multiplied by the payment condition's factor: 18.5 × 1.1 = 20.35, read
        // back from its formatted text.
        assertEquals(20.35, Formatacao.obterDoubleDaString(lpp.getValoresPreFixadosFormatados().get(0)), 0.001);

        lpp.setPrecoTravado(0.0);
        // A locked price of 0 is treated as no lock, so the prefixed options still apply.
        assertTrue(lpp.isPrecoPrefixadoEnquadradoNaHierarquia());
        lpp.setPrecoTravado(19.0);
        assertFalse(lpp.isPrecoPrefixadoEnquadradoNaHierarquia());
        // A locked price of 19 overrides the prefixed options and becomes the price before
        // payment-condition interest.
        assertEquals(19.0, lpp.getValorSemJurosCondPag(), 0.0001);

        lpp.setPromocaoDataInicio(Data.somarDias(Data.Hoje(), 1));
        // A promotion that starts tomorrow is not active.
        assertFalse(lpp.temPromocao());
        lpp.setPromocaoDataInicio(null);
        lpp.setPromocaoDataFim(Data.somarDias(Data.Hoje(), -1));
        // With no start date, a promotion that ended yesterday is not active either.
        assertFalse(lpp.temPromocao());
    }

    @Test
    public void quantidadeVendidaEmMultiplosDaEmbalagemOuDosMultiplosPermitidos() {
        ListaPrecoProduto lpp = new ListaPrecoProduto();
        // With no package size set, any quantity, such as 7, is accepted.
        assertTrue(lpp.isQtdeVendaCompativelComEmbalagem(7));

        lpp.setQtdeEmbalagem(6);
        lpp.setMultiplosPermitidosPorEmbalagem("10;6");
        // With a package of 6 and extra multiples 10 and 6: 18 is 3 × 6, 20 is 2 × 10, and 13 is a
        // multiple of neither.
        assertTrue(lpp.isQtdeVendaCompativelComEmbalagem(18));
        assertTrue(lpp.isQtdeVendaCompativelComEmbalagem(20));
        assertFalse(lpp.isQtdeVendaCompativelComEmbalagem(13));
        // The message lists the allowed multiples in ascending order with duplicates merged.
        assertEquals("6, 10", lpp.obterTodosMultiplosPermitidosParaMsg());
        assertEquals(6, lpp.getQtdeEmbalagemOuUm(), 0.0001);
    }
}
