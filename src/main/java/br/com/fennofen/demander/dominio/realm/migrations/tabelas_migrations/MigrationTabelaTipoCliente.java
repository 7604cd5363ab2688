/*
 * Below schema version 10000018, creates the TipoCliente table with a String uid primary key, then
 * calls sincronizarEssaTabela.
 */
package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;
import br.com.fennofen.demander.infraestrutura.realm.migration.ColunaRealm;
import br.com.fennofen.demander.infraestrutura.realm.migration.CriacaoColunaRealm;

import io.realm.RealmSchema;

public class MigrationTabelaTipoCliente extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {
    // An upgrade from 10000017 creates the table; 10000018 or newer skips it.
    if (versaoAtual < 10000018L) {
      // idTipoCliente and ativo are primitives, so Realm never stores null for them. ativo here is
      // a boolean, where DivisaoVendas keeps an int.
      new CriacaoColunaRealm()
          .comSchema(schema)
          .comTabela(nomeTabela())
          .addColunaMigration(
              new ColunaRealm().comNomeColuna("uid").definirComoChavePrimaria().comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("idTipoCliente").comClasse(int.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codigo").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("descricao").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("ativo").comClasse(boolean.class))
          .executar();
      sincronizarEssaTabela();
    }
  }

  @Override
  protected String nomeTabela() {
    return "TipoCliente";
  }
}
