/*
 * Creates the PoliticaObservacaoProduto table for schemas older than 10000036 and then marks it
 * for synchronisation through SincronizacaoTodosRegistros. The CriacaoColunaRealm builder receives
 * the schema, the table name and six String column definitions, and executar() applies them.
 */
package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;
import br.com.fennofen.demander.infraestrutura.realm.migration.ColunaRealm;
import br.com.fennofen.demander.infraestrutura.realm.migration.CriacaoColunaRealm;
import br.com.fennofen.demander.infraestrutura.sinc.SincronizacaoTodosRegistros;

import io.realm.RealmSchema;

public class MigrationTabelaPoliticaObservacaoProduto extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {
    if (versaoAtual < 10000036L) {
      // uid is the primary key. idPoliticaObservacaoProduto is declared as String, while the ids
      // of PoliticaFrete and PoliticaPrecoNivel1 use int and Integer. No column in this table gets
      // an index here.
      new CriacaoColunaRealm()
          .comSchema(schema)
          .comTabela(nomeTabela())
          .addColunaMigration(
              new ColunaRealm().comNomeColuna("uid").definirComoChavePrimaria().comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("idPoliticaObservacaoProduto").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codProduto").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codigo").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codCliente").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("observacao").comClasse(String.class))
          .executar();

      SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar(nomeTabela());
    }
  }

  @Override
  protected String nomeTabela() {
    return "PoliticaObservacaoProduto";
  }
}
