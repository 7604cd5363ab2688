/*
 * Builds PoliticaRestricaoProduto in two version steps. Below 10000019 the table is created with a
 * String uid primary key, and below 10000022 the motivo column is added. Each step calls
 * sincronizarEssaTabela.
 */
package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;
import br.com.fennofen.demander.infraestrutura.realm.migration.ColunaRealm;
import br.com.fennofen.demander.infraestrutura.realm.migration.CriacaoColunaRealm;

import io.realm.RealmSchema;

public class MigrationTabelaPoliticaRestricaoProduto extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {
    if (versaoAtual < 10000019L) {
      new CriacaoColunaRealm()
          .comSchema(schema)
          .comTabela(nomeTabela())
          .addColunaMigration(
              new ColunaRealm().comNomeColuna("uid").definirComoChavePrimaria().comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("id").comClasse(Integer.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codProduto").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codVendedor").comClasse(Integer.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codFilial").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codCliente").comClasse(Integer.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("comportamento").comClasse(Integer.class))
          .executar();
      sincronizarEssaTabela();
    }

    // This block must stay after the first, because motivo is added to the table that block
    // creates. From 10000018 both blocks run, creating then extending the table and syncing twice.
    // From 10000020 only this one runs, and from 10000022 neither does.
    if (versaoAtual < 10000022L) {
      addColuna(schema, "motivo", String.class);
      sincronizarEssaTabela();
    }
  }

  @Override
  protected String nomeTabela() {
    return "PoliticaRestricaoProduto";
  }
}
