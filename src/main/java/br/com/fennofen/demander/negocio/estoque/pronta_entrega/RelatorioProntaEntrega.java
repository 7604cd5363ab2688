/*
 * Builds a plain-text ready-delivery stock report for one order type and one seller. executar
 * loads the type configuration and reads the seller's stock rows for the type given by the
 * inherited obterCodTipoPedidoParaEstoque. For each row it sums the quantities of non-cancelled
 * orders of the related types issued since that row's generation date, then reports the total,
 * used and available balance with the orders counted. Both setters must be called before executar,
 * and the order currently being edited is left out of the sums.
 */
package br.com.fennofen.demander.negocio.estoque.pronta_entrega;

import android.database.Cursor;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ConfigTipoPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.EstoqueTipoPedidoVendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.EstoqueTipoPedidoVendedor;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.util.Data;

import java.util.List;

/**
 * Subrotina
 *
 */
public class RelatorioProntaEntrega extends EstoqueTipoPedidoVendedorDAO {

	private int codTipoPedido;
	private String codVendedor;
	
	public RelatorioProntaEntrega setCodTipoPedido(int codTipoPedido) {
		this.codTipoPedido = codTipoPedido;
		return this;
	}

	public RelatorioProntaEntrega setCodVendedor(String codVendedor) {
		this.codVendedor = codVendedor;
		return this;
	}

	/**
	 * Never throws. Any exception is caught and its message is appended to whatever text was built
	 * so far.
	 */
	public String executar() {
		
		String relat = "";
		try{
			
			ConfigTipoPedido tipoPedido = ConfigTipoPedidoDAO.getInstance().obterUmByCodigo(codTipoPedido);
			
			// Rows are read for the stock type derived from tipoPedido, not looked up by
			// codTipoPedido directly.
			List<EstoqueTipoPedidoVendedor> list = obterEstoqueByTipoPedidoEVendedor(
					obterCodTipoPedidoParaEstoque(tipoPedido).getCodTipoPedido(),
					codVendedor);
			
			// The inherited clause is written against the alias PED, which is the alias
			// gerarRelatorioComSaldo gives Pedido.
			String sqlIdiomaWhereTiposPedidos = gerarClausulaWhereTiposPedidoRelacionados(tipoPedido, "PED");
			
			ConfigTipoPedido tipoPedidoSelect = ConfigTipoPedidoDAO.getInstance().FindOneByColunaValor(
					"codTipoPedido",codTipoPedido);
			
			// The header is added only when the type is found. The product sections follow either
			// way.
			if(tipoPedidoSelect != null){
				relat += String.format(RString.obter(R.string.relat_rio_para_o_tipo_s), 
						tipoPedidoSelect.getCodigoAndDescricao());
				relat += "\n";
			}

			for(EstoqueTipoPedidoVendedor estoqueVendedor : list){
				relat += gerarRelatorioProduto(estoqueVendedor, sqlIdiomaWhereTiposPedidos);
			}
		}catch(Exception e){
			relat += "\nUm erro aconteceu: " + e.getMessage();
		}
		
		return relat;
	}

	private String gerarRelatorioProduto(EstoqueTipoPedidoVendedor estoqueVendedor, String sqlIdiomaWhereTiposPedidos) {
		String relat = "";
		relat += "\nProduto: "+obterDescricaoProduto(estoqueVendedor.getCodProduto());
		relat += RString.obter(R.string.data_gera_o)+Data.DateTimeToSqlLite(estoqueVendedor.getDataGeracao());
		relat += "\n";
		relat += gerarRelatorioComSaldo(estoqueVendedor, sqlIdiomaWhereTiposPedidos);
		return relat;
	}

	/**
	 * Subtracts what the seller's matching orders used from the stock row's balance. For example,
	 * a balance of 10 and items of 3 and 2.5 give 5.5 used and 4.5 available. The result can be
	 * negative.
	 */
	private String gerarRelatorioComSaldo(EstoqueTipoPedidoVendedor estoqueVendedor,
			String sqlIdiomaWhereTiposPedidos) {
		String sql = String.format("  SELECT PED.codigo, PED.uniqueIdCliente, PED.codCliente, PED.dataEmissao, IP.qtde"
				+ " FROM   ItemPedido IP JOIN Pedido PED ON (IP.uniqueIDPedido = PED.uniqueId)"
				+ "   WHERE PED.codVendedorEmissor = ? "
				+ " AND PED.dataEmissao >= ? "
				+ " AND (%s) "
				+ " AND PED.cancelado = 0 "
				+ " AND PED.uniqueID <> ? "
				+ " AND IP.codProduto = ? ", 
				sqlIdiomaWhereTiposPedidos);
		
		// The order of these values must match the ? placeholders: seller, generation date,
		// excluded order, product.
		String[] args = new String[] {
				String.valueOf(codVendedor),
				String.valueOf(Data.DateTimeToSqlLite(estoqueVendedor.getDataGeracao())),
				String.valueOf(PedidoEmEdicao.getInstance().getUniqueIdPedido()),
				String.valueOf(estoqueVendedor.getCodProduto())
		};
		
		double qtdeUtilizada = 0;
		String pedidosConsiderados = "";
		
		Cursor cursor = db().rawQuery(sql, args);
		// The cursor is closed in finally, even if a column lookup throws.
		try {
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			
			// getDouble keeps any fractional part of each quantity when it is summed.
			qtdeUtilizada += cursor.getDouble(cursor.getColumnIndexOrThrow("qtde"));
			pedidosConsiderados += gerarDetalhesPedido(cursor);
			cursor.moveToNext();
		}
		} finally {
			cursor.close();
		}
		
		String relat = "";
		
		relat += "Saldo total: "+Formatacao.formatarQuantidade(estoqueVendedor.getSaldoEstoque());
		relat += "\nSaldo utilizado: "+Formatacao.formatarQuantidade(qtdeUtilizada);
		relat += RString.obter(R.string.saldo_dispon_vel)+
				Formatacao.formatarQuantidade(estoqueVendedor.getSaldoEstoque() - qtdeUtilizada);
		
		relat += "\n";
		
		// The order list appears only when at least one item matched.
		if(Util.isNotEmpty(pedidosConsiderados)){
			relat += "\nPedidos considerados:\n";
			relat += pedidosConsiderados + "\n";
		}
		
		return relat;
	}

	/**
	 * Reads the row the cursor is on without moving it. The client is looked up by unique ID or
	 * code, with a fallback text when none is found. dataEmissao is parsed and reformatted through
	 * Data.
	 */
	private String gerarDetalhesPedido(Cursor cursor) {
		String relat = "";
		relat += RString.obter(R.string.n) + " " + 
				cursor.getInt(cursor.getColumnIndexOrThrow("codigo")) + "\n";
		
		
		String uniqueIdCliente = cursor.getString(cursor.getColumnIndexOrThrow("uniqueIdCliente"));
		int codigoCliente = cursor.getInt(cursor.getColumnIndexOrThrow("codCliente"));
		Cliente cliente = ClienteDAO.getInstance().FindOneByUniqueIdOrCodigo(uniqueIdCliente, codigoCliente);
		relat += cliente != null ? "Cliente: " + cliente.getCodigoENomeFantasia() 
				: RString.obter(R.string.cliente_n_o_identificado);
		relat += "\n";
		
		relat += RString.obter(R.string.data_emiss_o)+Data.DateTimeToSqlLite(
				Data.StrSqlLiteToDateTime(cursor.getString(cursor.getColumnIndexOrThrow("dataEmissao")))
				);
		
		relat += "\n";
		relat += "Qtde: "+Formatacao.formatarQuantidade(cursor.getDouble(cursor.getColumnIndexOrThrow("qtde")));
		relat += "\n";
		return relat;
	}

	/**
	 * Falls back to the bare code when no product has it.
	 */
	private String obterDescricaoProduto(String codProduto) {
		Produto p = ProdutoDAO.getInstance().FindOneByCodigo(codProduto);
		return p != null ? p.getCodigoEDescricao() : codProduto;
	}

	/**
	 * The numeric type code is formatted into the SQL text, while the seller is passed as a bound
	 * argument. The rows are turned into objects by the inherited cursorToList.
	 */
	private List<EstoqueTipoPedidoVendedor> obterEstoqueByTipoPedidoEVendedor(int codTipoPedido, String codVendedor) {

		String sql = String.format(
				"SELECT *"
				+ " FROM EstoqueTipoPedidoVendedor"
				+ " WHERE EstoqueTipoPedidoVendedor.codTipoPedido = %s"
				+ " AND EstoqueTipoPedidoVendedor.codVendedor = ? ", 
				codTipoPedido);

		Cursor c = db().rawQuery(sql, new String[] { String.valueOf(codVendedor) });
		
		return cursorToList(c);
	}

}
