/*
 * Holds a product code and a quantity as strings, with equality and hashing based on codProduto
 * alone. Two instances with the same code but different qtde are equal, so a HashSet keeps only
 * one of them.
 */
package br.com.fennofen.demander.flutter.negocio.app_demander.demander_ia;

import java.util.Objects;

public class CenarioImportador {
	private String codProduto;
	private String qtde;

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (!(obj instanceof CenarioImportador))
            return false;

        CenarioImportador comparacao = (CenarioImportador) obj;

        // This instance's codProduto must be non-null; a null codProduto on the other object just
        // yields false.
        return this.getCodProduto().equals(comparacao.getCodProduto());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getCodProduto());
    }

    public String getCodProduto() {
		return codProduto;
	}
	public void setCodProduto(String codProduto) {
		this.codProduto = codProduto;
	}
	public String getQtde() {
		return qtde;
	}
	public void setQtde(String qtde) {
		this.qtde = qtde;
	}
}
