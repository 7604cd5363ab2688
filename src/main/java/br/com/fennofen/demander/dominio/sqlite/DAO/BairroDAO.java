package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.fennofen.demander.dominio.sqlite.model.DcObject;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.ArrayList;
import java.util.List;

/** The neighbourhoods (bairros) of the client addresses; they have no table of their own. */
public class BairroDAO {

    private static final BairroDAO instance = new BairroDAO();

    private SQLiteDatabase db;

    public static synchronized BairroDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen())
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        return instance;
    }

    /**
     * The distinct neighbourhoods of the active clients of a city that the seller serves (his own,
     * those he is related to and those of no seller), containing the filter, in alphabetical
     * order. The pseudo seller TODOS sees every client. With somenteClientesDaRota, only clients
     * on the default route (Preferences CodRotaDefault) count.
     */
    public List<DcObject> ListarBairrosDaCidade(String codCidade, Vendedor vendedor, String filtro, boolean somenteClientesDaRota) {
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT DISTINCT C.bairro FROM Cliente C " +
                " WHERE C.ativo = 1 AND C.codCidade = ? AND C.bairro IS NOT NULL AND TRIM(C.bairro) <> '' ");
        args.add(String.valueOf(codCidade));

        if (vendedor != null && !vendedor.isVendedorTODOS()) {
            sql.append(" AND ( C.codVendedor = ? " +
                    " OR ',' || REPLACE(C.vendedoresRelacionados, ' ', '') || ',' LIKE ? " +
                    " OR ( ( C.codVendedor IS NULL OR C.codVendedor = 0 ) " +
                    "      AND ( C.vendedoresRelacionados IS NULL OR C.vendedoresRelacionados = '' ) ) ) ");
            args.add(vendedor.getCodigo());
            args.add("%," + vendedor.getCodigo() + ",%");
        }

        if (filtro != null && !filtro.isEmpty()) {
            sql.append(" AND C.bairro LIKE ? ");
            args.add("%" + filtro + "%");
        }

        if (somenteClientesDaRota) {
            sql.append(" AND C.uniqueId IN ( SELECT RC.uniqueIdCliente FROM RotaClientes RC WHERE RC.uniqueIdRota = ? AND RC.ativo = 1 ) ");
            args.add(String.valueOf(Preferences.getPreference(Preferences.Config.CodRotaDefault)));
        }

        sql.append(" ORDER BY C.bairro ");

        List<DcObject> bairros = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                DcObject bairro = new DcObject();
                bairro.setDescricao(cursor.getString(0));
                bairros.add(bairro);
            }
        }
        return bairros;
    }
}
