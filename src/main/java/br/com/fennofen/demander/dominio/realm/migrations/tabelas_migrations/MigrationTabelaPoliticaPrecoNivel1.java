/*
 * Builds and extends the PoliticaPrecoNivel1 table in three version steps: the table with all its
 * columns below 10000010, a tipoPolitica column below 10000037, and indexes below 10000041. The
 * steps are written in ascending order, so each step finds what the earlier ones created. A device
 * at 10000038 runs only the index step, and one at 10000000 runs all three.
 */
package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;
import br.com.fennofen.demander.infraestrutura.realm.migration.ColunaRealm;
import br.com.fennofen.demander.infraestrutura.realm.migration.CriacaoColunaRealm;
import br.com.fennofen.demander.infraestrutura.sinc.SincronizacaoTodosRegistros;

import io.realm.RealmSchema;

import java.util.Date;

public class MigrationTabelaPoliticaPrecoNivel1 extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {
    if (versaoAtual < 10000010L) {
      // The literal table name matches nomeTabela(). The Integer and Date columns are boxed, so
      // they allow null, and uid is the primary key. It runs first, as the later steps need the
      // table and its columns.
      new CriacaoColunaRealm()
          .comSchema(schema)
          .comTabela("PoliticaPrecoNivel1")
          .addColunaMigration(
              new ColunaRealm().comNomeColuna("uid").definirComoChavePrimaria().comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("idPoliticaPrecoNivel1").comClasse(Integer.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codigo").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("ranking").comClasse(Integer.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("sequencia").comClasse(Integer.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("descricao").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("tipo1").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("tipo2").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("tipo3").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("tipo4").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("tipo5").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("tipo6").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("dataInicioVigencia").comClasse(Date.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("dataFimVigencia").comClasse(Date.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("aplicacao").comClasse(Integer.class))
          .executar();
    }

    if (versaoAtual < 10000037L) {
      // The four-argument addColuna overload also receives "D" for tipoPolitica. The table is then
      // marked for synchronisation through SincronizacaoTodosRegistros, while the creation step
      // marks nothing.
      addColuna(schema, "tipoPolitica", String.class, "D");
      SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar(nomeTabela());
    }

    // Every indexed field comes from the creation step, so the schema already holds them when this
    // runs; tipoPolitica and the columns tipo1 to tipo6 get no index. Realm's addIndex returns the
    // same object schema, which is what lets these calls chain.
    if (versaoAtual < 10000041L) {
      schema.get(nomeTabela())
          .addIndex("codigo")
          .addIndex("ranking")
          .addIndex("sequencia")
          .addIndex("dataInicioVigencia")
          .addIndex("dataFimVigencia")
          .addIndex("aplicacao");
    }
  }

  @Override
  protected String nomeTabela() {
    return "PoliticaPrecoNivel1";
  }
}
