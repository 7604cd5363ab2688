package br.com.fennofen.demander.negocio.titulos;

import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The search of the financial titles screen (TituloFinanceiro.listarTitulos): seller, client, typed
 * text, status, due-date range and sort column.
 */
@Getter
@Setter
public class FiltroTituloFinanceiro {

    private Vendedor vendedor;
    private Cliente cliente;
    private String filtroDigitado;
    private Object status;
    private Date dtInicio;
    private Date dtFinal;
    private String campoOrdenacao = "";

    /**
     * The seller codes whose titles may be listed: the chosen seller alone, or, with the "all
     * sellers" entry chosen, every seller the logged-in manager manages plus the manager.
     */
    public Integer[] obterArrayVendedoresGerenciados() {
        List<Integer> codigos = new ArrayList<>();
        if (vendedor.isVendedorTODOS()) {
            codigos.addAll(VendedorDAO.getInstance().obterListaIntegerCodVendedoresGerenciados());
            String codLogado = Util.getVendedorLogado().getCodigo();
            if (Util.isNotEmpty(codLogado)) {
                codigos.add(Integer.parseInt(codLogado));
            }
        } else {
            codigos.add(Integer.parseInt(vendedor.getCodigo()));
        }
        return codigos.toArray(new Integer[0]);
    }
}
