/*
 * Static helpers for Realm queries on one column, row counts, sums and deletions. Every filtered
 * query goes through filtrar, which picks the equalTo overload from the runtime type of the value.
 * Every deletion goes through executarEmTransacao, so a caller already inside a write transaction
 * is not given a nested one. The overloads without a Realm argument open one in try-with-resources
 * and delegate to the overloads that take one, so that Realm is closed even when a query throws.
 */
package br.com.fennofen.demander.infraestrutura.realm;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;
import java.util.UUID;

/**
 * Common Realm queries by one column. Methods without a Realm argument open the default Realm and
 * close it before returning, so what they return are copies detached from Realm ("copiar"), counts
 * or sums. Methods that take a Realm return live objects of that Realm ("obter"). The value is
 * compared with equalTo: a String, an Integer (int) or a Boolean (boolean).
 */
public class CustomRealmQuerys {

    /**
     * A random UUID in its 36-character hyphenated text form; no Realm is opened.
     */
    public static String gerarUniqueId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns null when no row matches. The object stays usable only while realm is open and only
     * on the thread that owns it.
     */
    public static <T extends RealmObject> T obterPrimeiroByColunaValor(Realm realm, Class<T> classe, String coluna, Object valor) {
        return filtrar(realm.where(classe), coluna, valor).findFirst();
    }

    /**
     * The results are live and follow later writes to the same Realm; no match gives an empty
     * result, not null.
     */
    public static <T extends RealmObject> RealmResults<T> obterTodosByColunaValor(Realm realm, Class<T> classe, String coluna, Object valor) {
        return filtrar(realm.where(classe), coluna, valor).findAll();
    }

    public static <T extends RealmObject> RealmResults<T> obterTodos(Realm realm, Class<T> classe) {
        return realm.where(classe).findAll();
    }

    /**
     * Realm sorts before findAll, so the lists made from this by copiarTodos keep the order.
     */
    public static <T extends RealmObject> RealmResults<T> obterTodos(Realm realm, Class<T> classe, String campoOrdenacao, Sort ordem) {
        return realm.where(classe).sort(campoOrdenacao, ordem).findAll();
    }

    /**
     * A detached copy of the first match, or null.
     */
    public static <T extends RealmObject> T copiarPrimeiroByColunaValor(Class<T> classe, String coluna, Object valor) {
        // The copy must be made before the try block closes the Realm. The null check comes first
        // so that copyFromRealm is only given a found object.
        try (Realm realm = RealmUtils.getRealm()) {
            T objeto = obterPrimeiroByColunaValor(realm, classe, coluna, valor);
            return objeto == null ? null : realm.copyFromRealm(objeto);
        }
    }

    public static <T extends RealmObject> List<T> copiarTodosByColunaValor(Class<T> classe, String coluna, Object valor) {
        try (Realm realm = RealmUtils.getRealm()) {
            return realm.copyFromRealm(obterTodosByColunaValor(realm, classe, coluna, valor));
        }
    }

    public static <T extends RealmObject> List<T> copiarTodos(Class<T> classe, String campoOrdenacao, Sort ordem) {
        try (Realm realm = RealmUtils.getRealm()) {
            return copiarTodos(realm, classe, campoOrdenacao, ordem);
        }
    }

    /**
     * Leaves realm open; the caller keeps ownership of it.
     */
    public static <T extends RealmObject> List<T> copiarTodos(Realm realm, Class<T> classe, String campoOrdenacao, Sort ordem) {
        return realm.copyFromRealm(obterTodos(realm, classe, campoOrdenacao, ordem));
    }

    /**
     * Goes through contarTodos, which opens its own Realm and counts the whole table.
     */
    public static <T extends RealmObject> boolean temAlgumRegistro(Class<T> classe) {
        return contarTodos(classe) > 0;
    }

    public static <T extends RealmObject> boolean temRegistroByColunaValor(Class<T> classe, String coluna, Object valor) {
        try (Realm realm = RealmUtils.getRealm()) {
            return filtrar(realm.where(classe), coluna, valor).count() > 0;
        }
    }

    public static <T extends RealmObject> int contarTodos(Class<T> classe) {
        try (Realm realm = RealmUtils.getRealm()) {
            // Realm's long count is narrowed to int here.
            return (int) realm.where(classe).count();
        }
    }

    public static <T extends RealmObject> double somarTodosByColuna(Class<T> classe, String coluna) {
        try (Realm realm = RealmUtils.getRealm()) {
            return realm.where(classe).findAll().sum(coluna).doubleValue();
        }
    }

    public static <T extends RealmObject> void excluirTodos(Class<T> classe) {
        try (Realm realm = RealmUtils.getRealm()) {
            // Clears the whole table in one call, inside the write transaction that Realm
            // requires.
            executarEmTransacao(realm, () -> realm.delete(classe));
        }
    }

    public static <T extends RealmObject> void excluirTodosByColunaValor(Class<T> classe, String coluna, Object valor) {
        try (Realm realm = RealmUtils.getRealm()) {
            excluirTodosByColunaValor(realm, classe, coluna, valor);
        }
    }

    /**
     * Runs inside the caller's transaction when there is one, otherwise in its own.
     */
    public static <T extends RealmObject> void excluirTodosByColunaValor(Realm realm, Class<T> classe, String coluna, Object valor) {
        // The query and its deletion run in the same transaction, so no row can change between
        // finding and deleting.
        executarEmTransacao(realm, () -> obterTodosByColunaValor(realm, classe, coluna, valor).deleteAllFromRealm());
    }

    /**
     * Deletes every object of every table.
     */
    public static void limparBaseDeDados() {
        try (Realm realm = RealmUtils.getRealm()) {
            // Removes the objects of every model class but keeps the schema.
            executarEmTransacao(realm, realm::deleteAll);
        }
    }

    /**
     * Realm cannot begin a transaction on an instance that already has one open, so an open one is
     * joined instead, and its commit or cancel stays with the caller.
     */
    private static void executarEmTransacao(Realm realm, Runnable operacao) {
        if (realm.isInTransaction()) {
            operacao.run();
        } else {
            // executeTransaction commits after the operation returns and cancels the transaction
            // if it throws.
            realm.executeTransaction(r -> operacao.run());
        }
    }

    /**
     * Integer and Boolean are checked first. Any other value is cast to String, so a Long or a
     * Double throws ClassCastException, and null takes the String branch.
     */
    private static <T> RealmQuery<T> filtrar(RealmQuery<T> query, String coluna, Object valor) {
        if (valor instanceof Integer) {
            return query.equalTo(coluna, (Integer) valor);
        }
        if (valor instanceof Boolean) {
            return query.equalTo(coluna, (Boolean) valor);
        }
        return query.equalTo(coluna, (String) valor);
    }
}
