/*
 * Stores stock balance snapshots per order type, seller and product, and computes the
 * ready-delivery stock that is still free. quantidadeEmEstoquePorTipoPedidoPorVendedor and
 * obterRetornoEstoqueProntaEntrega both call findQuantidadeEmEstoquePorTipoPedidoPorVendedor. That
 * method validates the scenario and resolves which order type's stock applies. It then builds one
 * query returning the latest snapshot's balance together with a correlated subquery that sums the
 * items sold since that snapshot; RetornoSaldoEstoqueProntaEntregaDAO runs the query. The subquery
 * counts only order types linked through tipoPedidoRelacionadoEstoque that are also in the global
 * list of stock-deducting types.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.EstoqueTipoPedidoVendedor;
import br.com.fennofen.demander.dominio.sqlite.model.RetornoSaldoEstoqueProntaEntrega;
import br.com.fennofen.demander.infraestrutura.util.ListUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.demander.negocio.estoque.pronta_entrega.CenarioEstoqueProntaEntrega;
import br.com.fennofen.demander.negocio.global.ConfigGlobais;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

public class EstoqueTipoPedidoVendedorDAO extends CustomDAO<EstoqueTipoPedidoVendedor> {
	
	/**
	 * Opens or reopens the shared writable database handle only when it is missing or closed.
	 */
	public static synchronized EstoqueTipoPedidoVendedorDAO getInstance()
	{
		if(instance.db == null || !instance.db.isOpen()){
			DBHelper dbHelper 	= DBHelper.getInstance(MyBaseApplication.getContext());
			instance.db = dbHelper.getWritableDatabase();
		}
		
		return instance;
	}
	protected static EstoqueTipoPedidoVendedorDAO instance = new EstoqueTipoPedidoVendedorDAO();
	
	@Override
	protected String Tabela() 
	{
		return "EstoqueTipoPedidoVendedor";
	}

	@Override
	protected EstoqueTipoPedidoVendedor fillObject(Cursor c)
	{
		EstoqueTipoPedidoVendedor obj = new EstoqueTipoPedidoVendedor();
		
		obj.setSQLLiteId(c.getInt(c.getColumnIndexOrThrow("id")) );
		obj.setCodigo(c.getString(c.getColumnIndexOrThrow("codigo")));
		// dataGeracao is stored as a SQLite date-time string and converted through Data in both
		// directions.
		obj.setDataGeracao(Data.StrSqlLiteToDateTime(c.getString(c.getColumnIndexOrThrow("dataGeracao"))));
		obj.setCodTipoPedido(c.getInt(c.getColumnIndexOrThrow("codTipoPedido")));
		obj.setCodVendedor(c.getInt(c.getColumnIndexOrThrow("codVendedor")));
		obj.setCodProduto(c.getString(c.getColumnIndexOrThrow("codProduto")));
		obj.setSaldoEstoque(c.getDouble(c.getColumnIndexOrThrow("saldoEstoque")));
		
		return obj;
	}

	@Override
	protected ContentValues getContentValues(EstoqueTipoPedidoVendedor obj)
	{
		ContentValues cv = new ContentValues();

		// Unlike the other mappings, the local id is written too, so the object's SQLLiteId goes
		// into the row.
		cv.put("id", obj.getSQLLiteId());
		cv.put("codigo", obj.getCodigo());
		cv.put("dataGeracao", Data.DateTimeToSqlLite(obj.getDataGeracao()));
		cv.put("codTipoPedido", obj.getCodTipoPedido());
		cv.put("codVendedor", obj.getCodVendedor());
		cv.put("codProduto", obj.getCodProduto());
		cv.put("saldoEstoque", obj.getSaldoEstoque());

		return cv;
	}
	
	@Override
	protected String colunaDeleteUpdate()
	{
		// Rows are matched by the string codigo for update and delete.
		return "codigo";
	}

	@Override
	protected String valorDeleteUpdate(EstoqueTipoPedidoVendedor obj)
	{
		return obj.getCodigo();
	}

	@Override
	public EstoqueTipoPedidoVendedor criarByTokenizer(StringTokenizer strTokenizer)
	{
		// Token order is codigo, dataGeracao, codTipoPedido, codVendedor, codProduto,
		// saldoEstoque. The local id is not part of the record.
		String codigo =  MStringTokenizer.converterParaString(strTokenizer);
		
		EstoqueTipoPedidoVendedor estoqueTipoPedidoVendedor = new EstoqueTipoPedidoVendedor();
		
		estoqueTipoPedidoVendedor.setCodigo(codigo);
		estoqueTipoPedidoVendedor.setDataGeracao(Data.StrSqlLiteToDateTime(MStringTokenizer.converterParaString(strTokenizer)));
		estoqueTipoPedidoVendedor.setCodTipoPedido(MStringTokenizer.converterParaInt(strTokenizer));
		estoqueTipoPedidoVendedor.setCodVendedor(MStringTokenizer.converterParaInt(strTokenizer));
		estoqueTipoPedidoVendedor.setCodProduto(MStringTokenizer.converterParaString(strTokenizer));
		estoqueTipoPedidoVendedor.setSaldoEstoque(MStringTokenizer.converterParaDouble(strTokenizer));
		
		return estoqueTipoPedidoVendedor;
	}

	public List<String> obterCodProdutosByVendedor(String codVendedor){
		String sql=" SELECT codProduto "
				+ "	FROM " + Tabela()
				+ " WHERE codVendedor = ?;";

		// The seller code is bound as a parameter; a null String becomes the text "null" through
		// String.valueOf.
		Cursor c = db.rawQuery(sql, new String[]{ String.valueOf(codVendedor) });
		List<String> produtos = cursorToColumnStringList(c,"codProduto");

		return produtos;
	}

	/**
	 * Returns 0.0 when no snapshot exists and fails when the balance is null. SUM over no sold
	 * items yields NULL, so a null sold quantity means the full balance is returned. Otherwise it
	 * returns balance minus sold; for example, a balance of 10 with 3 sold gives 7.
	 */
	public Double quantidadeEmEstoquePorTipoPedidoPorVendedor(CenarioEstoqueProntaEntrega cenario) throws Exception {
		RetornoSaldoEstoqueProntaEntrega retorno = findQuantidadeEmEstoquePorTipoPedidoPorVendedor(cenario);

		if (retorno == null)
			return 0.0;

		if(retorno.getQtd() == null)
			throw new ETryedExceptionSemSentry(MyApplication.getContext().getString(R.string.quantidade_em_branco));

		if (retorno.getQtdeVendida() == null)
			return retorno.getQtd();

		return (retorno.getQtd()) - (retorno.getQtdeVendida());
	}

	/**
	 * Runs the same query but returns the raw result without subtracting, so it may be null when
	 * no snapshot exists.
	 */
	public RetornoSaldoEstoqueProntaEntrega obterRetornoEstoqueProntaEntrega(CenarioEstoqueProntaEntrega cenario) throws Exception {
		RetornoSaldoEstoqueProntaEntrega retorno = findQuantidadeEmEstoquePorTipoPedidoPorVendedor(cenario);

		return retorno;
	}

	/**
	 * Uses the related stock order type when one is set, nonzero and resolvable to an object;
	 * otherwise it uses the type itself. A null input returns null.
	 */
	protected ConfigTipoPedido obterCodTipoPedidoParaEstoque(ConfigTipoPedido tipoPedido){
		if(tipoPedido == null)
			return null;

		if (!Util.isEmptyOuZero(tipoPedido.getTipoPedidoRelacionadoEstoque())){
			ConfigTipoPedido tipoPedidoEstoque = tipoPedido.getConfigTipoPedidoRelacionadoEstoque();

			if(tipoPedidoEstoque != null)
				return tipoPedidoEstoque;
		}
		return tipoPedido;
	}

	/***
	 * Cria uma cláusula IN para recuperar códigos de tipos pedidos disponíveis
	 * Caso o tipo de pedido não tenha relação com nenhum outro tipo de pedido nem outro tipo de pedido tenha relação com ele, só ele. <br>
	 * Caso o tipo de pedido tenha uma referência, seu pai, os filhos do pai e os seus próprios filhos. <br>
	 * Caso seja um tipo de pedido identificado como pai, esse pedido e seus filhos. <br>
	 */
	public String gerarClausulaWhereTiposPedidoRelacionados(ConfigTipoPedido tipoPedido, String aliasPedido){
		// A set, so a code reached through both the parent and the children is counted only once.
		Set<Integer> codPedidoDisponiveis = new HashSet<>();

		// A codPai of 0 means the type points to no parent. Example: type 5 has parent 2, the
		// parent's children are 5 and 6, and type 5's own children are 9; the result is {2, 5, 6,
		// 9}.
		int codPai = tipoPedido.getTipoPedidoRelacionadoEstoque();

		List<ConfigTipoPedido> tiposFilhos = ConfigTipoPedidoDAO.getInstance().ListarByColunaValor("tipoPedidoRelacionadoEstoque", String.valueOf(tipoPedido.getCodTipoPedido()), "");

		// With no parent and no children, only the type itself is used.
		if(codPai == 0 && tiposFilhos.isEmpty()) {
			codPedidoDisponiveis.add(tipoPedido.getCodTipoPedido());

		} else if(codPai != 0) {

			List<ConfigTipoPedido> tiposPedidosFilhosDoPai = ConfigTipoPedidoDAO.getInstance().ListarByColunaValor("tipoPedidoRelacionadoEstoque",
					String.valueOf(codPai),
					"");

			codPedidoDisponiveis.add(codPai);

			codPedidoDisponiveis.addAll(
					tiposPedidosFilhosDoPai.stream().map(ConfigTipoPedido::getCodTipoPedido).collect(Collectors.toList())
			);

		} else {
			// A parent type includes itself here, and its children are added below.
			codPedidoDisponiveis.add(tipoPedido.getCodTipoPedido());
		}

		codPedidoDisponiveis.addAll(
				tiposFilhos.stream().map(ConfigTipoPedido::getCodTipoPedido).collect(Collectors.toList())
		);

		return montarSqlRetornoTiposPedidoDisponiveis(codPedidoDisponiveis, aliasPedido);
	}

	private RetornoSaldoEstoqueProntaEntrega findQuantidadeEmEstoquePorTipoPedidoPorVendedor(CenarioEstoqueProntaEntrega cenario)
			throws Exception{

		// Validation order is product, then order type, then the order's unique id; each failure
		// throws with its own message.
		if(cenario.getCodProduto().isEmpty())
			throw new ETryedExceptionSemSentry(RString.obter(R.string.produto_nao_informado));

		if(cenario.getTipoPedido() == null)
			throw new ETryedExceptionSemSentry(RString.obter(R.string.tipo_pedido_nao_informado));

		if(Util.isEmpty(cenario.getUniqueIDPedido()))
			throw new ETryedExceptionSemSentry(RString.obter(R.string.numero_pedido_nao_informado_para_todos_informe_numero_zero));

		// The stock rows are looked up under the resolved type, which can differ from the order's
		// own type.
		ConfigTipoPedido tipoPedido = obterCodTipoPedidoParaEstoque(cenario.getTipoPedido());

		// ORDER BY dataGeracao DESC with LIMIT 1 picks the newest snapshot. The product code is
		// escaped, while the seller and type codes are appended as numbers.
		String query = " SELECT " +
				" ETPV.dataGeracao                                              AS dataGeracao, " +
				" ETPV.saldoEstoque                             AS quantidade, " +
				" ( " + obterSqlSumQuantidadeVendida(cenario, tipoPedido) + " ) " +
				" AS qtdeEstoqueVendido " +
				" FROM EstoqueTipoPedidoVendedor ETPV " +
				" WHERE ETPV.codProduto = " + DatabaseUtils.sqlEscapeString(cenario.getCodProduto()) + " " +
				" AND ETPV.codVendedor = " + cenario.getCodVendedor() +
				" AND ETPV.codTipoPedido = " + tipoPedido.getCodTipoPedido()+
				" ORDER BY ETPV.dataGeracao DESC " +
				" LIMIT 1 ";

		return RetornoSaldoEstoqueProntaEntregaDAO.getInstance().retornaConsulta(query);
	}

	private String obterSqlSumQuantidadeVendida(CenarioEstoqueProntaEntrega cenarioEstoqueProntaEntrega, ConfigTipoPedido tipoPedido){

		// When no order type deducts stock, the sold amount is the constant 0, so the full
		// snapshot balance remains.
		if(ConfigGlobais.getInstance().naoTemNenhumTipoPedidoQueDescontaEstoque()){
			return " 0 ";
		}

		// Correlated through the ETPV alias, so this text only works inside the outer query. It
		// sums item quantities on non-canceled orders from the same seller, issued on or after the
		// snapshot date and for the same product, while excluding the order with the scenario's
		// unique id.
		return String.format(" SELECT SUM(IP.qtde) FROM ItemPedido IP " +
			" JOIN Pedido P ON (IP.uniqueIDPedido = P.uniqueId) " +
			" WHERE P.codVendedorEmissor = ETPV.codVendedor " +
			"  AND P.dataEmissao >= ETPV.dataGeracao " +
			" AND %s" +
			" AND P.cancelado = 0 " +
			" AND IP.codProduto = ETPV.codProduto " +
			"AND P.uniqueID <> %s ",
			gerarClausulaWhereTiposPedidoRelacionados(tipoPedido, "P"),
			DatabaseUtils.sqlEscapeString(String.valueOf(cenarioEstoqueProntaEntrega.getUniqueIDPedido())));
	}

	private String montarSqlRetornoTiposPedidoDisponiveis(Set<Integer> codTipoPedido, String aliasPedido){

		// Keeps only the related codes that also appear in the global stock-deducting list; each
		// entry is parsed as an int. Example: related {2, 5, 6} and deducting ["5", "7"] give the
		// clause "P.codTipoPedido IN ( ... )" listing only 5.
		List<String> tiposPedidosQueDescontamEstoque = ConfigGlobais.getInstance().obterCodTiposPedidoDescontarEstoque();

		List<String> tiposPedidosQueDescontamENaoSeraoConsiderados = new ArrayList<>();

		for (String strTipoPedido : tiposPedidosQueDescontamEstoque) {
			if(codTipoPedido.contains(Integer.parseInt(strTipoPedido)))
				tiposPedidosQueDescontamENaoSeraoConsiderados.add(strTipoPedido);
		}

		String tiposPedidoDisponiveis = ListUtils.converterListStringParaStringSql(tiposPedidosQueDescontamENaoSeraoConsiderados);

		return String.format(" %s.codTipoPedido IN " + "( %s ) ", aliasPedido, tiposPedidoDisponiveis);
	}
}
