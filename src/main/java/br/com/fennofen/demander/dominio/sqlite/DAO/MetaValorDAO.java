/*
 * Holds the sales goals per perspective and period and builds the daily goal-versus-billed series
 * for one seller's month. Rows come from the import through criarByTokenizer and move between
 * table and object through getContentValues and fillObject; the Data helpers convert both period
 * dates in each direction. listarByCodVendedor lists a seller's goals.
 * listarMetaDiariaEFaturadoDoMes first sums the daily share of the goals covering a date, then
 * pairs that sum with the seller's billed total per day from the Faturamento table. Each of those
 * records is built by metaDoDia.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.MetaValor;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.util.DataUtils;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.demander.infraestrutura.util.graficos.MetaValoParaGrafico;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.util.Data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * DAO for the goal values (import key 62). Updates and deletes match rows on idRetaguarda. The
 * period dates are stored as SQLite dates (Data.DateToSqlLite), as MetaAcompanhamentoDAO compares
 * them.
 */
public class MetaValorDAO extends CustomDAO<MetaValor> {

    protected static MetaValorDAO instance = new MetaValorDAO();

    @Override
    protected String Tabela() {
        return "MetaValor";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "idRetaguarda";
    }

    @Override
    protected String valorDeleteUpdate(MetaValor objeto) {
        return String.valueOf(objeto.getIdRetaguarda());
    }

    /**
     * Reattaches a writable database from DBHelper when the held handle is null or closed, under
     * the class lock.
     */
    public static synchronized MetaValorDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected MetaValor fillObject(Cursor cursor) {
        MetaValor meta = new MetaValor();
        meta.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        meta.setIdRetaguarda(cursor.getInt(cursor.getColumnIndexOrThrow("idRetaguarda")));
        meta.setCodPerspectivaMeta(cursor.getString(cursor.getColumnIndexOrThrow("codMetaPerspectiva")));
        meta.setDataInicio(Data.StrSqlLiteToDate(cursor.getString(cursor.getColumnIndexOrThrow("dataInicio"))));
        meta.setDataFim(Data.StrSqlLiteToDate(cursor.getString(cursor.getColumnIndexOrThrow("dataFim"))));
        meta.setValorMeta(cursor.getDouble(cursor.getColumnIndexOrThrow("valorMeta")));
        meta.setQtdeMeta(cursor.getDouble(cursor.getColumnIndexOrThrow("qtdeMeta")));
        // codVendedor is the column both queries below filter on, compared with the seller's code
        // as text.
        meta.setCodVendedor(cursor.getString(cursor.getColumnIndexOrThrow("codVendedor")));
        meta.setCodFilialUnidade(cursor.getString(cursor.getColumnIndexOrThrow("codFilialUnidade")));
        meta.setCodGrupoProduto(cursor.getString(cursor.getColumnIndexOrThrow("codGrupoProduto")));
        meta.setCodMarca(cursor.getString(cursor.getColumnIndexOrThrow("codMarca")));
        meta.setCodProduto(cursor.getString(cursor.getColumnIndexOrThrow("codProduto")));
        meta.setCodCidade(cursor.getString(cursor.getColumnIndexOrThrow("codCidade")));
        meta.setCodCliente(cursor.getString(cursor.getColumnIndexOrThrow("codCliente")));
        meta.setCodEstado(cursor.getString(cursor.getColumnIndexOrThrow("codEstado")));
        meta.setPesoLiquidoMeta(cursor.getDouble(cursor.getColumnIndexOrThrow("pesoLiquidoMeta")));
        meta.setPesoBrutoMeta(cursor.getDouble(cursor.getColumnIndexOrThrow("pesoBrutoMeta")));
        // A value of 0 or less is treated by listarMetaDiariaEFaturadoDoMes as not given, and the
        // period's working days are counted instead.
        meta.setNumDiasUteisMes(cursor.getDouble(cursor.getColumnIndexOrThrow("numDiasUteisMes")));
        return meta;
    }

    @Override
    protected ContentValues getContentValues(MetaValor meta) {
        ContentValues valores = new ContentValues();
        valores.put("idRetaguarda", meta.getIdRetaguarda());
        valores.put("codMetaPerspectiva", meta.getCodPerspectivaMeta());
        valores.put("dataInicio", Data.DateToSqlLite(meta.getDataInicio()));
        valores.put("dataFim", Data.DateToSqlLite(meta.getDataFim()));
        valores.put("valorMeta", meta.getValorMeta());
        valores.put("qtdeMeta", meta.getQtdeMeta());
        valores.put("codVendedor", meta.getCodVendedor());
        valores.put("codFilialUnidade", meta.getCodFilialUnidade());
        valores.put("codGrupoProduto", meta.getCodGrupoProduto());
        valores.put("codMarca", meta.getCodMarca());
        valores.put("codProduto", meta.getCodProduto());
        valores.put("codCidade", meta.getCodCidade());
        valores.put("codCliente", meta.getCodCliente());
        valores.put("codEstado", meta.getCodEstado());
        valores.put("pesoLiquidoMeta", meta.getPesoLiquidoMeta());
        valores.put("pesoBrutoMeta", meta.getPesoBrutoMeta());
        valores.put("numDiasUteisMes", meta.getNumDiasUteisMes());
        return valores;
    }

    @Override
    public MetaValor criarByTokenizer(StringTokenizer st) {
        MetaValor meta = new MetaValor();
        // Seventeen fields are read in sequence from one tokenizer, so this order must match the
        // import record exactly; one missing field shifts all later values.
        meta.setIdRetaguarda(MStringTokenizer.converterParaInt(st));
        meta.setCodPerspectivaMeta(MStringTokenizer.converterParaString(st));
        meta.setDataInicio(MStringTokenizer.converterParaData(st));
        meta.setDataFim(MStringTokenizer.converterParaData(st));
        meta.setValorMeta(MStringTokenizer.converterParaDouble(st));
        meta.setQtdeMeta(MStringTokenizer.converterParaDouble(st));
        meta.setCodVendedor(MStringTokenizer.converterParaString(st));
        meta.setCodFilialUnidade(MStringTokenizer.converterParaString(st));
        meta.setCodGrupoProduto(MStringTokenizer.converterParaString(st));
        meta.setCodMarca(MStringTokenizer.converterParaString(st));
        meta.setCodProduto(MStringTokenizer.converterParaString(st));
        meta.setCodCidade(MStringTokenizer.converterParaString(st));
        meta.setCodCliente(MStringTokenizer.converterParaString(st));
        meta.setCodEstado(MStringTokenizer.converterParaString(st));
        meta.setPesoLiquidoMeta(MStringTokenizer.converterParaDouble(st));
        meta.setPesoBrutoMeta(MStringTokenizer.converterParaDouble(st));
        meta.setNumDiasUteisMes(MStringTokenizer.converterParaDouble(st));
        return meta;
    }

    /**
     * The seller's goals, the latest period first.
     */
    public List<MetaValor> listarByCodVendedor(Vendedor vendedor) {
        // Throws NullPointerException for a null seller, because getCodigo runs before the query.
        // Goals starting on the same date are ordered by perspective code.
        return cursorToList(db.query(Tabela(), null, "codVendedor = ?", new String[]{String.valueOf(vendedor.getCodigo())},
                null, null, "dataInicio DESC, codMetaPerspectiva"));
    }

    /**
     * The month's goal chart (GraficoLinha) of the seller: one record per day of the data's month the
     * seller billed (active Faturamento), each with the daily goal, the goals of the perspectives
     * whose only level is Vendedor that cover the data, each spread over its working days
     * (numDiasUteisMes, or those of its period when not given). With goals and nothing billed yet,
     * the month's first day with nothing billed; with no goal, no record.
     */
    public List<Object> listarMetaDiariaEFaturadoDoMes(Vendedor vendedor, Date data) {
        List<Object> dias = new ArrayList<>();
        double metaDiaria = 0;
        // A goal counts only when its period includes the date and no level of its perspective has
        // a description other than Vendedor. A perspective with no levels at all also passes this
        // NOT IN test.
        Cursor metas = db.rawQuery("SELECT * FROM MetaValor WHERE codVendedor = ? AND ? BETWEEN dataInicio AND dataFim"
                        + " AND codMetaPerspectiva NOT IN (SELECT codMetaPerspectiva FROM MetaNivelPerspectiva WHERE descricao <> 'Vendedor')",
                new String[]{String.valueOf(vendedor.getCodigo()), Data.DateToSqlLite(data)});
        // Example: a goal of 4400 with numDiasUteisMes 22 adds 200 a day. A goal of 600 with no
        // day count, whose period DataUtils counts as 20 working days, adds 30, so metaDiaria
        // becomes 230.
        for (MetaValor meta : cursorToList(metas)) {
            double diasUteis = meta.getNumDiasUteisMes() > 0 ? meta.getNumDiasUteisMes()
                    : DataUtils.diasUteisDoMesAtual(meta.getDataInicio(), meta.getDataFim());
            // A zero day count adds nothing instead of dividing by zero, which in double
            // arithmetic would yield Infinity or NaN.
            metaDiaria += diasUteis > 0 ? meta.getValorMeta() / diasUteis : 0;
        }
        // Also reached when every matching goal has value 0 or no working days, so no chart
        // records are produced.
        if (metaDiaria == 0)
            return dias;

        // First day of the month of data; the range ends at Data.getUltimoDiaMes(data), so only
        // that month's billing is summed.
        Calendar primeiroDia = Calendar.getInstance();
        primeiroDia.setTime(data);
        primeiroDia.set(Calendar.DAY_OF_MONTH, 1);
        // The first column is the calendar day of each billing. GROUP BY 1 adds up valorTotal per
        // day, ordered by date, over this seller's active rows only.
        Cursor faturado = db.rawQuery("SELECT date(data), SUM(valorTotal) FROM Faturamento WHERE ativo = 1 AND codVendedor = ?"
                        + " AND date(data) BETWEEN ? AND ? GROUP BY 1 ORDER BY 1",
                new String[]{String.valueOf(vendedor.getCodigo()), Data.DateToSqlLite(primeiroDia.getTime()), Data.DateToSqlLite(Data.getUltimoDiaMes(data))});
        // Every record carries the same metaDiaria, and only billed days appear. With the 230
        // example, a day billed 180.5 gives (day, 230, 180.5).
        while (faturado.moveToNext())
            dias.add(metaDoDia(faturado.getString(0), metaDiaria, faturado.getDouble(1)));
        faturado.close();
        // When goals exist but nothing was billed yet, one record is added on the first day with
        // the goal and 0 billed, so the chart still has a point.
        if (dias.isEmpty())
            dias.add(metaDoDia(Data.DateToSqlLite(primeiroDia.getTime()), metaDiaria, 0));
        return dias;
    }

    /**
     * Sets the chart record's public fields directly; data stays as the SQLite date text it
     * arrived in.
     */
    private static MetaValoParaGrafico metaDoDia(String data, double metaDiaria, double valorFaturado) {
        MetaValoParaGrafico dia = new MetaValoParaGrafico();
        dia.data = data;
        dia.metaDiaria = metaDiaria;
        dia.valorFaturado = valorFaturado;
        return dia;
    }
}
