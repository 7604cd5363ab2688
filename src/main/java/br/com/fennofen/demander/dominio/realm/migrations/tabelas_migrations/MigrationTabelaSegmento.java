/*
 * Builds Segmento in two version steps. Below 10000016 the table is created with a String uid
 * primary key and indexed on codSegmento, and below 10000021 calcularDescarga is added. Each step
 * calls sincronizarEssaTabela.
 */
package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;
import br.com.fennofen.demander.infraestrutura.realm.migration.ColunaRealm;
import br.com.fennofen.demander.infraestrutura.realm.migration.CriacaoColunaRealm;

import io.realm.RealmSchema;

public class MigrationTabelaSegmento extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {
    if (versaoAtual < 10000016L) {
      new CriacaoColunaRealm()
          .comSchema(schema)
          .comTabela(nomeTabela())
          .addColunaMigration(
              new ColunaRealm().comNomeColuna("uid").definirComoChavePrimaria().comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("idSegmento").comClasse(int.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codSegmento").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("descricao").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codSegmentoPai").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("ativo").comClasse(boolean.class))
          .executar();
      // Comes after executar so that codSegmento exists when it is indexed.
      schema.get(nomeTabela()).addIndex("codSegmento");
      sincronizarEssaTabela();
    }

    // Depends on the table from the block above, so the order matters. An upgrade from 10000015
    // runs both blocks; one from 10000018 runs only this block.
    if (versaoAtual < 10000021L) {
      // calcularDescarga is a primitive boolean, so Realm stores false, never null, for it.
      addColuna(schema, "calcularDescarga", boolean.class);
      sincronizarEssaTabela();
    }
  }

  @Override
  protected String nomeTabela() {
    return "Segmento";
  }
}
