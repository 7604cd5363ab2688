/*
 * Stores order-field policies and picks the one that applies to a given order context. Each policy
 * row carries thirteen optional codes (seller, client, price list, payment, freight, branch and so
 * on), a priority, an active flag and a JSON rule text. A null or empty code acts as a wildcard.
 * obterRegistro keeps the active rows whose codes either equal the filter's code or are wildcards,
 * then returns the top row by ascending priority, then by number of filled codes, then by newest
 * id. Other methods report whether any active policy exists and which codes the active policies
 * use; the cursor, token and ContentValues mappings move rows in and out.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.FiltroPoliticaCamposPedido;
import br.com.fennofen.demander.dominio.sqlite.model.PoliticaCamposPedido;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.demander.negocio.pedido.CampoPedido;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class PoliticaCamposPedidoDAO extends CustomDAO<PoliticaCamposPedido> {

    /**
     * Created eagerly; getInstance fills in db on first use and again whenever it finds the handle
     * closed.
     */
    protected static PoliticaCamposPedidoDAO instance = new PoliticaCamposPedidoDAO();

    public static synchronized PoliticaCamposPedidoDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected String Tabela() {
        return "PoliticaCamposPedido";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "idPoliticaCamposPedido";
    }

    @Override
    protected String valorDeleteUpdate(PoliticaCamposPedido objeto) {
        return String.valueOf(objeto.getIdPoliticaCamposPedido());
    }

    @Override
    protected PoliticaCamposPedido fillObject(Cursor c) {
        PoliticaCamposPedido objeto = new PoliticaCamposPedido();

        objeto.setSQLLiteId(c.getInt(c.getColumnIndexOrThrow("id")));
        objeto.setIdPoliticaCamposPedido(c.getInt(c.getColumnIndexOrThrow("idPoliticaCamposPedido")));
        objeto.setCodigo(c.getString(c.getColumnIndexOrThrow("codigo")));
        objeto.setDescricao(c.getString(c.getColumnIndexOrThrow("descricao")));
        // 1 becomes true; any other stored value is false.
        objeto.setAtivo(c.getInt(c.getColumnIndexOrThrow("ativo")) == 1);
        objeto.setPrioridade(c.getInt(c.getColumnIndexOrThrow("prioridade")));

        objeto.setCodVendedor(c.getString(c.getColumnIndexOrThrow("codVendedor")));
        objeto.setCodCliente(c.getString(c.getColumnIndexOrThrow("codCliente")));
        objeto.setCodListaPreco(c.getString(c.getColumnIndexOrThrow("codListaPreco")));
        objeto.setCodTipoPedido(c.getString(c.getColumnIndexOrThrow("codTipoPedido")));
        objeto.setCodFormaPagamento(c.getString(c.getColumnIndexOrThrow("codFormaPagamento")));
        objeto.setCodCondicaoPagamento(c.getString(c.getColumnIndexOrThrow("codCondicaoPagamento")));
        objeto.setCodTipoFrete(c.getString(c.getColumnIndexOrThrow("codTipoFrete")));
        objeto.setCodTipoDesconto(c.getString(c.getColumnIndexOrThrow("codTipoDesconto")));
        objeto.setCodSegmento(c.getString(c.getColumnIndexOrThrow("codSegmento")));
        objeto.setCodFilial(c.getString(c.getColumnIndexOrThrow("codFilial")));
        objeto.setCodTransportadora(c.getString(c.getColumnIndexOrThrow("codTransportadora")));
        objeto.setCodRedespacho(c.getString(c.getColumnIndexOrThrow("codRedespacho")));
        objeto.setCodDivisaoVendas(c.getString(c.getColumnIndexOrThrow("codDivisaoVendas")));

        objeto.setJsonRegras(c.getString(c.getColumnIndexOrThrow("jsonRegras")));
        return objeto;
    }

    @Override
    protected ContentValues getContentValues(PoliticaCamposPedido objeto) {
        ContentValues initialValues = new ContentValues();

        initialValues.put("idPoliticaCamposPedido", objeto.getIdPoliticaCamposPedido());
        initialValues.put("codigo", objeto.getCodigo());
        initialValues.put("descricao", objeto.getDescricao());
        // Written explicitly as 1 or 0 because every lookup in this DAO filters on ativo = 1.
        initialValues.put("ativo", objeto.getAtivo() ? 1 : 0);
        initialValues.put("prioridade", objeto.getPrioridade());

        initialValues.put("codVendedor", objeto.getCodVendedor());
        initialValues.put("codCliente", objeto.getCodCliente());
        initialValues.put("codListaPreco", objeto.getCodListaPreco());
        initialValues.put("codTipoPedido", objeto.getCodTipoPedido());
        initialValues.put("codFormaPagamento", objeto.getCodFormaPagamento());
        initialValues.put("codCondicaoPagamento", objeto.getCodCondicaoPagamento());
        initialValues.put("codTipoFrete", objeto.getCodTipoFrete());
        initialValues.put("codTipoDesconto", objeto.getCodTipoDesconto());
        initialValues.put("codSegmento", objeto.getCodSegmento());
        initialValues.put("codFilial", objeto.getCodFilial());
        initialValues.put("codTransportadora", objeto.getCodTransportadora());
        initialValues.put("codRedespacho", objeto.getCodRedespacho());
        initialValues.put("codDivisaoVendas", objeto.getCodDivisaoVendas());

        initialValues.put("jsonRegras", objeto.getJsonRegras());
        return initialValues;
    }

    @Override
    public PoliticaCamposPedido criarByTokenizer(StringTokenizer tokens) {
        PoliticaCamposPedido objeto = new PoliticaCamposPedido();
        // Tokens are consumed in the record's field order; moving a line shifts every later field.
        objeto.setIdPoliticaCamposPedido(MStringTokenizer.converterParaInt(tokens));
        objeto.setCodigo(MStringTokenizer.converterParaString(tokens));
        objeto.setDescricao(MStringTokenizer.converterParaString(tokens));
        objeto.setAtivo(MStringTokenizer.converterParaBoolean(tokens));
        objeto.setPrioridade(MStringTokenizer.converterParaInt(tokens));

        // Empty codes are stored as null. obterVariaveisAtivasParaConfiguracao checks seller,
        // client and order type with IS NOT NULL alone, so an empty string there would count as a
        // used field.
        objeto.setCodVendedor(normalizarNull(MStringTokenizer.converterParaString(tokens)));
        objeto.setCodCliente(normalizarNull(MStringTokenizer.converterParaString(tokens)));
        objeto.setCodListaPreco(normalizarNull(MStringTokenizer.converterParaString(tokens)));
        objeto.setCodTipoPedido(normalizarNull(MStringTokenizer.converterParaString(tokens)));
        objeto.setCodFormaPagamento(normalizarNull(MStringTokenizer.converterParaString(tokens)));
        objeto.setCodCondicaoPagamento(normalizarNull(MStringTokenizer.converterParaString(tokens)));
        objeto.setCodTipoFrete(normalizarNull(MStringTokenizer.converterParaString(tokens)));
        objeto.setCodTipoDesconto(normalizarNull(MStringTokenizer.converterParaString(tokens)));
        objeto.setCodSegmento(normalizarNull(MStringTokenizer.converterParaString(tokens)));
        objeto.setCodFilial(normalizarNull(MStringTokenizer.converterParaString(tokens)));
        objeto.setCodTransportadora(normalizarNull(MStringTokenizer.converterParaString(tokens)));
        objeto.setCodRedespacho(normalizarNull(MStringTokenizer.converterParaString(tokens)));
        objeto.setCodDivisaoVendas(normalizarNull(MStringTokenizer.converterParaString(tokens)));

        // jsonRegras is not normalized and is kept exactly as read, empty included.
        objeto.setJsonRegras(MStringTokenizer.converterParaString(tokens));
        return objeto;
    }

    public PoliticaCamposPedido obterRegistro(FiltroPoliticaCamposPedido filtro) {
        String sql = montarSqlObter(filtro);
        Cursor cursor = db.rawQuery(sql, null);
        return cursorToObject(cursor);
    }

    /**
     * Example: a filter with codCliente "C1" and every other code empty gives (codCliente = 'C1'
     * OR codCliente IS NULL OR codCliente = '') plus a wildcard-only condition for each other
     * column. A policy with codVendedor 'V9' is therefore excluded, because an empty filter value
     * accepts only wildcard rows.
     */
    private String montarSqlObter(FiltroPoliticaCamposPedido filtro) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM PoliticaCamposPedido WHERE ativo = 1 ");
        sql.append(" AND ").append(montarCondicaoCampo("codVendedor", filtro.getCodVendedor()));
        sql.append(" AND ").append(montarCondicaoCampo("codCliente", filtro.getCodCliente()));
        sql.append(" AND ").append(montarCondicaoCampo("codListaPreco", filtro.getCodListaPreco()));
        sql.append(" AND ").append(montarCondicaoCampo("codTipoPedido", filtro.getCodTipoPedido()));
        sql.append(" AND ").append(montarCondicaoCampo("codFormaPagamento", filtro.getCodFormaPagamento()));
        sql.append(" AND ").append(montarCondicaoCampo("codCondicaoPagamento", filtro.getCodCondicaoPagamento()));
        sql.append(" AND ").append(montarCondicaoCampo("codTipoFrete", filtro.getCodTipoFrete()));
        sql.append(" AND ").append(montarCondicaoCampo("codTipoDesconto", filtro.getCodTipoDesconto()));
        sql.append(" AND ").append(montarCondicaoCampo("codSegmento", filtro.getCodSegmento()));
        sql.append(" AND ").append(montarCondicaoCampo("codFilial", filtro.getCodFilial()));
        sql.append(" AND ").append(montarCondicaoCampo("codTransportadora", filtro.getCodTransportadora()));
        sql.append(" AND ").append(montarCondicaoCampo("codRedespacho", filtro.getCodRedespacho()));
        sql.append(" AND ").append(montarCondicaoCampo("codDivisaoVendas", filtro.getCodDivisaoVendas()));
        // Lower prioridade wins first. Among equal priorities the row with more filled codes wins:
        // with priority 1 on both, a row with only codCliente 'C1' scores 1 and beats an
        // all-wildcard row scoring 0. A full tie goes to the highest id. LIMIT 1 keeps only the
        // winner.
        sql.append(" ORDER BY prioridade ASC, ").append(montarSqlEspecificidade()).append(" DESC, idPoliticaCamposPedido DESC LIMIT 1");
        return sql.toString();
    }

    /**
     * Builds a SQL sum of thirteen CASE terms, each 1 when its column is non-null and non-empty. A
     * row with codCliente and codFilial filled scores 2. The column list must stay in step with
     * the conditions in montarSqlObter.
     */
    private String montarSqlEspecificidade() {
        String[] campos = new String[]{
            "codVendedor", "codCliente", "codListaPreco", "codTipoPedido", "codFormaPagamento",
            "codCondicaoPagamento", "codTipoFrete", "codTipoDesconto", "codSegmento",
            "codFilial", "codTransportadora", "codRedespacho", "codDivisaoVendas"
        };
        StringBuilder sql = new StringBuilder();
        for (int i = 0; i < campos.length; i++) {
            // The separator goes before every term except the first, so the sum never starts or
            // ends with +.
            if (i > 0) {
                sql.append(" + ");
            }
            sql.append("CASE WHEN ").append(campos[i]).append(" IS NOT NULL AND ").append(campos[i]).append(" <> '' THEN 1 ELSE 0 END");
        }
        return sql.toString();
    }

    /**
     * Only reports whether at least one active row exists; the cursor is closed in finally
     * whichever way moveToFirst returns.
     */
    public boolean existePoliticaAtiva() {
        String sql = "SELECT 1 FROM PoliticaCamposPedido WHERE ativo = 1 LIMIT 1";
        Cursor cursor = db.rawQuery(sql, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public List<CampoPedido> obterVariaveisAtivasParaConfiguracao() {
        List<CampoPedido> campos = new ArrayList<>();

        // One aggregate row over the active policies: MAX of a 0/1 CASE is 1 when at least one
        // active policy fills that code. Seller, client and order type count any non-null value;
        // the other ten codes also exclude ''.
        String sql = "SELECT "
                + "MAX(CASE WHEN codVendedor IS NOT NULL THEN 1 ELSE 0 END) AS usaCodVendedor, "
                + "MAX(CASE WHEN codCliente IS NOT NULL THEN 1 ELSE 0 END) AS usaCodCliente, "
                + "MAX(CASE WHEN codListaPreco IS NOT NULL AND codListaPreco <> '' THEN 1 ELSE 0 END) AS usaCodListaPreco, "
                + "MAX(CASE WHEN codTipoPedido IS NOT NULL THEN 1 ELSE 0 END) AS usaCodTipoPedido, "
                + "MAX(CASE WHEN codFormaPagamento IS NOT NULL AND codFormaPagamento <> '' THEN 1 ELSE 0 END) AS usaCodFormaPagamento, "
                + "MAX(CASE WHEN codCondicaoPagamento IS NOT NULL AND codCondicaoPagamento <> '' THEN 1 ELSE 0 END) AS usaCodCondicaoPagamento, "
                + "MAX(CASE WHEN codTipoFrete IS NOT NULL AND codTipoFrete <> '' THEN 1 ELSE 0 END) AS usaCodTipoFrete, "
                + "MAX(CASE WHEN codTipoDesconto IS NOT NULL AND codTipoDesconto <> '' THEN 1 ELSE 0 END) AS usaCodTipoDesconto, "
                + "MAX(CASE WHEN codSegmento IS NOT NULL AND codSegmento <> '' THEN 1 ELSE 0 END) AS usaCodSegmento, "
                + "MAX(CASE WHEN codFilial IS NOT NULL AND codFilial <> '' THEN 1 ELSE 0 END) AS usaCodFilial, "
                + "MAX(CASE WHEN codTransportadora IS NOT NULL AND codTransportadora <> '' THEN 1 ELSE 0 END) AS usaCodTransportadora, "
                + "MAX(CASE WHEN codRedespacho IS NOT NULL AND codRedespacho <> '' THEN 1 ELSE 0 END) AS usaCodRedespacho, "
                + "MAX(CASE WHEN codDivisaoVendas IS NOT NULL AND codDivisaoVendas <> '' THEN 1 ELSE 0 END) AS usaCodDivisaoVendas "
                + "FROM PoliticaCamposPedido WHERE ativo = 1";

        Cursor cursor = db.rawQuery(sql, null);
        try {
            // Guard for a cursor with no row; the empty list is returned and finally still closes
            // the cursor.
            if (!cursor.moveToFirst()) {
                return campos;
            }

            // Fields are added in column order, so the returned list always lists the used fields
            // in this fixed sequence.
            if (obterValorBooleano(cursor, "usaCodVendedor")) campos.add(CampoPedido.VENDEDOR);
            if (obterValorBooleano(cursor, "usaCodCliente")) campos.add(CampoPedido.CLIENTE);
            if (obterValorBooleano(cursor, "usaCodListaPreco")) campos.add(CampoPedido.LISTA_PRECO);
            if (obterValorBooleano(cursor, "usaCodTipoPedido")) campos.add(CampoPedido.TIPO_PEDIDO);
            if (obterValorBooleano(cursor, "usaCodFormaPagamento")) campos.add(CampoPedido.FORMA_PAGAMENTO);
            if (obterValorBooleano(cursor, "usaCodCondicaoPagamento")) campos.add(CampoPedido.CONDICAO_PAGAMENTO);
            if (obterValorBooleano(cursor, "usaCodTipoFrete")) campos.add(CampoPedido.TIPO_FRETE);
            if (obterValorBooleano(cursor, "usaCodTipoDesconto")) campos.add(CampoPedido.TIPO_DESCONTO);
            if (obterValorBooleano(cursor, "usaCodSegmento")) campos.add(CampoPedido.SEGMENTO);
            if (obterValorBooleano(cursor, "usaCodFilial")) campos.add(CampoPedido.FILIAL);
            if (obterValorBooleano(cursor, "usaCodTransportadora")) campos.add(CampoPedido.TRANSPORTADORA);
            if (obterValorBooleano(cursor, "usaCodRedespacho")) campos.add(CampoPedido.REDESPACHO);
            if (obterValorBooleano(cursor, "usaCodDivisaoVendas")) campos.add(CampoPedido.DIVISAO_VENDAS);
        } finally {
            cursor.close();
        }

        return campos;
    }

    private boolean obterValorBooleano(Cursor cursor, String nomeColuna) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(nomeColuna)) == 1;
    }

    /**
     * An empty value matches only wildcard rows. A filled value matches its exact code or a
     * wildcard, with single quotes doubled: A'B becomes 'A''B' inside the SQL literal.
     */
    private String montarCondicaoCampo(String nomeCampo, String valor) {
        if (Util.isEmpty(valor)) {
            return "(" + nomeCampo + " IS NULL OR " + nomeCampo + " = '')";
        }
        return "(" + nomeCampo + " = '" + valor.replace("'", "''") + "' OR " + nomeCampo + " IS NULL OR " + nomeCampo + " = '')";
    }

    /**
     * Values that Util.isEmpty reports as empty become null, so wildcards are stored in one form.
     */
    private String normalizarNull(String valor) {
        return Util.isEmpty(valor) ? null : valor;
    }
}
