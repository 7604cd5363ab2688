/*
 * Adds a nullable Double column, valorMinimoFrete, to PoliticaFrete for schemas older than
 * 10000045, then marks the table for synchronisation. This is the same table that
 * MigrationTabelaPoliticaFrete creates below 10000042.
 */
package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;
import br.com.fennofen.demander.infraestrutura.sinc.SincronizacaoTodosRegistros;

import io.realm.RealmSchema;

public class MigrationTabelaPoliticaFreteValorMinimoFrete extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {

    if (versaoAtual < 10000045L) {
      addColuna(schema, "valorMinimoFrete", Double.class);
      SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar(nomeTabela());
    }
  }

  @Override
  protected String nomeTabela() {
    return "PoliticaFrete";
  }
}
