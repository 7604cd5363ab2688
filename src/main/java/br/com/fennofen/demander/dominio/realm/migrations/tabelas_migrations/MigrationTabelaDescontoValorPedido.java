/*
 * Below schema version 10000024, creates the DescontoValorPedido table with a String uid primary
 * key and boxed columns. It then calls sincronizarEssaTabela.
 */
package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;
import br.com.fennofen.demander.infraestrutura.realm.migration.ColunaRealm;
import br.com.fennofen.demander.infraestrutura.realm.migration.CriacaoColunaRealm;

import io.realm.RealmSchema;

public class MigrationTabelaDescontoValorPedido extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {
    // An upgrade from 10000023 creates the table; from 10000024 on, nothing happens here.
    if (versaoAtual < 10000024L) {
      // Every column but uid uses a boxed type, which Realm makes nullable. ativo is an Integer,
      // not a boolean.
      new CriacaoColunaRealm()
          .comSchema(schema)
          .comTabela(nomeTabela())
          .addColunaMigration(
              new ColunaRealm().comNomeColuna("uid").definirComoChavePrimaria().comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("idDescontoValorPedido").comClasse(Integer.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codigo").comClasse(Integer.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("valorInicialPedido").comClasse(Double.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("percDescontoPermitito").comClasse(Double.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("ativo").comClasse(Integer.class))
          .executar();
      // Called after executar, so it runs only once the table exists.
      sincronizarEssaTabela();
    }
  }

  @Override
  protected String nomeTabela() {
    return "DescontoValorPedido";
  }
}
