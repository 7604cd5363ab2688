/*
 * Adds the columns ItemPedidoRealmModel gained between versions 10000010 and 10000031, with one
 * version check per group; the four tax and redespacho doubles share the 10000023 check. The
 * checks are independent and run in the order written, so a device at 10000014 runs the 10000023,
 * 10000020, 10000015 and 10000031 blocks in that order and skips the two oldest.
 */
package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;

import io.realm.RealmSchema;

public class MigrationTabelaItemPedidoRealm extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {

    if (versaoAtual < 10000023L) {
      addColuna(schema, "aliquotaIPI", double.class);
      addColuna(schema, "aliquotaICMS", double.class);
      addColuna(schema, "aliquotaICMSST", double.class);
      addColuna(schema, "valorUnitarioRedespacho", double.class);
    }

    if (versaoAtual < 10000020L) {
      addColuna(schema, "valorTotalICMSProprio", double.class);
    }

    if (versaoAtual < 10000015L) {
      addColuna(schema, "codListaPreco", String.class);
    }

    if (versaoAtual < 10000013L) {
      addColuna(schema, "motivoBloqueio", String.class);
    }

    if (versaoAtual < 10000010L) {
      addColuna(schema, "jsonDescontosAcrescimos", String.class);
    }

    if (versaoAtual < 10000031L) {
      addColuna(schema, "jsonCamposAuxiliares", String.class);
    }
  }

  @Override
  protected String nomeTabela() {
    return "ItemPedidoRealmModel";
  }
}
