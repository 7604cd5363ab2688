/*
 * Below schema version 10000016, creates the GruposProdutoHierarquia table with uid as primary key
 * and indexes codGrupoFilho. The sync call names the GrupoProduto table, not this one.
 */
package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;
import br.com.fennofen.demander.infraestrutura.realm.migration.ColunaRealm;
import br.com.fennofen.demander.infraestrutura.realm.migration.CriacaoColunaRealm;

import io.realm.RealmSchema;

public class MigrationTabelaGrupoProdutoHierarquia extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {
    if (versaoAtual < 10000016L) {
      // Built from the SQLite product groups (GruposProdutoHierarquia.popularTabela), so the groups
      // are imported again to fill it.
      new CriacaoColunaRealm()
          .comSchema(schema)
          .comTabela(nomeTabela())
          .addColunaMigration(
              new ColunaRealm().comNomeColuna("uid").definirComoChavePrimaria().comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codGrupoFilho").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codGruposPais").comClasse(String.class))
          .executar();
      // Added after executar, since the column must exist first.
      schema.get(nomeTabela()).addIndex("codGrupoFilho");
      // Unlike the no-argument sincronizarEssaTabela() used elsewhere, this form takes a table
      // name, here GrupoProduto rather than nomeTabela().
      sincronizarEssaTabela("GrupoProduto");
    }
  }

  @Override
  protected String nomeTabela() {
    // The name is plural "Grupos" here, unlike the sync target "GrupoProduto".
    return "GruposProdutoHierarquia";
  }
}
