/*
 * Adds a nullable Integer column, codVendedor, below 10000038 and a String column, codFilial,
 * below 10000044 to TituloFinanceiro, marking the table for synchronisation after each. A device
 * at 10000040 runs only the codFilial block, while one below 10000038 runs both and marks the
 * table twice.
 */
package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;
import br.com.fennofen.demander.infraestrutura.sinc.SincronizacaoTodosRegistros;

import io.realm.RealmSchema;

public class MigrationTabelaTituloFinanceiro extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {

    if (versaoAtual < 10000038L) {
      addColuna(schema, "codVendedor", Integer.class);
      SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar(nomeTabela());
    }

    if (versaoAtual < 10000044L) {
      addColuna(schema, "codFilial", String.class);
      SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar(nomeTabela());
    }
  }

  @Override
  protected String nomeTabela() {
    return "TituloFinanceiro";
  }
}
