/*
 * Creates the TributacaoConfig Realm table on devices whose schema version is below 10000020 and
 * then calls sincronizarEssaTabela. The table has a String primary key uid, an int id, three
 * String keys (uf, client tax type and NCM code) and five rate columns. Devices already at or past
 * that version skip the block, so the table is never created twice.
 */
package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;
import br.com.fennofen.demander.infraestrutura.realm.migration.ColunaRealm;
import br.com.fennofen.demander.infraestrutura.realm.migration.CriacaoColunaRealm;

import io.realm.RealmSchema;

public class MigrationTabelaTributacaoConfig extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {
    // Example: versaoAtual 10000019 builds the table, while 10000020 or higher leaves the schema
    // as it is.
    if (versaoAtual < 10000020L) {
      // The five rate and percentage columns are primitive double rather than Double, so they can
      // never hold null.
      new CriacaoColunaRealm()
          .comSchema(schema)
          .comTabela(nomeTabela())
          .addColunaMigration(
              new ColunaRealm().comNomeColuna("uid").definirComoChavePrimaria().comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("idTributacaoConfig").comClasse(int.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("uf").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codTipoClienteTributario").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("codNCM").comClasse(String.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("aliquotaIPI").comClasse(double.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("aliquotaICMSProprio").comClasse(double.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("aliquotaICMSDestino").comClasse(double.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("percMVA").comClasse(double.class))
          .addColunaMigration(new ColunaRealm().comNomeColuna("percTaxaAdicional").comClasse(double.class))
          .executar();
      sincronizarEssaTabela();
    }
  }

  @Override
  protected String nomeTabela() {
    return "TributacaoConfig";
  }
}
