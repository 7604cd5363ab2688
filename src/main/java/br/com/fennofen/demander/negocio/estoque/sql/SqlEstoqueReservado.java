/*
 * Builds SQLite query strings that callers then run. obterSqlProdutoEstoque lists active products,
 * optionally limited to given codes and to the customer configuration's filters. The other three
 * read order items registered on or after a stock date. All three add the conditions from
 * addWhereFiltrosDoPedido, so only non-cancelled orders of the types configured to deduct stock
 * are counted, optionally for one branch and without one excluded order. Text values are spliced
 * into the SQL through escapar.
 */
package br.com.fennofen.demander.negocio.estoque.sql;

import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.infraestrutura.util.ListUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.global.ConfigGlobais;

import java.util.List;

/**
 * Sub-rotinas
 *
 */
public class SqlEstoqueReservado {

	/**
	 * A null list skips the IN filter, so every active product is listed. A non-null list is
	 * placed between the parentheses in the form converterListStringParaStringSql produces.
	 */
	public static String obterSqlProdutoEstoque(List<String> listCodProdutos) {
		StringBuilder builder = new StringBuilder(
			"SELECT DISTINCT(codigo), dataAlteracao, saldoEstoque"
			+ " FROM ViewProdutosLista"
			+ " WHERE ativo = 1");
		
		if(listCodProdutos != null){
			String listSql = ListUtils.converterListStringParaStringSql(listCodProdutos);
			builder.append(" AND codigo IN ( ");
			builder.append(listSql);
			builder.append(" ) ");
		}
		// Each enabled customer flag adds one more condition.
		if(Util.getClienteFennofen().isSoListaProdutosComFotoDemander()){
			builder.append(" AND temFoto = 1");
		}
		if(Util.getClienteFennofen().isSoListaProdutosValorMaiorZero()){
			builder.append(" AND valor > 0.0");
		}
		return builder.toString();
	}
	
	/**
	 * Calls recriarTabelasProdutoTempSePrecisar before building the text, so this method has a
	 * side effect even though it only returns SQL.
	 */
	public static String obterSqlEstoquePorEmpresa(String codFilial, String uniquePedidoExcluido){
		ProdutoDAO.getInstance().recriarTabelasProdutoTempSePrecisar();
		// Items count only when registered at or after the product's dataAlteracao, compared as
		// text. Because of the inner joins, a product with no such item yields no row.
		String sql = "SELECT"                                                 
        + "                                                                                                       "                            
        + " VPL.codigo,                                                            " 
        + " VPL.saldoEstoque,                                                      " 
        + " VPL.dataAlteracao as dataEstoque,                                      "   
        + " SUM(IP.qtde) as qtdeVendida                                          "   
        + " FROM ProdutoSaldoEstoque VPL                                             "  
        + " INNER JOIN ItemPedido IP                                                   " 
        + " ON IP.codProduto = VPL.codigo                                      "  
        + " INNER JOIN Pedido P                                                        "  
        + " ON P.uniqueID = IP.uniqueIDPedido                                "  
        + " WHERE                                                                    "   
        + " IP.dataHoraCadastro >= VPL.dataAlteracao                        "
        + addWhereFiltrosDoPedido(codFilial, uniquePedidoExcluido);
        
		// GROUP BY comes after all filters, so SUM(IP.qtde) gives one total per product.
		return sql+" GROUP BY VPL.codigo ";
	}
	
	
	/**
	 * Returns a single SUM for one product. In SQLite, SUM over no matching rows is NULL, not
	 * zero.
	 */
	public static String obterSqlCalcularQtdeVendida(String codProduto, String codFilial, String uniquePedidoExcluido,
			String dataEstoqueBase){
		String sql = "  SELECT"
		+ "                                                                     SUM(qtde)                                                          "
		+ " FROM ItemPedido IP                                                         "
		+ " INNER JOIN Pedido P                                                        "
		+ " ON P.uniqueId = IP.uniqueIDPedido                              "
		+ " WHERE                                                                      "
		+ " IP.codProduto = '"+escapar(codProduto)+"'                               "
		+ " AND IP.dataHoraCadastro >= '"+escapar(dataEstoqueBase)+"'     ";
		
		return sql+addWhereFiltrosDoPedido(codFilial, uniquePedidoExcluido);
		
	}
	
	/**
	 * Uses the same filters as obterSqlCalcularQtdeVendida but returns one row per item, oldest
	 * emission first, with aliases matching ProdutoPedidoQtdeVendida.
	 */
	public static String obterSqlPedidosQtdeVendida(String codProduto, String codFilial, String uniquePedidoExcluido,
			String dataEstoqueBase){
		String sql = "  SELECT "
		+ "           	IP.qtde                              as qtdeVendida,                   "
		+ " IP.codProduto                        as codProduto,                    "
		+ " P.codigo                             as codPedido,                     "
		+ " P.codTipoPedido                      as codTipoPedido,                 "
		+ " P.dataEmissao                        as dataEmissao                "
		+ " FROM ItemPedido IP                                                         "
		+ " INNER JOIN Pedido P                                                        "
		+ " ON P.uniqueId = IP.uniqueIDPedido                              "
		+ " WHERE                                                                      "
		+ " IP.codProduto = '"+escapar(codProduto)+"'                               "
		+ " AND IP.dataHoraCadastro >= '"+escapar(dataEstoqueBase)+"'     ";
		
		return sql+addWhereFiltrosDoPedido(codFilial, uniquePedidoExcluido)
				+ " ORDER BY P.dataEmissao ASC ";
	}
	
	private static String addWhereFiltrosDoPedido(String codFilial, String uniquePedidoExcluido){
		// The type codes come preformatted from ConfigGlobais and are inserted as they are.
		String sql = "  AND P.codTipoPedido IN ( "+ConfigGlobais.getInstance().obterCodTiposPedidoDescontarEstoqueSQL()+" ) ";
		sql += " AND P.cancelado = 0 ";
		// When codFilial is empty, no branch filter is added. The same holds for the excluded
		// order below.
		if(Util.isNotEmpty(codFilial)){
			sql += " AND P.codFilial = '"+escapar(codFilial)+"' ";
		}
		if(Util.isNotEmpty(uniquePedidoExcluido)){
			sql += " AND P.uniqueID NOT IN ( '"+escapar(uniquePedidoExcluido)+"' ) ";
		}		
		return sql;
	}
	
	/**
	 * Doubles each single quote so the value stays one SQL literal, e.g. O'X becomes O''X.
	 * String.valueOf turns null into the text null.
	 */
	private static String escapar(String valor){
		return String.valueOf(valor).replace("'", "''");
	}

	
	
	
}
