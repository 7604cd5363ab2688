/*
 * Pairs a realmGet$ getter with a realmSet$ setter for each of the 24 persisted address fields,
 * with the field's name after the dollar sign and one type on both sides. An implementing class
 * must provide all 48 methods, so adding, renaming or retyping a field means changing both halves
 * here and in that class.
 */
package io.realm;

/**
 * The interface Realm's annotation processor generates for EnderecoEntrega: the accessors of its
 * persisted fields, which EnderecoEntrega implements over its plain fields.
 */
public interface br_com_fennofen_demander_dominio_realm_model_EnderecoEntregaRealmProxyInterface {
    /**
     * ativo and precisaSincronizar are primitive booleans and can never be null; every other field
     * is a String or Integer that may be null.
     */
    boolean realmGet$ativo();
    void realmSet$ativo(boolean ativo);
    String realmGet$bairro();
    void realmSet$bairro(String bairro);
    String realmGet$cep();
    void realmSet$cep(String cep);
    String realmGet$contato1();
    void realmSet$contato1(String contato1);
    String realmGet$contato2();
    void realmSet$contato2(String contato2);
    String realmGet$cpfCnpj();
    void realmSet$cpfCnpj(String cpfCnpj);
    String realmGet$descricao();
    void realmSet$descricao(String descricao);
    String realmGet$filiaisRelacionadas();
    void realmSet$filiaisRelacionadas(String filiaisRelacionadas);
    /**
     * idCidade and idCliente are boxed Integer, so either can hold null, unlike the primitive int
     * id below.
     */
    Integer realmGet$idCidade();
    void realmSet$idCidade(Integer idCidade);
    Integer realmGet$idCliente();
    void realmSet$idCliente(Integer idCliente);
    /**
     * A primitive int, so this id always reads as a number and never as null.
     */
    int realmGet$idEnderecoEntrega();
    void realmSet$idEnderecoEntrega(int idEnderecoEntrega);
    String realmGet$latitude();
    void realmSet$latitude(String latitude);
    String realmGet$longitude();
    void realmSet$longitude(String longitude);
    String realmGet$numero();
    void realmSet$numero(String numero);
    boolean realmGet$precisaSincronizar();
    void realmSet$precisaSincronizar(boolean precisaSincronizar);
    String realmGet$referencia();
    void realmSet$referencia(String referencia);
    String realmGet$rua();
    void realmSet$rua(String rua);
    String realmGet$telefone1();
    void realmSet$telefone1(String telefone1);
    String realmGet$telefone2();
    void realmSet$telefone2(String telefone2);
    String realmGet$tipoEndereco();
    void realmSet$tipoEndereco(String tipoEndereco);
    String realmGet$uid();
    void realmSet$uid(String uid);
    String realmGet$uniqueId();
    void realmSet$uniqueId(String uniqueId);
    String realmGet$uniqueIdCliente();
    void realmSet$uniqueIdCliente(String uniqueIdCliente);
    String realmGet$vendedoresRelacionados();
    void realmSet$vendedoresRelacionados(String vendedoresRelacionados);
}
