/*
 * Holds the criteria chosen on the financial titles screen and turns the seller choice into the
 * array of seller codes the title query may cover.
 */
package br.com.fennofen.demander.negocio.titulos;

import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The search of the financial titles screen (TituloFinanceiro.listarTitulos): seller, client, typed
 * text, status, due-date range and sort column.
 */
public class FiltroTituloFinanceiro {

    /**
     * Must be set before obterArrayVendedoresGerenciados is called, which reads it without a null
     * check.
     */
    private Vendedor vendedor;
    private Cliente cliente;
    private String filtroDigitado;
    private Object status;
    private Date dtInicio;
    private Date dtFinal;
    /**
     * Starts empty rather than null, so a filter with no sort column chosen still returns a
     * string.
     */
    private String campoOrdenacao = "";

    /**
     * The seller codes whose titles may be listed: the chosen seller alone, or, with the "all
     * sellers" entry chosen, every seller the logged-in manager manages plus the manager.
     */
    public Integer[] obterArrayVendedoresGerenciados() {
        List<Integer> codigos = new ArrayList<>();
        // With the "all sellers" entry chosen, the codes come from the managed-sellers query and
        // not from the entry itself, whose code is not read.
        if (vendedor.isVendedorTODOS()) {
            codigos.addAll(VendedorDAO.getInstance().obterListaIntegerCodVendedoresGerenciados());
            String codLogado = Util.getVendedorLogado().getCodigo();
            // The logged-in seller's code is added only when it is not empty, so parseInt never
            // receives an empty string here.
            if (Util.isNotEmpty(codLogado)) {
                codigos.add(Integer.parseInt(codLogado));
            }
        } else {
            // Codes are numeric strings; a non-numeric code makes parseInt throw
            // NumberFormatException to the caller.
            codigos.add(Integer.parseInt(vendedor.getCodigo()));
        }
        // The zero-length array only sets the element type, and toArray returns a new array sized
        // to the list; for example, three managed sellers plus the manager give four codes.
        return codigos.toArray(new Integer[0]);
    }

    public Vendedor getVendedor() {
        return vendedor;
    }

    public void setVendedor(Vendedor vendedor) {
        this.vendedor = vendedor;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public String getFiltroDigitado() {
        return filtroDigitado;
    }

    public void setFiltroDigitado(String filtroDigitado) {
        this.filtroDigitado = filtroDigitado;
    }

    public Object getStatus() {
        return status;
    }

    public void setStatus(Object status) {
        this.status = status;
    }

    public Date getDtInicio() {
        return dtInicio;
    }

    public void setDtInicio(Date dtInicio) {
        this.dtInicio = dtInicio;
    }

    public Date getDtFinal() {
        return dtFinal;
    }

    public void setDtFinal(Date dtFinal) {
        this.dtFinal = dtFinal;
    }

    public String getCampoOrdenacao() {
        return campoOrdenacao;
    }

    public void setCampoOrdenacao(String campoOrdenacao) {
        this.campoOrdenacao = campoOrdenacao;
    }
}
