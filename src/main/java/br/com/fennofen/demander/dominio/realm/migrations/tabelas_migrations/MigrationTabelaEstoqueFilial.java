/*
 * Adds indexes on codProduto and codFilialUnidade of EstoqueFilial for schemas older than
 * 10000033. Both fields must already exist on the table, because Realm's addIndex rejects unknown
 * fields and fields that already have an index.
 */
package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;

import io.realm.RealmSchema;

public class MigrationTabelaEstoqueFilial extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {
    if (versaoAtual < 10000033L) {
      schema.get(nomeTabela()).addIndex("codProduto");
      schema.get(nomeTabela()).addIndex("codFilialUnidade");
    }
  }

  @Override
  protected String nomeTabela() {
    return "EstoqueFilial";
  }
}
