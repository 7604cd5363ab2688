package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;

import io.realm.RealmSchema;

public class MigrationTabelaHierarquiaLiberacaoDetalhe extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {
    // Runs before MigrationTabelaHierarquiaLiberacao; from below 10000024 the column is added to
    // the table created here first, which that migration then completes.
    if (versaoAtual < 10000026L) {
      addColuna(schema, "percentualDescontoMaximo", Double.class);
      sincronizarEssaTabela();
    }
  }

  @Override
  protected String nomeTabela() {
    return "HierarquiaLiberacaoDetalhe";
  }
}
