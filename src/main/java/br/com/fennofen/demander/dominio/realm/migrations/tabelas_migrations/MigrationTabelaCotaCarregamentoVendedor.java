/*
 * Below schema version 10000021, creates the CotaCarregamentoVendedor table with a String uid
 * primary key. It also indexes codVendedor and calls sincronizarEssaTabela.
 */
package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;
import br.com.fennofen.demander.infraestrutura.realm.migration.ColunaRealm;
import br.com.fennofen.demander.infraestrutura.realm.migration.CriacaoColunaRealm;

import io.realm.RealmSchema;

import java.util.Date;

public class MigrationTabelaCotaCarregamentoVendedor extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {
    // Databases at 10000021 or newer skip the whole block.
    if (versaoAtual < 10000021L) {
      // Primitive int and double columns are required in Realm, so they hold 0 rather than null.
      // The Date and String columns may be null.
      new CriacaoColunaRealm()
          .comSchema(schema)
          .comTabela(nomeTabela())
          .addColunaMigration(
              new ColunaRealm().comNomeColuna("uid").definirComoChavePrimaria().comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("idCotaCarregamentoVendedor").comClasse(int.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codVendedor").comClasse(int.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codSegmento").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("data").comClasse(Date.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("cota").comClasse(double.class))
          .executar();
      // The index comes after executar because codVendedor must already exist in the schema that
      // schema.get returns.
      schema.get(nomeTabela()).addIndex("codVendedor");
      sincronizarEssaTabela();
    }
  }

  @Override
  protected String nomeTabela() {
    return "CotaCarregamentoVendedor";
  }
}
