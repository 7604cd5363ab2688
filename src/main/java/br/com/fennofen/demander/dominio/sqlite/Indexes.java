/*
 * Creates the secondary indexes of the local SQLite database, both single-column and composite,
 * across the order, product, client, pricing and stock tables. Each index is dropped if present
 * and then created, so criar can run again on a database that already has them without CREATE
 * INDEX failing on a duplicate name. Every name is INDEX_ followed by the table and then the
 * column names joined by underscores. Including the table keeps names distinct across tables,
 * because SQLite index names share one namespace per database. The composite indexes are described
 * through one reused list that each block fills, passes on and clears.
 */
package br.com.fennofen.demander.dominio.sqlite;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Indexes {

    /**
     * Every named table and column must already exist. Otherwise execSQL throws SQLException and
     * none of the indexes after that point are created.
     */
    public static void criar(SQLiteDatabase db) {
        createIndex(db, "Pedido", "id");
        createIndex(db, "Pedido", "cpfCNPJCliente");
        createIndex(db, "Pedido", "codigo");
        createIndex(db, "Pedido", "uniqueID");
        createIndex(db, "Pedido", "numPedido");
        createIndex(db, "Pedido", "codCliente");
        createIndex(db, "Pedido", "codVendedorEmissor");
        createIndex(db, "Pedido", "codVendedor");
        createIndex(db, "Pedido", "dataEmissao");
        createIndex(db, "Pedido", "codTipoPedido");
        createIndex(db, "Pedido", "uniqueIdCliente");
        createIndex(db, "Pedido", "codFilial");
        createIndex(db, "Pedido", "cancelado");

        createIndex(db, "ItemPedidoTemp", "id");
        createIndex(db, "ItemPedidoTemp", "codigo");
        createIndex(db, "ItemPedidoTemp", "codProduto");
        createIndex(db, "ItemPedidoTemp", "uniqueIDPedido");
        createIndex(db, "ItemPedidoTemp", "dataHoraCadastro");

        createIndex(db, "ItemPedido", "id");
        createIndex(db, "ItemPedido", "codigo");
        createIndex(db, "ItemPedido", "codProduto");
        createIndex(db, "ItemPedido", "uniqueIDPedido");
        createIndex(db, "ItemPedido", "dataHoraCadastro");

        createIndex(db, "Produto", "codigo");
        createIndex(db, "Produto", "codGrupoProduto");
        createIndex(db, "Produto", "codMarca");
        createIndex(db, "Produto", "descricao");
        createIndex(db, "Produto", "codTamanho");
        createIndex(db, "Produto", "ativo");

        createIndex(db, "Cliente", "codigo");
        createIndex(db, "Cliente", "nomeFantasia");
        createIndex(db, "Cliente", "cpfCNPJ");
        createIndex(db, "Cliente", "codCidade");
        createIndex(db, "Cliente", "codVendedor");
        createIndex(db, "Cliente", "ativo");
        createIndex(db, "Cliente", "vendedoresRelacionados");

        createIndex(db, "ListaPreco", "codigo");
        createIndex(db, "ListaPreco", "ativo");

        createIndex(db, "Rota", "codVendedor");

        createIndex(db, "RotaClientes", "codVendedor");
        createIndex(db, "RotaClientes", "codRota");
        createIndex(db, "RotaClientes", "codCliente");
        createIndex(db, "RotaClientes", "cpfCNPJCliente");

        createIndex(db, "ListaPrecoProduto", "codigo");
        createIndex(db, "ListaPrecoProduto", "codProduto");
        createIndex(db, "ListaPrecoProduto", "codListaPreco");
        createIndex(db, "ListaPrecoProduto", "codCliente");

        createIndex(db, "ComissaoNivel", "idRetaguarda");
        createIndex(db, "ComissaoConfig", "idRetaguarda");
        createIndex(db, "EquipeDeVenda", "idRetaguarda");
        createIndex(db, "EquipeDeVenda_Vendedor", "idRetaguarda");
        createIndex(db, "EquipeDeVenda_Gerente", "idRetaguarda");

        createIndex(db, "Vendedor", "codigo");
        createIndex(db, "Vendedor", "email");
        createIndex(db, "FilialUnidade", "codigo");
        createIndex(db, "FilialUnidade", "ativo");
        createIndex(db, "Faturamento", "ativo");

        createIndex(db, "FormaPagamento", "codigo");
        createIndex(db, "FormaPagamento", "ativo");

        createIndex(db, "GrupoProduto", "codigo");
        createIndex(db, "GrupoProduto", "ativo");

        createIndex(db, "ProdutoLote", "codProduto");
        createIndex(db, "ProdutoLote", "ativo");

        createIndex(db, "Transportadora", "codigo");
        createIndex(db, "Transportadora", "ativo");

        createIndex(db, "VisitaSemVenda", "codigo");
        createIndex(db, "VisitaSemVenda", "codCliente");
        createIndex(db, "VisitaSemVenda", "uniqueIdCliente");

        createIndex(db, "Motivo", "codigo");

        createIndex(db, "Marca","codigo");
        createIndex(db, "Marca","ativo");

        createIndex(db, "Cidade", "codigo");
        createIndex(db, "Cidade", "ativo");

        createIndex(db, "CondicaoPagamento", "codigo");
        createIndex(db, "CondicaoPagamento", "ativo");

        createIndex(db, "ConfigTipoPedido", "codTipoPedido");
        createIndex(db, "ConfigTipoPedido", "ativo");
        createIndex(db, "ConfigTipoPedido", "consideraPedido");

        createIndex(db, "Tamanho", "codigo");

        createIndex(db, "Oportunidade", "uniqueIdCliente");
        createIndex(db, "Oportunidade", "oportunidade");

        // Every composite block below shares this list. Clearing it after each call keeps the
        // columns of one index out of the next one.
        List<String> lista = new ArrayList<>();

        lista.add("cpfCNPJCliente");
        lista.add("codCliente");
        createIndexComposto(db, "Pedido", lista);
        lista.clear();

        lista.add("ativo");
        lista.add("codVendedor");
        createIndexComposto(db, "Faturamento", lista);
        lista.clear();

        lista.add("codListaPreco");
        lista.add("codCliente");
        createIndexComposto(db, "ListaPrecoProduto", lista);
        lista.clear();

        lista.add("codProduto");
        lista.add("codListaPreco");
        createIndexComposto(db, "ListaPrecoProduto", lista);
        lista.clear();

        lista.add("cpfCNPJ");
        lista.add("codigo");
        createIndexComposto(db, "Cliente", lista);
        lista.clear();

        lista.add("uniqueId");
        lista.add("ativo");
        createIndexComposto(db, "Cliente", lista);
        lista.clear();

        lista.add("dataEmissao");
        lista.add("numPedido");
        createIndexComposto(db, "Pedido", lista);
        lista.clear();

        lista.add("dataEmissao");
        lista.add("uniqueIdCliente");
        createIndexComposto(db, "Pedido", lista);
        lista.clear();

        lista.add("uniqueID");
        lista.add("codTipoPedido");
        lista.add("cancelado");
        lista.add("codFilial");
        createIndexComposto(db, "Pedido", lista);
        lista.clear();

        lista.add("codProduto");
        lista.add("dataHoraCadastro");
        lista.add("uniqueIDPedido");
        createIndexComposto(db, "ItemPedido", lista);
        lista.clear();


        // Extends the codProduto, codListaPreco index with codCliente. The name gains _codCliente,
        // so both indexes are kept.
        lista.add("codProduto");
        lista.add("codListaPreco");
        lista.add("codCliente");
        createIndexComposto(db, "ListaPrecoProduto", lista);
        lista.clear();


        lista.add("codProduto");
        lista.add("ativo");
        createIndexComposto(db, "GradeProduto", lista);
        lista.clear();


        lista.add("codProduto");
        lista.add("codVendedor");
        lista.add("codTipoPedido");
        // DESC stays in the column list but is removed from the name, which becomes
        // INDEX_EstoqueTipoPedidoVendedor_codProduto_codVendedor_codTipoPedido_dataGeracao.
        lista.add("dataGeracao DESC");
        createIndexComposto(db, "EstoqueTipoPedidoVendedor", lista);
        lista.clear();


        lista.add("codTipoPedido");
        lista.add("codVendedor");
        createIndexComposto(db, "EstoqueTipoPedidoVendedor", lista);
        lista.clear();

        lista.add("codigo");
        lista.add("ativo");
        createIndexComposto(db, "Produto", lista);
        lista.clear();

        lista.add("codVendedorEmissor");
        lista.add("dataEmissao");
        lista.add("codTipoPedido");
        lista.add("cancelado");
        createIndexComposto(db, "Pedido", lista);
        lista.clear();

        lista.add("dataEmissao");
        lista.add("uniqueID");
        lista.add("cancelado");
        createIndexComposto(db, "Pedido", lista);
        lista.clear();

        lista.add("uniqueIDPedido");
        lista.add("codProduto");
        lista.add("qtde");
        createIndexComposto(db, "ItemPedido", lista);
        lista.clear();

        lista.add("codProduto");
        lista.add("uniqueIDPedido");
        createIndexComposto(db, "ItemPedido", lista);
        lista.clear();

        // This last block needs no clear, because criar returns right after it.
        lista.add("uniqueIdCliente");
        lista.add("oportunidade");
        createIndexComposto(db, "Oportunidade", lista);
    }

    /**
     * Names are concatenated unquoted, so the table and column must be plain identifiers without
     * spaces. For Pedido and uniqueID it runs DROP INDEX IF EXISTS INDEX_Pedido_uniqueID; and then
     * CREATE INDEX INDEX_Pedido_uniqueID ON Pedido (uniqueID);. The drop comes first because a
     * plain CREATE INDEX fails when the name already exists.
     */
    public static void createIndex(SQLiteDatabase db, String Tabela, String Coluna) {
        db.execSQL("DROP INDEX IF EXISTS " + "INDEX_" + Tabela + "_" + Coluna + ";");
        db.execSQL("CREATE INDEX " + "INDEX_" + Tabela + "_" + Coluna + " ON " + Tabela + " (" + Coluna + ");");
    }

    /**
     * Passes an empty suffix, which the four-argument form treats as no trailing clause.
     */
    public static void createIndexComposto(SQLiteDatabase db, String Tabela, List<String> Colunas) {
        createIndexComposto(db, Tabela, Colunas, "");
    }

    /**
     * Builds the index name from the bare column names and the column list from the trimmed raw
     * entries. For codProduto and "dataGeracao DESC", the loop yields titulo
     * codProduto_dataGeracao_ and Cols "codProduto, dataGeracao DESC, ". The two trims then cut
     * these to codProduto_dataGeracao and "codProduto, dataGeracao DESC". Colunas must hold at
     * least one entry: an empty list makes the trims call substring with a negative end, which
     * throws StringIndexOutOfBoundsException.
     */
    public static void createIndexComposto(SQLiteDatabase db, String Tabela, List<String> Colunas, String sufixo) {
        String Cols = "";
        String titulo = "";
        String colsVio;
        for (String item:
                Colunas) {
            colsVio = item.trim();
            // the sort direction is kept in the column list but not in the index name
            if (colsVio.toUpperCase().endsWith(" DESC")) {
                // Cuts exactly five characters, the space plus DESC. Because the test uppercases
                // first, lower or mixed case is caught too.
                colsVio = colsVio.substring(0, colsVio.length() - 5).trim();
            } else if (colsVio.toUpperCase().endsWith(" ASC")) {
                // Likewise cuts four characters, the space plus ASC.
                colsVio = colsVio.substring(0, colsVio.length() - 4).trim();
            }
            // Any space still inside the entry becomes an underscore, so the name stays one
            // identifier. Each column name is followed by an underscore, and the trim below
            // removes the last one.
            titulo += colsVio.replaceAll(" ", "_") + "_";
            // The trimmed raw entry, sort direction included, goes into the column list.
            Cols += item.trim() + ", ";
        }
        // Drops the final underscore, and the next line drops the final comma and space.
        titulo = titulo.substring(0, titulo.length()-1);
        Cols = Cols.substring(0, Cols.length()-2);

        db.execSQL("DROP INDEX IF EXISTS " + "INDEX_" + Tabela + "_" + titulo + ";");
        // A non-blank sufixo is trimmed and placed after the closing parenthesis with one space in
        // between. A null or blank sufixo adds nothing.
        db.execSQL("CREATE INDEX " + "INDEX_" + Tabela + "_" + titulo + " ON " + Tabela + " (" + Cols + ")" + (sufixo == null || sufixo.trim().isEmpty() ? "" : " " + sufixo.trim()) + ";");
    }

}
