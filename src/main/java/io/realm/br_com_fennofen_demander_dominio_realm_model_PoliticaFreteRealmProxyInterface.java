package io.realm;

/**
 * The interface Realm's annotation processor generates for PoliticaFrete: the accessors of its
 * persisted fields, as br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxy (the
 * generated proxy, left out of the build) implements and calls them.
 */
public interface br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface {
    String realmGet$uid();
    void realmSet$uid(String value);
    int realmGet$idPoliticaFrete();
    void realmSet$idPoliticaFrete(int value);
    String realmGet$codigo();
    void realmSet$codigo(String value);
    String realmGet$codTransportadora();
    void realmSet$codTransportadora(String value);
    Double realmGet$valorMinimoPedido();
    void realmSet$valorMinimoPedido(Double value);
    Boolean realmGet$bloqueiaTransportadora();
    void realmSet$bloqueiaTransportadora(Boolean value);
    Boolean realmGet$exigeTransportadoraRedespacho();
    void realmSet$exigeTransportadoraRedespacho(Boolean value);
    String realmGet$codTipoFrete();
    void realmSet$codTipoFrete(String value);
    String realmGet$codFilial();
    void realmSet$codFilial(String value);
    String realmGet$codRegiao();
    void realmSet$codRegiao(String value);
    Boolean realmGet$ativo();
    void realmSet$ativo(Boolean value);
    Double realmGet$valorMinimoFrete();
    void realmSet$valorMinimoFrete(Double value);
}
