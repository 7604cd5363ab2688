package br.com.fennofen.demander.dominio.sqlite.model;

import br.com.fennofen.demander.dominio.realm.model.ContagemEstoqueRealm;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * A client's stock of one product counted on one date (SQLite table ContagemEstoque; the live
 * counts are in Realm, ContagemEstoqueRealm).
 */
@Getter @Setter
public class ContagemEstoque extends IdObject {
    private static final long serialVersionUID = 1L;

    private String uniqueID;
    private String codCliente;
    private String codProduto;
    private Date data;
    private double qtdeEmEstoque;
    private boolean precisaExportar;
    private boolean excluidoNoMobile;

    /**
     * Copies the count from Realm into this object and returns it.
     */
    public ContagemEstoque clone(ContagemEstoqueRealm contagem) {
        setUniqueID(contagem.getUniqueID());
        setCodCliente(contagem.getCodCliente());
        setCodProduto(contagem.getCodProduto());
        setData(contagem.getData());
        setQtdeEmEstoque(contagem.getQtdeEmEstoque());
        setExcluidoNoMobile(contagem.isExcluidoNoMobile());
        return this;
    }
}
