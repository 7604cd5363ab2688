/*
 * Adds three String columns, tiposEvento, tiposPedido and jsonConfiguracao, to the
 * CamposAuxiliares table as the stored schema version passes 10000027, 10000031 and 10000046. Each
 * block runs when versaoAtual is below its threshold, so a device at 10000030 gets only the last
 * two columns.
 */
package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;

import io.realm.RealmSchema;

public class MigrationTabelaCamposAuxiliares extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {

    if (versaoAtual < 10000027L) {
      addColuna(schema, "tiposEvento", String.class);
      // The name passed to sincronizarEssaTabela differs from nomeTabela(). A device below
      // 10000027 makes this same call three times, once for each block.
      sincronizarEssaTabela("VW_CamposAuxiliaresToAndroid");
    }
    if (versaoAtual < 10000031L) {
      addColuna(schema, "tiposPedido", String.class);
      sincronizarEssaTabela("VW_CamposAuxiliaresToAndroid");
    }
    if (versaoAtual < 10000046L) {
      addColuna(schema, "jsonConfiguracao", String.class);
      sincronizarEssaTabela("VW_CamposAuxiliaresToAndroid");
    }
  }

  @Override
  protected String nomeTabela() {
    return "CamposAuxiliares";
  }
}
