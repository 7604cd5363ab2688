/*
 * One migration step, applied to a Realm schema given the version migrated from.
 */
package br.com.fennofen.demander.dominio.realm.migrations;

import io.realm.RealmSchema;

public interface IBaseMigration {
    void execute(RealmSchema pSchema, long pVersaoAntiga);
}
