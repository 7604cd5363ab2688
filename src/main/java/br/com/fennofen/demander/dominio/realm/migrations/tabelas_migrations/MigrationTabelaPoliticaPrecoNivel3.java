/*
 * Adds a tipoCalculo String column to PoliticaPrecoNivel3 below 10000039 and marks the table for
 * synchronisation, then indexes codNivel2 and sequencia below 10000041. A device at 10000040 runs
 * only the index step, which needs both fields to exist on the table already.
 */
package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;
import br.com.fennofen.demander.infraestrutura.sinc.SincronizacaoTodosRegistros;

import io.realm.RealmSchema;

public class MigrationTabelaPoliticaPrecoNivel3 extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {
    if (versaoAtual < 10000039L) {
      addColuna(schema, "tipoCalculo", String.class);
      SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar(nomeTabela());
    }

    if (versaoAtual < 10000041L) {
      schema.get(nomeTabela())
          .addIndex("codNivel2")
          .addIndex("sequencia");
    }
  }

  @Override
  protected String nomeTabela() {
    return "PoliticaPrecoNivel3";
  }
}
