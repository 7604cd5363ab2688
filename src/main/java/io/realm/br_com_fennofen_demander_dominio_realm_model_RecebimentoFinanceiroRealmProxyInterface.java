/*
 * Declares a realmGet$ and realmSet$ pair, with one type for both, for each of the 13 persisted
 * receipt fields, so an implementer must provide all 26 methods. The Date import is needed only
 * for dataRecebimento.
 */
package io.realm;

import java.util.Date;

/**
 * The interface Realm's annotation processor generates for RecebimentoFinanceiro: the accessors of
 * its persisted fields, which RecebimentoFinanceiro implements over its plain fields.
 */
public interface br_com_fennofen_demander_dominio_realm_model_RecebimentoFinanceiroRealmProxyInterface {
    String realmGet$codFormaPagamento();
    void realmSet$codFormaPagamento(String codFormaPagamento);
    String realmGet$codTituloFinanceiro();
    void realmSet$codTituloFinanceiro(String codTituloFinanceiro);
    Integer realmGet$codVendedor();
    void realmSet$codVendedor(Integer codVendedor);
    Date realmGet$dataRecebimento();
    void realmSet$dataRecebimento(Date dataRecebimento);
    Integer realmGet$id();
    void realmSet$id(Integer id);
    Integer realmGet$idRecebimentoFinanceiro();
    void realmSet$idRecebimentoFinanceiro(Integer idRecebimentoFinanceiro);
    String realmGet$numParcela();
    void realmSet$numParcela(String numParcela);
    String realmGet$observacao();
    void realmSet$observacao(String observacao);
    /**
     * Every field here has a reference or boxed type, so any getter, the Boolean and Double ones
     * included, may return null.
     */
    Boolean realmGet$precisaExportar();
    void realmSet$precisaExportar(Boolean precisaExportar);
    Boolean realmGet$reciboImpresso();
    void realmSet$reciboImpresso(Boolean reciboImpresso);
    String realmGet$uid();
    void realmSet$uid(String uid);
    String realmGet$uniqueId();
    void realmSet$uniqueId(String uniqueId);
    Double realmGet$valor();
    void realmSet$valor(Double valor);
}
