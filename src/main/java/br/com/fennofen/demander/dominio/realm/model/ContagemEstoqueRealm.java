package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ContagemEstoque;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A stock count the seller took at a client for one product on one day. A count set to zero is
 * kept as excluidoNoMobile so the server learns of the deletion; precisaExportar marks the ones
 * the sync still has to send.
 */
@Getter
@Setter
public class ContagemEstoqueRealm extends RealmObject {

    @PrimaryKey
    private String uid;
    @Index
    private String uniqueID;
    @Index
    private String codCliente;
    @Index
    private String codProduto;
    private String codVendedor;
    private Date data;
    private double qtdeEmEstoque;
    private boolean excluidoNoMobile;
    private boolean precisaExportar;

    private static Date inicioDoDia(Date data) {
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(data);
        calendario.set(Calendar.HOUR_OF_DAY, 0);
        calendario.set(Calendar.MINUTE, 0);
        calendario.set(Calendar.SECOND, 0);
        calendario.set(Calendar.MILLISECOND, 0);
        return calendario.getTime();
    }

    private static Date fimDoDia(Date data) {
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(inicioDoDia(data));
        calendario.add(Calendar.DAY_OF_MONTH, 1);
        calendario.add(Calendar.MILLISECOND, -1);
        return calendario.getTime();
    }

    /**
     * The count of the product at the client on the day of data, deleted ones included; null
     * when there is none.
     */
    public static ContagemEstoqueRealm obterByClienteProduto(Realm realm, String codCliente, String codProduto, Date data) {
        return realm.where(ContagemEstoqueRealm.class)
                .equalTo("codCliente", codCliente)
                .equalTo("codProduto", codProduto)
                .greaterThanOrEqualTo("data", inicioDoDia(data))
                .lessThanOrEqualTo("data", fimDoDia(data))
                .findFirst();
    }

    public static ContagemEstoqueRealm copiarByClienteProduto(String codCliente, String codProduto, Date data) {
        try (Realm realm = RealmUtils.getRealm()) {
            ContagemEstoqueRealm contagem = obterByClienteProduto(realm, codCliente, codProduto, data);
            return contagem == null ? null : realm.copyFromRealm(contagem);
        }
    }

    public static RealmResults<ContagemEstoqueRealm> listarParaExportacao(Realm realm) {
        return realm.where(ContagemEstoqueRealm.class).equalTo("precisaExportar", true).findAll();
    }

    /**
     * The product's counts at the client that were not deleted, newest first. Unless "all
     * sellers" is selected, only the seller's counts and those without a seller (copied from the
     * old SQLite table) are listed.
     */
    public static RealmResults<ContagemEstoqueRealm> obterUltimasContagensDeEstoque(Realm realm, Vendedor vendedor, Cliente cliente, String codProduto) {
        RealmQuery<ContagemEstoqueRealm> query = realm.where(ContagemEstoqueRealm.class)
                .equalTo("codCliente", cliente.getCodigo())
                .equalTo("codProduto", codProduto)
                .equalTo("excluidoNoMobile", false);
        if (vendedor != null && !vendedor.isVendedorTODOS()) {
            query.beginGroup()
                    .equalTo("codVendedor", vendedor.getCodigo())
                    .or()
                    .isNull("codVendedor")
                    .endGroup();
        }
        return query.sort("data", Sort.DESCENDING).findAll();
    }

    /**
     * Copies the counts of the old SQLite table into Realm. A count whose uniqueID is already
     * there is skipped, so running it again adds nothing.
     */
    public static void salvar(List<ContagemEstoque> contagens) {
        if (contagens == null || contagens.isEmpty()) {
            return;
        }
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(transacao -> {
                for (ContagemEstoque contagem : contagens) {
                    String uniqueID = contagem.getUniqueID();
                    if (transacao.where(ContagemEstoqueRealm.class).equalTo("uniqueID", uniqueID).count() > 0) {
                        continue;
                    }
                    ContagemEstoqueRealm contagemRealm = transacao.createObject(ContagemEstoqueRealm.class, Util.gerarUId());
                    contagemRealm.setUniqueID(uniqueID);
                    contagemRealm.setCodCliente(contagem.getCodCliente());
                    contagemRealm.setCodProduto(contagem.getCodProduto());
                    contagemRealm.setData(contagem.getData());
                    contagemRealm.setQtdeEmEstoque(contagem.getQtdeEmEstoque());
                    contagemRealm.setExcluidoNoMobile(contagem.isExcluidoNoMobile());
                    contagemRealm.setPrecisaExportar(contagem.isPrecisaExportar());
                }
            });
        }
    }
}
