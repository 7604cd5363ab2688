/*
 * Adds price-policy columns and indexes to PoliticaPrecoNivel2 across five version checks, most of
 * them followed by a mark for synchronisation. The table is not created in this class, so every
 * field named in the index step other than codSegmentoProduto and codTipoFrete must already exist
 * when that step runs.
 */
package br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;
import br.com.fennofen.demander.infraestrutura.sinc.SincronizacaoTodosRegistros;

import io.realm.RealmSchema;

public class MigrationTabelaPoliticaPrecoNivel2 extends BaseMigration {

  @Override
  protected void migration(RealmSchema schema, long versaoAtual) {

    /*
    Marca também a tabela PoliticaPrecoNivel1 para sincronizar novamente.
    */
    if (versaoAtual < 10000025L) {
      addColuna(schema, "qtdeInicial", Double.class);
      addColuna(schema, "qtdeFinal", Double.class);
      SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("PoliticaPrecoNivel1");
      SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar(nomeTabela());
    }

    // The blocks run in the order written. A device below 10000017 therefore adds qtdeInicial and
    // qtdeFinal before codSegmentoProduto, and marks this table four times across the 10000025,
    // 10000017, 10000029 and 10000043 blocks.
    if (versaoAtual < 10000017L) {
      addColuna(schema, "codSegmentoProduto", String.class);
      SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar(nomeTabela());
    }

    if (versaoAtual < 10000029L) {
      addColuna(schema, "codTipoFrete", String.class);
      SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar(nomeTabela());
    }

    // codSegmentoProduto and codTipoFrete can be indexed here because, on older schemas, the
    // 10000017 and 10000029 blocks above have already added them.
    if (versaoAtual < 10000041L) {
      schema.get(nomeTabela())
          .addIndex("codNivel1")
          .addIndex("linha")
          .addIndex("dataInicioVigencia")
          .addIndex("dataFimVigencia")
          .addIndex("codFilial")
          .addIndex("codVendedor")
          .addIndex("codCliente")
          .addIndex("uf")
          .addIndex("codSegmento")
          .addIndex("codGrupoProduto")
          .addIndex("codProduto")
          .addIndex("codTipoCliente")
          .addIndex("codDivisaoVendas")
          .addIndex("codListaPreco")
          .addIndex("codCondicaoPagamento")
          .addIndex("codFormaPagamento")
          .addIndex("codSegmentoProduto")
          .addIndex("codTipoFrete");
    }

    if (versaoAtual < 10000043L) {
      addColuna(schema, "codTipoPedido", String.class);
      addColuna(schema, "pesoInicial", Double.class);
      addColuna(schema, "pesoFinal", Double.class);

      // The index call comes after addColuna because Realm's addIndex needs codTipoPedido to exist
      // in the schema first.
      schema.get(nomeTabela())
          .addIndex("codTipoPedido");

      SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar(nomeTabela());
    }
  }

  @Override
  protected String nomeTabela() {
    return "PoliticaPrecoNivel2";
  }
}
