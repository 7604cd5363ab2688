/*
 * Creates the ClienteFilialVendedor table, with a String uid primary key, when the stored schema
 * is older than version 10000022. It then calls sincronizarEssaTabela for it.
 */
package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;
import br.com.fennofen.demander.infraestrutura.realm.migration.ColunaRealm;
import br.com.fennofen.demander.infraestrutura.realm.migration.CriacaoColunaRealm;

import io.realm.RealmSchema;

public class MigrationTabelaClienteFilialVendedor extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {
    // A database at 10000021 runs this block, while one at 10000022 or later skips it, so the
    // table is created only once.
    if (versaoAtual < 10000022L) {
      // The Integer columns are boxed types, so Realm lets them hold null.
      new CriacaoColunaRealm()
          .comSchema(schema)
          .comTabela(nomeTabela())
          .addColunaMigration(
              new ColunaRealm().comNomeColuna("uid").definirComoChavePrimaria().comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("idClienteFilialVendedor").comClasse(Integer.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codCliente").comClasse(Integer.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codFilial").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codVendedor").comClasse(Integer.class))
          .executar();
      sincronizarEssaTabela();
    }
  }

  @Override
  protected String nomeTabela() {
    return "ClienteFilialVendedor";
  }
}
