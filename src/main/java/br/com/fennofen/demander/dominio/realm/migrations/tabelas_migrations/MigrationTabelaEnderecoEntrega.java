/*
 * Adds the String columns vendedoresRelacionados and filiaisRelacionadas to EnderecoEntrega, each
 * behind its own version check, and after each addition passes the table name to
 * SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar. A device at 10000033 runs only the
 * second block, while one below 10000032 runs both and marks the table twice.
 */
package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;
import br.com.fennofen.demander.infraestrutura.sinc.SincronizacaoTodosRegistros;

import io.realm.RealmSchema;

public class MigrationTabelaEnderecoEntrega extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {

    if (versaoAtual < 10000032L) {
      addColuna(schema, "vendedoresRelacionados", String.class);
      SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar(nomeTabela());
    }
    if (versaoAtual < 10000034L) {
      addColuna(schema, "filiaisRelacionadas", String.class);
      SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar(nomeTabela());
    }
  }

  @Override
  protected String nomeTabela() {
    return "EnderecoEntrega";
  }
}
