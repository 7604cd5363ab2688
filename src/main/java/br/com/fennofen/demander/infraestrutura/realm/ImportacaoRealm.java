package br.com.fennofen.demander.infraestrutura.realm;

import io.realm.RealmObject;

/**
 * A Realm table the sync file fills: the model that parses its rows and the name shown while it
 * is imported.
 */
public class ImportacaoRealm {
    private final iImportacaoRealm<? extends RealmObject> customRealmObject;
    private final String nomeParaMostrar;

    /**
     * customRealmObject is any instance of the model; it is only used to parse rows and to name
     * the table.
     */
    public ImportacaoRealm(iImportacaoRealm<? extends RealmObject> customRealmObject, String nomeParaMostrar) {
        this.customRealmObject = customRealmObject;
        this.nomeParaMostrar = nomeParaMostrar;
    }

    public iImportacaoRealm getCustomRealmObject() {
        return customRealmObject;
    }

    public String getNomeParaMostrar() {
        return nomeParaMostrar;
    }

    @SuppressWarnings("unchecked")
    public Class<? extends RealmObject> getRealmClass() {
        return (Class<? extends RealmObject>) customRealmObject.getClass();
    }

    /**
     * The Realm schema names a table after its model's simple class name.
     */
    public String getNomeTabela() {
        return getRealmClass().getSimpleName();
    }
}
