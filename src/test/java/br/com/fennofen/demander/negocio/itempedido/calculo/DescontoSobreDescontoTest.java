package br.com.fennofen.demander.negocio.itempedido.calculo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The split of an item's discount into its own part and the order's discount over discount (DSD):
 * the sale price carries the DSD, so the price without it, the DSD amount and the item's own
 * discount percentage are worked back from it.
 */
public class DescontoSobreDescontoTest {

    @Test
    public void vendaComDSDSeparaDescontoDoItemEDescontoSobreDesconto() {
        // Table 100, the item at 10% (90), then 10% of DSD: sold at 81.
        assertEquals(180, new CalculoValorTotalSemDSD().setValorUnitarioDeVenda(81).setPercentualDescontoSobreDesconto(10).setQuantidade(2).executar(), 1e-9);
        assertEquals(18, new CalculoValorTotalDoDSD().setValorUnitarioDeVenda(81).setPercentualDescontoSobreDesconto(10).setQuantidade(2).executar(), 1e-9);
        assertEquals(10, new CalculoPercentualDescontoSemDSD().setValorUnitarioDeTabela(100).setValorUnitarioDeVenda(81).setPercentualDescontoSobreDesconto(10).executar(), 1e-9);

        // Without DSD nothing is taken off; above the table the percentage is negative (surcharge).
        assertEquals(0, new CalculoValorTotalDoDSD().setValorUnitarioDeVenda(81).setPercentualDescontoSobreDesconto(0).setQuantidade(2).executar(), 1e-9);
        assertEquals(-5, new CalculoPercentualDescontoSemDSD().setValorUnitarioDeTabela(100).setValorUnitarioDeVenda(105).setPercentualDescontoSobreDesconto(0).executar(), 1e-9);
        assertEquals(-5, new CalculoValorDescontoNoItem().setValorUnitarioDeTabela(100).setValorUnitarioDeVenda(105).executar(), 1e-9);
    }
}
