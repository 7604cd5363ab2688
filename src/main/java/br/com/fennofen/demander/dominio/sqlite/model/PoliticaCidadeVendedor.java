/*
 * Plain data holder for a rule linking a seller code to a city code, with an active flag and an
 * integer behaviour value; it has only accessors and no logic.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

public class PoliticaCidadeVendedor extends IdObject{

    private static final long serialVersionUID = 1L;
    /**
     * The identifier is a String here, not an int.
     */
    private String idPoliticaCidadeVendedor;
    private String codigo;
    private String codVendedor;
    private String codCidade;
    /**
     * Stored as a raw int; this class does not interpret its meaning.
     */
    private int comportamento;
    private boolean ativo;


    public String getIdPoliticaCidadeVendedor() {
        return idPoliticaCidadeVendedor;
    }

    public void setIdPoliticaCidadeVendedor(String idPoliticaCidadeVendedor) {
        this.idPoliticaCidadeVendedor = idPoliticaCidadeVendedor;
    }
    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getCodVendedor() {
        return codVendedor;
    }

    public void setCodVendedor(String codVendedor) {
        this.codVendedor = codVendedor;
    }

    public String getCodCidade() {
        return codCidade;
    }

    public void setCodCidade(String codCidade) {
        this.codCidade = codCidade;
    }

    public int getComportamento() {
        return comportamento;
    }

    public void setComportamento(int comportamento) {
        this.comportamento = comportamento;
    }

    public boolean getAtivo() {
        return ativo;
    }
    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }
}
