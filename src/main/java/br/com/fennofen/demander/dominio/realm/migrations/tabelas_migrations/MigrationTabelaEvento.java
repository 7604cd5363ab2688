package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;

import io.realm.RealmSchema;

public class MigrationTabelaEvento extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {
    if (versaoAtual < 10000027L) {
      // Extra fields of events came with CamposAuxiliares.tiposEvento in the same version.
      addColuna(schema, "jsonCamposAuxiliares", String.class);
    }

    if (versaoAtual < 10000030L) {
      // Existing events were not check-ins and have no contact seller.
      addColuna(schema, "checkin", boolean.class);
      addColuna(schema, "codVendedorContato", Integer.class);
    }
  }

  @Override
  protected String nomeTabela() {
    return "Evento";
  }
}
