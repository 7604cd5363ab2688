package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;

import io.realm.RealmSchema;

public class MigrationTabelaConfiguracaoTela extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {
    if (versaoAtual < 10000012L) {
      // Screen settings are kept on the device, so nothing is resynced.
      addColuna(schema, "adicional", String.class);
    }
  }

  @Override
  protected String nomeTabela() {
    return "ConfiguracaoTela";
  }
}
