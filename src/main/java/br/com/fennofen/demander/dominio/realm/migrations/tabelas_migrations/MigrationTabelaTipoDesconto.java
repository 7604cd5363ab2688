/*
 * Evolves the Realm schema of the TipoDesconto table one version step at a time. Each block runs
 * only when the stored schema version versaoAtual is below its threshold, so a device several
 * versions behind runs every pending block in ascending order. Each step ends by calling
 * sincronizarEssaTabela so that the table's rows are resynced after its columns change.
 */
package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;
import br.com.fennofen.demander.infraestrutura.realm.migration.ColunaRealm;
import br.com.fennofen.demander.infraestrutura.realm.migration.CriacaoColunaRealm;

import io.realm.RealmSchema;

public class MigrationTabelaTipoDesconto extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {
    // Example: a device at 10000015 skips this creation block and runs only the 10000023 one. A
    // device at 10000005 creates the table and then adds percCustoVariavel.
    if (versaoAtual < 10000012L) {
      new CriacaoColunaRealm()
          .comSchema(schema)
          .comTabela(nomeTabela())
          .addColunaMigration(
              new ColunaRealm().comNomeColuna("uid").definirComoChavePrimaria().comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("idTipoDesconto").comClasse(int.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codTipoDesconto").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("descTipoDesconto").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("ativo").comClasse(boolean.class))
          .executar();
      sincronizarEssaTabela();
    }

    if (versaoAtual < 10000023L) {
      // Boxed, so existing rows hold null until the resync fills them.
      addColuna(schema, "percCustoVariavel", Double.class);
      sincronizarEssaTabela();
    }
  }

  @Override
  protected String nomeTabela() {
    return "TipoDesconto";
  }
}
