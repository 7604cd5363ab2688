/*
 * Applies one table's schema changes during a Realm migration through a fluent builder. The caller
 * sets the schema and table, queues columns to add and to remove, and calls executar. executar
 * creates the table if it is missing, adds missing fields and sets primary keys, then removes the
 * listed fields. Every step checks for existence first, so a second run changes nothing except
 * re-setting the primary key. alterarTypeDeColunaIntToString works on the same schema and table
 * outside that sequence.
 */
package br.com.fennofen.demander.infraestrutura.realm.migration;

import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.ArrayList;
import java.util.List;

public class CriacaoColunaRealm {

    /**
     * Must be set through comSchema and comTabela before executar or the type conversion; neither
     * checks for null.
     */
    private RealmSchema schema;
    private String tabela;
    private final List<ColunaRealm> campos = new ArrayList<>();
    private final List<ColunaRealm> camposRemover = new ArrayList<>();

    public CriacaoColunaRealm comSchema(RealmSchema realmSchema) {
        this.schema = realmSchema;
        return this;
    }

    public CriacaoColunaRealm comTabela(String nomeTabela) {
        this.tabela = nomeTabela;
        return this;
    }

    public CriacaoColunaRealm addColunaMigration(ColunaRealm coluna) {
        campos.add(coluna);
        return this;
    }

    public CriacaoColunaRealm addColunaRemoverMigration(ColunaRealm coluna) {
        camposRemover.add(coluna);
        return this;
    }

    /**
     * The table must exist before fields are added, and removal runs last, so a column queued in
     * both lists ends up absent.
     */
    public void executar() {
        criarTabela();
        criarCampos();
        removerCampos();
    }

    private void criarTabela() {
        if (!schema.contains(tabela)) {
            schema.create(tabela);
        }
    }

    private void criarCampos() {
        for (ColunaRealm coluna : campos) {
            criarCampo(coluna);
            criarSeForChavePrimaria(coluna);
        }
    }

    private void criarCampo(ColunaRealm coluna) {
        RealmObjectSchema realmObjectSchema = schema.get(tabela);
        if (realmObjectSchema == null) {
            return;
        }
        // An existing field with the same name is kept as it is, even if its type differs from
        // getClasse.
        if (!realmObjectSchema.hasField(coluna.getNomeColuna())) {
            realmObjectSchema.addField(coluna.getNomeColuna(), coluna.getClasse());
        }
    }

    private void removerCampo(ColunaRealm coluna) {
        RealmObjectSchema realmObjectSchema = schema.get(tabela);
        if (realmObjectSchema == null) {
            return;
        }
        if (realmObjectSchema.hasField(coluna.getNomeColuna())) {
            realmObjectSchema.removeField(coluna.getNomeColuna());
        }
    }

    private void removerCampos() {
        for (ColunaRealm coluna : camposRemover) {
            removerCampo(coluna);
        }
    }

    private void criarSeForChavePrimaria(ColunaRealm coluna) {
        RealmObjectSchema realmObjectSchema = schema.get(tabela);
        if (realmObjectSchema == null) {
            return;
        }
        if (coluna.isChavePrimaria()) {
            // A table allows one primary key, so the current one is dropped first. If several
            // columns are flagged, the last one processed becomes the key.
            if (realmObjectSchema.hasPrimaryKey()) {
                realmObjectSchema.removePrimaryKey();
            }
            realmObjectSchema.addPrimaryKey(coluna.getNomeColuna());
        }
    }

    public void alterarTypeDeColunaIntToString(String nomeColuna) {
        RealmObjectSchema realmObjectSchema = schema.get(tabela);
        if (realmObjectSchema == null) {
            return;
        }
        // Copies each value into a temporary string field, drops the original and renames the
        // copy, so an int 42 becomes "42". The table must not already have a field named
        // coluna_temp.
        realmObjectSchema.addField("coluna_temp", String.class)
                .transform(obj -> obj.setString("coluna_temp", String.valueOf(obj.getInt(nomeColuna)))
                )
                .removeField(nomeColuna)
                .renameField("coluna_temp", nomeColuna);
    }


}
