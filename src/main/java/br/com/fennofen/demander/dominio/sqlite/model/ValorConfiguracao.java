/*
 * Holds one configuration entry as text, tied to a configuration code and its own code, with
 * overloads that store integers and dates as strings and getters that parse the text back.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ValorConfiguracao extends IdObject {
    
    private static final long serialVersionUID = 1L;
    
    private Integer codConfiguracao;
    
    private int codigo;
    
    private String valor;

    public Integer getCodConfiguracao() {
        return codConfiguracao;
    }

    public void setCodConfiguracao(Integer codConfiguracao) {
        this.codConfiguracao = codConfiguracao;
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public ValorConfiguracao(int codigo, String valor) {
        super();
        this.codigo = codigo;
        this.valor = valor;
    }

    public ValorConfiguracao() {
        super();
    }

    /**
     * Throws NumberFormatException when the text is null or not a decimal integer.
     */
    public Integer getValorAsInt() {
        return Integer.parseInt(this.valor);
    }

    public Boolean getValorAsBoolean() {
        // Gives true only for "true" in any letter case; null or any other text gives false.
        return Boolean.parseBoolean(this.valor);
    }

    public void setValor(Integer numero) {
        this.valor = String.valueOf(numero);
    }

    public void setValor(Date data) {
        // A null date stores the fixed text 2000-01-01 00:00, so it matches the layout of
        // formatted dates.
        if(data == null){
            this.valor = "2000-01-01 00:00";
            return;
        }
        // Formats in the default time zone to the minute, dropping seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        this.valor = sdf.format(data);
    }

    public String getValorAsDataHoraStr() {
        return this.valor;
    }
}
