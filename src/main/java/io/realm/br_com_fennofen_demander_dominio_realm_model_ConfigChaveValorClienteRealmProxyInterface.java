package io.realm;

/**
 * The interface Realm's annotation processor generates for ConfigChaveValorCliente: the accessors
 * of its persisted fields, which ConfigChaveValorCliente implements over its plain fields.
 */
public interface br_com_fennofen_demander_dominio_realm_model_ConfigChaveValorClienteRealmProxyInterface {
    String realmGet$chaveConfigChaveClienteFennofen();
    void realmSet$chaveConfigChaveClienteFennofen(String value);
    int realmGet$idConfigChaveValorClienteFennofen();
    void realmSet$idConfigChaveValorClienteFennofen(int value);
    String realmGet$uid();
    void realmSet$uid(String value);
    String realmGet$valorConfiguradoConfigClienteFennofen();
    void realmSet$valorConfiguradoConfigClienteFennofen(String value);
}
