/*
 * Holds reserved-stock figures per product as Realm records: total, reserved and available
 * balances, plus a stock date kept as text. Rows are created from EstoqueReservadoTemp holders
 * inside the caller's write transaction. The static queries open and close their own Realm and
 * return either product code lists or a detached copy.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.List;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

public class EstoqueReservado extends RealmObject implements iImportacaoRealm<EstoqueReservado> {

    @Getter @Setter private String dataEstoque;
    @PrimaryKey @Getter @Setter private String uid;
    @Index @Getter @Setter private String codProduto;
    @Getter @Setter private double saldoEstoque;
    @Getter @Setter private double saldoReservado;
    @Getter @Setter private double saldoDisponivel;

    @Override
    public String colunaDeleteUpdate(){
        return "";
    }

    @Override
    public String valorDeleteUpdate(EstoqueReservado model){
        return "";
    }

    @Override
    public EstoqueReservado criarByTokenizer(StringTokenizer st) {
        return null;
    }

    public static EstoqueReservado criarByTemp(Realm realm, EstoqueReservadoTemp temp) {
        // createObject with a primary key needs an open write transaction on this realm; since
        // getUUID yields a new id on each call, every call inserts a new row and never updates an
        // existing one for the same product.
        EstoqueReservado estoqueReservado = realm.createObject(EstoqueReservado.class, temp.getUUID());
        estoqueReservado.setCodProduto(temp.getCodProduto());
        estoqueReservado.setDataEstoque(temp.getDataEstoque());
        estoqueReservado.setSaldoEstoque(temp.getSaldoEstoque());
        estoqueReservado.setSaldoReservado(temp.getSaldoReservado());
        estoqueReservado.setSaldoDisponivel(temp.getSaldoDisponivel());
        return estoqueReservado;
    }

    public static List<String> obterCodProdutosComEstoque() {
        try (Realm realm = RealmUtils.getRealm()) {
            // Only rows with saldoDisponivel strictly above zero count, so a product at 0 is left
            // out; the codes are copied into a plain list before the realm closes, and duplicates
            // are kept.
            return realm.where(EstoqueReservado.class).greaterThan("saldoDisponivel", 0).findAll()
                    .stream().map(est->est.getCodProduto()).collect(Collectors.toList());
        }
    }

    public static List<String> obterCodProdutos() {
        try (Realm realm = RealmUtils.getRealm()) {
            // Same mapping without the balance filter; the result is an empty list when the table
            // has no rows.
            return realm.where(EstoqueReservado.class).findAll()
                    .stream().map(est->est.getCodProduto()).collect(Collectors.toList());
        }
    }

    public static EstoqueReservado obterbyCodProduto(String codProduto) {
        try (Realm realm = RealmUtils.getRealm()) {
            EstoqueReservado estoque = realm.where(EstoqueReservado.class)
                    .equalTo("codProduto", codProduto)
                    .findFirst();
            if (estoque == null) {
                return null;
            }
            return realm.copyFromRealm(estoque);
        }
    }

}
