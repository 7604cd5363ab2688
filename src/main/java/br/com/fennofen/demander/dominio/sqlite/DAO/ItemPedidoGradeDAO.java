/*
 * Maps the size/variant rows of order items ("grade" rows) between the SQLite table
 * ItemPedidoGrade, the model ItemPedidoGrade and a token stream, on top of the CustomDAO base.
 * fillObject and getContentValues convert between cursor rows and models, and criarByTokenizer
 * builds a model from a token stream in a fixed field order. The query and delete helpers select
 * rows by codItemPedido, which may hold either an item's code or its unique id. Callers obtain the
 * shared instance through getInstance, which reconnects its database handle before returning.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedidoGrade;
import br.com.fennofen.demander.infraestrutura.util.ListUtils;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.List;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

public class ItemPedidoGradeDAO extends CustomDAO<ItemPedidoGrade> {

	/**
	 * Single shared instance; its db field is filled lazily by getInstance rather than at
	 * construction.
	 */
	protected static ItemPedidoGradeDAO instance = new ItemPedidoGradeDAO();
	
	
	@Override
	protected String Tabela() {
		// Subclasses override this name to reuse every mapping and query below against another
		// table.
		return "ItemPedidoGrade";
	}

	@Override
	protected String colunaDeleteUpdate() {
		// Pairs with valorDeleteUpdate: the column idRetaguarda is matched against
		// getIdItemPedidoGrade, the same value fillObject reads from that column.
		return "idRetaguarda";
	}

	@Override
	protected String valorDeleteUpdate(ItemPedidoGrade objecto) {
		return String.valueOf(objecto.getIdItemPedidoGrade());
	}
	 
	/**
	 * Synchronized so concurrent first callers do not each open a handle; a closed or missing
	 * handle is replaced with a writable one from DBHelper.
	 */
	public synchronized static ItemPedidoGradeDAO getInstance() {
		if (instance.db == null || !instance.db.isOpen())
			instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
		return instance;
	}

	@Override
	protected ItemPedidoGrade fillObject(Cursor c) {
		
		ItemPedidoGrade itemPedidoGrade = new ItemPedidoGrade();
		
		itemPedidoGrade.setIdItemPedidoGrade(c.getInt(c.getColumnIndexOrThrow("idRetaguarda")));
		// The local "id" column is read here but never written by getContentValues, so saving a
		// model does not set it.
		itemPedidoGrade.setSQLLiteId(c.getInt(c.getColumnIndexOrThrow("id")));
		itemPedidoGrade.setCodItemPedido(c.getString(c.getColumnIndexOrThrow("codItemPedido")));
		itemPedidoGrade.setCodProduto(c.getString(c.getColumnIndexOrThrow("codProduto")));
		itemPedidoGrade.setCodPedido(c.getString(c.getColumnIndexOrThrow("codPedido")));
		itemPedidoGrade.setCodProdutoGrade(c.getString(c.getColumnIndexOrThrow("codProdutoGrade")));
		itemPedidoGrade.setQuantidade(c.getDouble(c.getColumnIndexOrThrow("qtde")));
		
		return itemPedidoGrade;
	}
 
	@Override
	protected  ContentValues getContentValues(ItemPedidoGrade itemPedidoGrade){
		ContentValues values = new ContentValues();
		values.put("idRetaguarda", itemPedidoGrade.getIdItemPedidoGrade());
		values.put("codItemPedido", itemPedidoGrade.getCodItemPedido());
		values.put("codProduto", itemPedidoGrade.getCodProduto());
		values.put("codPedido", itemPedidoGrade.getCodPedido());
		values.put("codProdutoGrade", itemPedidoGrade.getCodProdutoGrade());
		values.put("qtde", itemPedidoGrade.getQuantidade());
		return values;
	}

	@Override
	public ItemPedidoGrade criarByTokenizer(StringTokenizer st){
		// Tokens are consumed strictly in this order: id, item code, product code, order code,
		// variant code, quantity; the source must emit fields in the same order.
		int idRetaguarda = MStringTokenizer.converterParaInt(st);
		ItemPedidoGrade itemPedidoGrade = new ItemPedidoGrade();
		itemPedidoGrade.setIdItemPedidoGrade( idRetaguarda );

		itemPedidoGrade.setCodItemPedido( MStringTokenizer.converterParaString(st) );
		itemPedidoGrade.setCodProduto( MStringTokenizer.converterParaString(st) );
		itemPedidoGrade.setCodPedido( MStringTokenizer.converterParaString(st) );
		itemPedidoGrade.setCodProdutoGrade( MStringTokenizer.converterParaString(st) );
		itemPedidoGrade.setQuantidade( MStringTokenizer.converterParaDouble(st) );
		return itemPedidoGrade;
	}

	/**
	 * Re-links every grade row whose codItemPedido equals the old code to the new code, e.g. rows
	 * with "u1" become "123" when called with ("123", "u1").
	 */
	public void updateIdItemPedido(String codigoItemPedidoNovo, String codigoItemPedido) {
		ContentValues itemPedidoGrade = new ContentValues();
		itemPedidoGrade.put("codItemPedido", codigoItemPedidoNovo);
		db.update(Tabela(),itemPedidoGrade,"codItemPedido = ?",new String[]{String.valueOf(codigoItemPedido)});
	}

	public List<ItemPedidoGrade> listarByItemPedido(ItemPedido itemPedido) {
		// The same column is tested twice so rows linked by either the item's code or its unique
		// id are returned.
		String where = String.format(" %s = ? OR %s = ?  ",
				"codItemPedido",
				"codItemPedido");
		String[] args = {String.valueOf(itemPedido.getCodigo()), String.valueOf(itemPedido.getUniqueId())};
		Cursor cursor = db.query(Tabela(), null, where, args, null, null, null);
		return cursorToList(cursor);
	}

	public List<ItemPedidoGrade> listarByItensPedido(List<ItemPedido> itensPedido) {
		// Values are inlined through ListUtils rather than bound, which is why the query below
		// passes null arguments.
		String where = String.format(" %s IN ( %s ) OR %s IN (%s) ",
				"codItemPedido",
				ListUtils.converterListStringParaStringSql(itensPedido.stream().map(ItemPedido::getCodigo).collect(Collectors.toList())),
				"codItemPedido",
				ListUtils.converterListStringParaStringSql(itensPedido.stream().map(ItemPedido::getUniqueId).collect(Collectors.toList())));
		Cursor cursor = db.query(Tabela(), null, where, null, null, null, null);
		return cursorToList(cursor);
	}

	public void excluirByItensPedido(List<ItemPedido> itensPedido) {
		// Uses the same two-key condition as listarByItensPedido, so it deletes exactly the rows
		// that method would list.
		String where = String.format(" %s IN ( %s ) OR %s IN (%s) ",
				"codItemPedido",
				ListUtils.converterListStringParaStringSql(itensPedido.stream().map(ItemPedido::getCodigo).collect(Collectors.toList())),
				"codItemPedido",
				ListUtils.converterListStringParaStringSql(itensPedido.stream().map(ItemPedido::getUniqueId).collect(Collectors.toList())));
		db.delete(Tabela(), where, null);
	}
}
