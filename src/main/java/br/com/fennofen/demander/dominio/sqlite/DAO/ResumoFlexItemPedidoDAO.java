/*
 * Builds and runs single-row SQL queries that add up the flex amounts moved by order items into
 * debit, credit, pending debit and pending credit. The three public GetDadosResumoFlex methods
 * choose between the temporary item table, one saved order, and all orders of a seller, and each
 * feeds GetDadosResumoFlex, which assembles a table expression and a shared filter. Four scalar
 * subqueries then share that filter and are mapped back by fillObject. The table, key, insert and
 * tokenizer hooks return null, so this DAO only reads aggregates.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.ResumoFlexItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.util.Data;

import java.util.Calendar;
import java.util.StringTokenizer;

public class ResumoFlexItemPedidoDAO extends CustomDAO<ResumoFlexItemPedido> {

    protected static ResumoFlexItemPedidoDAO instance = new ResumoFlexItemPedidoDAO();

    @Override
    protected String Tabela() {
        return null;
    }

    @Override
    protected String colunaDeleteUpdate() {
        return null;
    }

    @Override
    protected String valorDeleteUpdate(ResumoFlexItemPedido value) {
        return null;
    }

    synchronized public static ResumoFlexItemPedidoDAO getInstance(){
        if(instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected ResumoFlexItemPedido fillObject(Cursor cursor) {
        ResumoFlexItemPedido lt = new ResumoFlexItemPedido();
        // The column aliases debito, debitoPendente, credito and creditoPendente produced by the
        // query must match these names exactly.
        lt.setDebito(cursor.getDouble(cursor.getColumnIndexOrThrow("debito")));
        lt.setDebitoPendente(cursor.getDouble(cursor.getColumnIndexOrThrow("debitoPendente")));
        lt.setCredito(cursor.getDouble(cursor.getColumnIndexOrThrow("credito")));
        lt.setCreditoPendente(cursor.getDouble(cursor.getColumnIndexOrThrow("creditoPendente")));

        return lt;
    }

    @Override
    protected ContentValues getContentValues(ResumoFlexItemPedido value) {
        return null;
    }

    @Override
    public ResumoFlexItemPedido criarByTokenizer(StringTokenizer st) {
        return null;
    }

    private ResumoFlexItemPedido GetDadosResumoFlex(boolean temporario, String uniqueIDPedido, boolean filtroPedido, Vendedor vendedor) {
        String tabela = "", filtro = "", filtroItem ="", filtroPedidoVendedor = "";
        if (filtroPedido) {
            // Values are inlined into the SQL text, so single quotes are doubled; an order id O'1
            // becomes 'O''1'.
            filtroItem = String.format(" AND %s = '%s' ", "uniqueIDPedido", String.valueOf(uniqueIDPedido).replace("'", "''"));
        }

        if (temporario) {
            tabela = "ItemPedidoTemp";
            // The temporary table is summed as a whole, so any order filter built above is
            // discarded.
            filtroItem = "";
        }
        else
            tabela = "ItemPedido";

        if (vendedor != null) {
            // Aliasing the item table as IP and joining Pedido as P is what lets the later filters
            // refer to P; those filters are only added inside this branch.
            tabela += String.format(" IP INNER JOIN %s P ON P.%s = IP.%s AND P.%s = '%s' ", "Pedido", "uniqueID", "uniqueIDPedido", "codVendedor", String.valueOf(vendedor.getCodigo()).replace("'", "''"));

            if (ConfiguracoesAdicionais.getInstance().isAtivadoModuloSaldoFlexMensal()) {
                Calendar c = Calendar.getInstance();
                c.setTime(Data.Agora());
                // Together with the next three settings this moves the start of the window to the
                // first day of the current month at midnight; called on the 17th at 15:30, the
                // range runs from the 1st at 00:00:00 up to the current moment.
                c.set(Calendar.DAY_OF_MONTH, 1); //primeiro dia do mes
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0 );

                filtroPedidoVendedor += " AND P.dataEmissao BETWEEN '" + Data.DateTimeToSqlLite(c.getTime()) + "' AND '" + Data.DateTimeToSqlLite(Data.Agora()) + "'";
            }

            filtroPedidoVendedor += " AND P.cancelado = 0 ";
            // The order-type restriction is appended to the item part of the filter, so it ends up
            // before the seller's date and cancellation conditions in the final string.
            filtroItem += addAndTiposPedidoConsederaFlex();
        }

        filtro = filtroItem + filtroPedidoVendedor;

        String sql = " SELECT ";
        // SUM returns NULL when no row matches, so a seller with no debits yields NULL for that
        // column rather than 0.
        sql += String.format(" (SELECT SUM(%s) FROM %s WHERE %s < 0 %s) AS %s, ",
                "valorFlexMovimentado", tabela, "valorFlexMovimentado", filtro, "debito");
        sql += String.format(" (SELECT SUM(%s) FROM %s WHERE %s > 0 %s) AS %s, ",
                "valorFlexMovimentado", tabela, "valorFlexMovimentado", filtro, "credito");
        sql += GetSubSqlDebitoCreditoPendente(tabela, filtro, DebCredFlex.DEBITO_PENDENTE) + ", ";
        sql += GetSubSqlDebitoCreditoPendente(tabela, filtro, DebCredFlex.CREDITO_PENDENTE);

        Cursor cursor = db.rawQuery(sql, null);

        return cursorToObject(cursor);
    }

    public String addAndTiposPedidoConsederaFlex() {
        // Keeps only orders whose type appears in ConfigTipoPedido with a non-null flex operation
        // other than 'naoApurarFlex'; it relies on the P alias, so it only fits queries that join
        // Pedido as P.
        String filtro = String.format(" AND P.%s IN ( SELECT TP.%s FROM %s TP WHERE TP.%s IS NOT NULL AND TP.%s <> 'naoApurarFlex' ) "
                , "codTipoPedido", "codTipoPedido", "ConfigTipoPedido", "operacaoFlex", "operacaoFlex");

        return filtro;
    }

    public ResumoFlexItemPedido GetDadosResumoFlexItemPedido(String uniqueIdPedido) {
        return GetDadosResumoFlex(false, uniqueIdPedido, true, null);
    }

    public ResumoFlexItemPedido GetDadosResumoFlexItemPedidoTemp() {
        // The empty order id is unused because the temporary branch clears the order filter.
        return GetDadosResumoFlex(true, "", true, null);
    }

    public ResumoFlexItemPedido GetDadosResumoFlexForExtratoSaldo(Vendedor vendedorLogon) {
        // No order filter is applied, so every non-cancelled, qualifying order of the seller is
        // summed.
        return GetDadosResumoFlex(false, "", false, vendedorLogon);
    }

    private String GetSubSqlDebitoCreditoPendente(String tabela, String filtro, DebCredFlex subQuery) {

        String sql = "", flanc = "", campoOp = "";

        // The enum only chooses the sign test and the output alias; negative amounts count as
        // pending debit and positive amounts as pending credit.
        if (subQuery == DebCredFlex.CREDITO_PENDENTE) {
            flanc = ">";
            campoOp = "creditoPendente";
        }
        else {
            flanc = "<";
            campoOp = "debitoPendente";
        }

        // Soma do valor flex proporcional à quantidade ainda não cancelada nem faturada
        sql = String.format(" (SELECT SUM( %s * ( (%s - %s - %s) / %s ) ) FROM %s WHERE %s %s 0 %s) AS %s ",
                "valorFlexMovimentado", "qtde", "qtdeCancelado", "qtdeFaturado", "qtde", tabela, "valorFlexMovimentado",
                flanc, filtro, campoOp);

        return sql;
    }

    public enum DebCredFlex {
        DEBITO_PENDENTE,
        CREDITO_PENDENTE
    }

}
