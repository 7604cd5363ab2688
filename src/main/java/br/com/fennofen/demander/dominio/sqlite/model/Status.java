/*
 * Status record holding a code, a description, an active flag, a credit-limit flag and a color
 * text.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

public class Status extends IdObject {
    private static final long serialVersionUID = 1L;
    private String codigo = null;
    private String descricao = null;
    /**
     * Boxed, so it stays null until set, and unboxing it without a check would throw.
     */
    private Boolean ativo;
    private boolean consideraLimiteCredito = false;
    private String corHexadecimal;

    /**
     * Null descriptions are stored as empty strings, and getDescricao also returns an empty string
     * while the field is still null from construction.
     */
    public void setDescricao(String descricao) {
        if (descricao == null){
            this.descricao = "";
        }else{
            this.descricao = descricao;
        }
    }
    public String getDescricao(){
        return this.descricao == null ? "" : this.descricao;
    }
    public void setCodigo(String codigo) { this.codigo = codigo;
    }
    public String getCodigo() {
        return codigo;
    }
    public Boolean getAtivo() {
        return ativo;
    }
    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

    public boolean isConsideraLimiteCredito() {
        return consideraLimiteCredito;
    }

    public void setConsideraLimiteCredito(boolean consideraLimiteCredito) {
        this.consideraLimiteCredito = consideraLimiteCredito;
    }

    public String getCorHexadecimal() {
        return corHexadecimal;
    }

    public void setCorHexadecimal(String corHexadecimal) {
        this.corHexadecimal = corHexadecimal;
    }
}
