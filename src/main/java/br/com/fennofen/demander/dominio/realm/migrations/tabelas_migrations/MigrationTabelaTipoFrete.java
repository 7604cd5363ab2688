/*
 * Evolves the Realm schema of the TipoFrete table by version. It creates the table first, then
 * adds sugerirFrete and percCustoVariavel. Each block runs only while versaoAtual is below its
 * threshold, so the thresholds must stay in ascending order. Every block is followed by a
 * sincronizarEssaTabela call.
 */
package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;
import br.com.fennofen.demander.infraestrutura.realm.migration.ColunaRealm;
import br.com.fennofen.demander.infraestrutura.realm.migration.CriacaoColunaRealm;

import io.realm.RealmSchema;

public class MigrationTabelaTipoFrete extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {
    // Example: versaoAtual 10000012 skips creation and runs the 10000014 and 10000023 blocks in
    // that order. A device already at 10000023 runs nothing.
    if (versaoAtual < 10000011L) {
      new CriacaoColunaRealm()
          .comSchema(schema)
          .comTabela(nomeTabela())
          .addColunaMigration(
              new ColunaRealm().comNomeColuna("uid").definirComoChavePrimaria().comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("idTipoFrete").comClasse(int.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codigo").comClasse(int.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("descricao").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("ativo").comClasse(boolean.class))
          .executar();
      sincronizarEssaTabela();
    }

    if (versaoAtual < 10000014L) {
      // Existing rows read false until the resync brings each type's flag.
      addColuna(schema, "sugerirFrete", boolean.class);
      sincronizarEssaTabela();
    }

    if (versaoAtual < 10000023L) {
      // This column is a boxed Double, so rows that already exist hold null here until the resync
      // reaches them.
      addColuna(schema, "percCustoVariavel", Double.class);
      sincronizarEssaTabela();
    }
  }

  @Override
  protected String nomeTabela() {
    return "TipoFrete";
  }
}
