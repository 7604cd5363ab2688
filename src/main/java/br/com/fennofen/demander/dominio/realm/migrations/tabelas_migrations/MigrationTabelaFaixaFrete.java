/*
 * Below schema version 10000014, creates the table named by nomeTabela, which is
 * FaixaFreteDetalhamento rather than the class's name. It also indexes codFaixaFrete and calls
 * sincronizarEssaTabela.
 */
package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;
import br.com.fennofen.demander.infraestrutura.realm.migration.ColunaRealm;
import br.com.fennofen.demander.infraestrutura.realm.migration.CriacaoColunaRealm;

import io.realm.RealmSchema;

public class MigrationTabelaFaixaFrete extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {
    // An upgrade from 10000013 creates the table; 10000014 or newer skips it.
    if (versaoAtual < 10000014L) {
      // The primitive int and double columns cannot be null in Realm; the String columns can.
      new CriacaoColunaRealm()
          .comSchema(schema)
          .comTabela(nomeTabela())
          .addColunaMigration(
              new ColunaRealm().comNomeColuna("uid").definirComoChavePrimaria().comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("idFaixaFreteDetalhamento").comClasse(int.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codFaixaFrete").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codGrupoProduto").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("campoMultiplicador").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("valorUnitario").comClasse(double.class))
          .executar();
      // Indexing needs the column, so this step follows executar.
      schema.get(nomeTabela()).addIndex("codFaixaFrete");
      sincronizarEssaTabela();
    }
  }

  @Override
  protected String nomeTabela() {
    // Both the creation and the index use this name, so changing it moves both.
    return "FaixaFreteDetalhamento";
  }
}
