/*
 * Creates the PoliticaFrete table for schemas older than 10000042 and then marks it for
 * synchronisation through SincronizacaoTodosRegistros, so the flag is set only after the table and
 * its columns exist. The CriacaoColunaRealm builder collects the schema, the table name and eleven
 * ColunaRealm definitions, and executar() applies them.
 */
package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;
import br.com.fennofen.demander.infraestrutura.realm.migration.ColunaRealm;
import br.com.fennofen.demander.infraestrutura.realm.migration.CriacaoColunaRealm;
import br.com.fennofen.demander.infraestrutura.sinc.SincronizacaoTodosRegistros;

import io.realm.RealmSchema;

public class MigrationTabelaPoliticaFrete extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {

    if (versaoAtual < 10000042L) {
      // uid is the primary key. idPoliticaFrete uses a primitive int, so Realm keeps it non-null,
      // while valorMinimoPedido and the three Boolean flags are boxed types that can hold null.
      // MigrationTabelaPoliticaFreteValorMinimoFrete adds valorMinimoFrete to this same table at
      // 10000045.
      new CriacaoColunaRealm()
          .comSchema(schema)
          .comTabela(nomeTabela())
          .addColunaMigration(
              new ColunaRealm().comNomeColuna("uid").definirComoChavePrimaria().comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("idPoliticaFrete").comClasse(int.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codigo").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codTransportadora").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("valorMinimoPedido").comClasse(Double.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("bloqueiaTransportadora").comClasse(Boolean.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("exigeTransportadoraRedespacho").comClasse(Boolean.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codTipoFrete").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codFilial").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codRegiao").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("ativo").comClasse(Boolean.class))
          .executar();

      SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar(nomeTabela());
    }
  }

  @Override
  protected String nomeTabela() {
    return "PoliticaFrete";
  }
}
