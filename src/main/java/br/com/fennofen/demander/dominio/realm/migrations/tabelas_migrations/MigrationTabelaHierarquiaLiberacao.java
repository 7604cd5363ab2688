/*
 * Below schema version 10000024, creates HierarquiaLiberacaoDetalhe with a String uid primary key,
 * an int id and codHierarquiaLiberacao. It indexes that code and calls sincronizarEssaTabela.
 */
package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;
import br.com.fennofen.demander.infraestrutura.realm.migration.ColunaRealm;
import br.com.fennofen.demander.infraestrutura.realm.migration.CriacaoColunaRealm;

import io.realm.RealmSchema;

public class MigrationTabelaHierarquiaLiberacao extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {
    // The release hierarchy lives in the levels table, HierarquiaLiberacaoDetalhe, which this
    // creates; MigrationTabelaHierarquiaLiberacaoDetalhe adds its later columns.
    if (versaoAtual < 10000024L) {
      // idHierarquiaLiberacaoDetalhe is a primitive int, which Realm requires, while
      // codHierarquiaLiberacao may be null.
      new CriacaoColunaRealm()
          .comSchema(schema)
          .comTabela(nomeTabela())
          .addColunaMigration(
              new ColunaRealm().comNomeColuna("uid").definirComoChavePrimaria().comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("idHierarquiaLiberacaoDetalhe").comClasse(int.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codHierarquiaLiberacao").comClasse(String.class))
          .executar();
      // Follows executar so the indexed column already exists.
      schema.get(nomeTabela()).addIndex("codHierarquiaLiberacao");
      sincronizarEssaTabela();
    }
  }

  @Override
  protected String nomeTabela() {
    // This is the same table name as in MigrationTabelaHierarquiaLiberacaoDetalhe, so both
    // migrations act on one table.
    return "HierarquiaLiberacaoDetalhe";
  }
}
