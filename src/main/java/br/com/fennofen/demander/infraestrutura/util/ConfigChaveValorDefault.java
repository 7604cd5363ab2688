package br.com.fennofen.demander.infraestrutura.util;

/**
 * A key of the company's key/value settings (ConfigChaveValorCliente) and the value it takes when
 * the company has not set it.
 */
public class ConfigChaveValorDefault {
    private final String chave;
    private final String valorDefault;

    public ConfigChaveValorDefault(String chave, String valorDefault) {
        this.chave = chave;
        this.valorDefault = valorDefault;
    }

    public String getChave() {
        return chave;
    }

    public String getValorDefault() {
        return valorDefault;
    }
}
