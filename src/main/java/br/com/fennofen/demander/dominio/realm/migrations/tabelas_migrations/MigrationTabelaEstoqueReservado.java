/*
 * Creates the EstoqueReservado table through the CriacaoColunaRealm builder for schemas older than
 * 10000033, and adds a dataEstoque String column for schemas older than 10000036. The builder is
 * given the schema, the table name and each ColunaRealm before executar() applies them. uid is the
 * primary key, and the three saldo columns are primitive doubles.
 */
package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;
import br.com.fennofen.demander.infraestrutura.realm.migration.ColunaRealm;
import br.com.fennofen.demander.infraestrutura.realm.migration.CriacaoColunaRealm;

import io.realm.RealmSchema;

public class MigrationTabelaEstoqueReservado extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {
    // The checks are not in ascending order. At 10000034 only this block runs, while below
    // 10000033 both run, with this one first.
    if (versaoAtual < 10000036L) {
      addColuna(schema, "dataEstoque", String.class);
    }
    if (versaoAtual < 10000033L) {
      new CriacaoColunaRealm()
          .comSchema(schema)
          .comTabela(nomeTabela())
          .addColunaMigration(
              new ColunaRealm().comNomeColuna("uid").definirComoChavePrimaria().comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codProduto").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("saldoEstoque").comClasse(double.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("saldoReservado").comClasse(double.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("saldoDisponivel").comClasse(double.class))
          .executar();

      // The index is added after executar(), because the codProduto column exists only once the
      // builder has run.
      schema.get(nomeTabela()).addIndex("codProduto");
    }
  }

  @Override
  protected String nomeTabela() {
    return "EstoqueReservado";
  }
}
