/*
 * Maps payment conditions between SQLite rows, sync-file tokens and CondicaoPagamento objects on
 * top of CustomDAO, and lists the ones an order may use. Queries reach the database through the
 * class-wide instance whose connection getInstance keeps open. listar builds one parameterised
 * WHERE clause step by step. It adds each bound value to args in the same order as its
 * placeholder, then returns the rows together with the SQL and the applied-filter labels.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.RetornoListagem;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.CondicaoPagamento;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPreco;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class CondicaoPagamentoDAO extends CustomDAO<CondicaoPagamento> {

    protected static CondicaoPagamentoDAO instance = new CondicaoPagamentoDAO();

    @Override
    protected String Tabela() {
        return "CondicaoPagamento";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "codigo";
    }

    @Override
    protected String valorDeleteUpdate(CondicaoPagamento item) {
        return item.getCodigo();
    }

    /**
     * Synchronized, so only one thread at a time can see a null or closed db and replace it; an
     * open connection is reused.
     */
    public static synchronized CondicaoPagamentoDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen())
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        return instance;
    }

    /**
     * Reads columns by name, so the query must select all of them (SELECT * does), and
     * getColumnIndexOrThrow throws if one is missing. An integer flag becomes true only when
     * stored as exactly 1. The valorPedidoMinimo column fills the ValorMinimoPedido property.
     */
    @Override
    protected CondicaoPagamento fillObject(Cursor c) {
        CondicaoPagamento cond = new CondicaoPagamento();
        cond.setSQLLiteId(c.getInt(c.getColumnIndexOrThrow("id")));
        cond.setCodigo(c.getString(c.getColumnIndexOrThrow("codigo")));
        cond.setDescricao(c.getString(c.getColumnIndexOrThrow("descricao")));
        cond.setPercentualAcrescimo(c.getDouble(c.getColumnIndexOrThrow("percentualAcrescimo")));
        cond.setPercentualDesconto(c.getDouble(c.getColumnIndexOrThrow("percentualDesconto")));
        cond.setValorMinimoPedido(c.getDouble(c.getColumnIndexOrThrow("valorPedidoMinimo")));
        cond.setAtivo(c.getInt(c.getColumnIndexOrThrow("ativo")) == 1);
        cond.setPercJurosDesconto(c.getDouble(c.getColumnIndexOrThrow("percJurosDesconto")));
        cond.setBloqueiaUsoDemander(c.getInt(c.getColumnIndexOrThrow("bloqueiaUsoDemander")) == 1);
        cond.setPrazoMedioPagamento(c.getDouble(c.getColumnIndexOrThrow("prazoMedioPagamento")));
        cond.setConsideraLimiteCredito(c.getInt(c.getColumnIndexOrThrow("consideraLimiteCredito")) == 1);
        return cond;
    }

    /**
     * Writes every column fillObject reads except id. The flags go in as the values their getters
     * return, and fillObject reads them back by comparing with 1.
     */
    @Override
    protected ContentValues getContentValues(CondicaoPagamento cond) {
        ContentValues cv = new ContentValues();
        cv.put("codigo", cond.getCodigo());
        cv.put("descricao", cond.getDescricao());
        cv.put("percentualAcrescimo", cond.getPercentualAcrescimo());
        cv.put("percentualDesconto", cond.getPercentualDesconto());
        cv.put("valorPedidoMinimo", cond.getValorMinimoPedido());
        cv.put("ativo", cond.getAtivo());
        cv.put("percJurosDesconto", cond.getPercJurosDesconto());
        cv.put("bloqueiaUsoDemander", cond.getBloqueiaUsoDemander());
        cv.put("prazoMedioPagamento", cond.getPrazoMedioPagamento());
        cv.put("consideraLimiteCredito", cond.isConsideraLimiteCredito());
        return cv;
    }

    /**
     * Sync key 04, in the order of the table's columns. consideraVenda has no use on the device
     * and is skipped.
     */
    @Override
    public CondicaoPagamento criarByTokenizer(StringTokenizer st) {
        CondicaoPagamento cond = new CondicaoPagamento();
        cond.setCodigo(MStringTokenizer.converterParaString(st));
        cond.setDescricao(MStringTokenizer.converterParaString(st));
        // The third token is consumed and dropped. Each converter takes the next token, so without
        // this call every later field would shift by one.
        MStringTokenizer.pular(st);
        cond.setPercentualAcrescimo(MStringTokenizer.converterParaDouble(st));
        cond.setPercentualDesconto(MStringTokenizer.converterParaDouble(st));
        cond.setValorMinimoPedido(MStringTokenizer.converterParaDouble(st));
        cond.setAtivo(MStringTokenizer.converterParaBoolean(st));
        cond.setPercJurosDesconto(MStringTokenizer.converterParaDouble(st));
        cond.setBloqueiaUsoDemander(MStringTokenizer.converterParaBoolean(st));
        cond.setPrazoMedioPagamento(MStringTokenizer.converterParaDouble(st));
        cond.setConsideraLimiteCredito(MStringTokenizer.converterParaBoolean(st));
        return cond;
    }

    /**
     * The active conditions that may be used in an order, by description, following the same
     * rules as ValidacaoCondPagRestrita: a client that blocks its condition gets only that one;
     * conditions restricted for the order type are left out; a price list with additional
     * conditions allows only those. When the configuration lets the client's own conditions
     * bypass the restrictions, the client's main and additional conditions that match the typed
     * filter and are not blocked for device use are listed anyway.
     */
    public RetornoListagem<CondicaoPagamento> listar(String filtro, Cliente cliente, ConfigTipoPedido configTipoPedido, ListaPreco listaPreco) {
        // Clears the labels of the previous call before this call records its own.
        limparDescFiltroAplicado();
        List<String> args = new ArrayList<>();

        // The client group added further down repeats these two conditions, so an inactive or
        // blocked condition is never listed on either side of the OR.
        StringBuilder where = new StringBuilder(" ativo = 1 AND bloqueiaUsoDemander = 0 ");
        addDescFiltroAplicado(RString.obter(R.string.somente_ativos), where.toString());

        // The code must start with the typed text, while the description need only contain it. For
        // "30", code "30D" and description "Boleto 30 dias" both match, but a code "A30" alone
        // does not.
        if (filtro != null && !filtro.isEmpty()) {
            String sql = " AND ( codigo LIKE ? OR descricao LIKE ? ) ";
            where.append(sql);
            args.add(filtro + "%");
            args.add("%" + filtro + "%");
            addDescFiltroAplicado(RString.obter(R.string.filtro_digitado), sql);
        }

        // A missing or empty main code leaves the block flag without effect. When the block
        // applies, the restricted group holds at most that one code, and the later steps may still
        // remove it.
        if (cliente != null && cliente.getBloqueiaCondPagamento() && cliente.getCodCondPagamento() != null && !cliente.getCodCondPagamento().isEmpty()) {
            where.append(" AND codigo = ? ");
            args.add(cliente.getCodCondPagamento());
        }

        // Leaves out each code that CondicaoPagamento_Restricoes ties to this order type; with no
        // type given, no restriction applies.
        if (configTipoPedido != null) {
            where.append(" AND codigo NOT IN ( SELECT codCondicaoPagamento FROM CondicaoPagamento_Restricoes WHERE codTipoPedido = ? ) ");
            args.add(String.valueOf(configTipoPedido.getCodTipoPedido()));
        }

        // An empty additional list means no price-list limit, not an empty result. marcadores
        // makes one placeholder per code, so ["10","20"] gives codigo IN ( ?,? ).
        if (listaPreco != null && !listaPreco.getListaCondicoesAdicionais().isEmpty()) {
            List<String> condicoes = listaPreco.getListaCondicoesAdicionais();
            where.append(" AND codigo IN ( ").append(marcadores(condicoes.size())).append(" ) ");
            args.addAll(condicoes);
        }

        // The clause built so far is wrapped in parentheses and ORed with a second group, giving (
        // restricted ) OR ( active, not blocked, in the client's codes, matching the filter ). The
        // wrapping uses insert at position 0, which adds no placeholder. The restricted values
        // therefore stay first in args and the client values follow, in clause order.
        if (cliente != null && ConfiguracoesAdicionais.getInstance().podeUsarCondiFormaDoClienteSeRestrita()) {
            List<String> doCliente = new ArrayList<>(cliente.getListaCondicoesAdicionais());
            if (cliente.getCodCondPagamento() != null && !cliente.getCodCondPagamento().isEmpty())
                doCliente.add(cliente.getCodCondPagamento());
            if (!doCliente.isEmpty()) {
                where.insert(0, " ( ").append(" ) OR ( ativo = 1 AND bloqueiaUsoDemander = 0 AND codigo IN ( ").append(marcadores(doCliente.size())).append(" ) ");
                args.addAll(doCliente);
                // The filter is bound a second time because this group has its own LIKE
                // placeholders.
                if (filtro != null && !filtro.isEmpty()) {
                    where.append(" AND ( codigo LIKE ? OR descricao LIKE ? ) ");
                    args.add(filtro + "%");
                    args.add("%" + filtro + "%");
                }
                where.append(" ) ");
            }
        }

        // The RetornoListagem carries the SQL text and the recorded labels along with the rows and
        // their count.
        String sql = "SELECT * FROM " + Tabela() + " WHERE " + where + " ORDER BY descricao";
        List<CondicaoPagamento> lista = cursorToList(db().rawQuery(sql, args.toArray(new String[0])));
        return new RetornoListagem<>(lista, sql, obterFiltrosAplicado(), lista.size());
    }

    /** An empty, unknown, inactive or blocked condition cannot be used in an order. */
    public static boolean naoPodeUtilizarNoPedido(String codCondicaoPagamento) {
        if (codCondicaoPagamento == null || codCondicaoPagamento.isEmpty())
            return true;

        CondicaoPagamento condicao = getInstance().FindOneByCodigo(codCondicaoPagamento);
        if (condicao == null)
            return true;
        // Comparing with Boolean.TRUE makes a null active flag count as inactive and a null block
        // flag count as not blocked.
        return !Boolean.TRUE.equals(condicao.getAtivo()) || Boolean.TRUE.equals(condicao.getBloqueiaUsoDemander());
    }

    /**
     * Makes one ? per value, joined by commas: 3 gives "?,?,?" and 0 gives an empty string.
     * Callers here only pass the sizes of non-empty lists.
     */
    static String marcadores(int quantidade) {
        return String.join(",", Collections.nCopies(quantidade, "?"));
    }
}
