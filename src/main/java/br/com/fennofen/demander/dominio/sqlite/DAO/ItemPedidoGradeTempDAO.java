/*
 * Keeps a scratch copy of an order's grade rows in the table ItemPedidoGradeTemp, reusing every
 * mapping and query of ItemPedidoGradeDAO by only overriding the table name. Its copy method reads
 * the rows from the main table through ItemPedidoGradeDAO's own instance, then replaces the whole
 * scratch table inside one transaction, relinking each row to its item's unique id and a given
 * order code. Saving and product-based listing and deletion then work on the scratch table.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedidoGrade;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.List;

public class ItemPedidoGradeTempDAO extends ItemPedidoGradeDAO {

    /**
     * Hides the parent's static instance, so this class and ItemPedidoGradeDAO each hold their own
     * object and db handle.
     */
    protected static ItemPedidoGradeTempDAO instance = new ItemPedidoGradeTempDAO();

    @Override
    protected String Tabela() {
        return "ItemPedidoGradeTemp";
    }

    public synchronized static ItemPedidoGradeTempDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen())
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        return instance;
    }

    public List<ItemPedidoGrade> copiaItemPedidoGradeParaItemPedidoGradeTemp(List<ItemPedido> itensPedido, String codPedido) {
        // Read before the transaction and from the main table, since that instance's Tabela() is
        // still "ItemPedidoGrade".
        List<ItemPedidoGrade> listItemPedidoGrade = ItemPedidoGradeDAO.getInstance().listarByItensPedido(itensPedido);
        db.beginTransaction();
        try {
            // Clears all scratch rows first; if any insert throws, the transaction ends without
            // success and the previous scratch contents remain.
            db.delete(Tabela(), null, null);
            for (ItemPedidoGrade item: listItemPedidoGrade) {
                // Links the grade to the item of the same product through its unique id
                ItemPedido itemPedido = itensPedido.stream()
                        .filter(x -> x.getCodProduto().equals(item.getCodProduto()))
                        .findFirst()
                        .get();
                // Cleared so the insert does not carry the main table's local id into the scratch
                // table.
                item.setSQLLiteId(null);
                // With items A (product "10", unique id "u1") and B (product "20", "u2"), a grade
                // for product "10" gets codItemPedido "u1"; when two items share a product, the
                // first in the list wins.
                item.setCodItemPedido(itemPedido.getUniqueId());
                item.setCodPedido(codPedido);
                db.insertOrThrow(Tabela(), null, getContentValues(item));
            }
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }

        return ListarTodos();
    }

    public List<ItemPedidoGrade> listarByCodProduto(String codProduto) {
        String where = String.format(" %s = ? ", "codProduto");
        Cursor cursor = db.query(Tabela(), null, where, new String[]{String.valueOf(codProduto)}, null, null, null);
        return cursorToList(cursor);
    }

    public void excluirByCodProduto(ItemPedido item) {
        excluirByCodProduto(item.getCodProduto());
    }

    public void excluirByCodProduto(String codProduto) {
        String where = String.format(" %s = ? ", "codProduto");
        db.delete(Tabela(), where, new String[]{String.valueOf(codProduto)});
    }

    @Override
    public void salvar(List<ItemPedidoGrade> lstObjeto) {
        for (ItemPedidoGrade item: lstObjeto) {
            // Ids are dropped before delegating so the scratch rows are saved without the local
            // ids they were loaded with.
            item.setSQLLiteId(null);
        }
        super.salvar(lstObjeto);
    }
}
