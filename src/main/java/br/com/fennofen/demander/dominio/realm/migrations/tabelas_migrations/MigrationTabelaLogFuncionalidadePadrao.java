/*
 * Below schema version 10000028, creates the LogFuncionalidadePadrao table with a String uid
 * primary key, an int log type, a Boolean success flag and String text columns. Unlike every other
 * table-creating migration here, it does not call sincronizarEssaTabela.
 */
package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;
import br.com.fennofen.demander.infraestrutura.realm.migration.ColunaRealm;
import br.com.fennofen.demander.infraestrutura.realm.migration.CriacaoColunaRealm;

import io.realm.RealmSchema;

public class MigrationTabelaLogFuncionalidadePadrao extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {
    // An upgrade from 10000027 creates the table; from 10000028 on, the block is skipped. sucesso
    // is a boxed Boolean and may be null, whereas idTipoLogFuncionalidade is a required int.
    if (versaoAtual < 10000028L) {
      // Filled on the device only, so there is nothing to resync.
      new CriacaoColunaRealm()
          .comSchema(schema)
          .comTabela(nomeTabela())
          .addColunaMigration(
              new ColunaRealm().comNomeColuna("uid").definirComoChavePrimaria().comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("idTipoLogFuncionalidade").comClasse(int.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("sucesso").comClasse(Boolean.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("descricao1").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("descricao2").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("descricao3").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("erro").comClasse(String.class))
          .executar();
    }
  }

  @Override
  protected String nomeTabela() {
    return "LogFuncionalidadePadrao";
  }
}
