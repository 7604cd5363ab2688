/*
 * Maps payment forms between the FormaPagamento table, parsed import lines and FormaPagamento
 * objects, and builds the filtered payment-form listing used for an order. listarFormasPagamento
 * assembles one raw SQL string from private clause builders. Each builder returns its fragment and
 * records a filter description through state inherited from CustomDAO, so that state is cleared
 * first and returned with the list. Clauses are chained with AND, except for a final OR that can
 * bring back the customer's own payment form. A shared singleton reopens its writable database on
 * demand, and naoPodeUtilizarNoPedido uses it to check a code.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.RetornoListagem;
import br.com.fennofen.demander.dominio.realm.model.CondicaoFormaPagamentoRestricao;
import br.com.fennofen.demander.dominio.realm.model.FormaPagamento_Restricoes;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.CondicaoPagamento;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.FiltroFormaPagamento;
import br.com.fennofen.demander.dominio.sqlite.model.FormaPagamento;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class FormaPagamentoDAO extends CustomDAO<FormaPagamento> {
    /**
     * Single shared instance; its db is attached, or reattached, by getInstance rather than at
     * construction.
     */
    protected static FormaPagamentoDAO instance = new FormaPagamentoDAO();

    @Override
    protected String Tabela() {
        return "FormaPagamento";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "codigo";
    }

    @Override
    protected String valorDeleteUpdate(FormaPagamento aObj) {
        // The code column identifies the row for deletes and updates, pairing with
        // colunaDeleteUpdate.
        return aObj.getCodigo();
    }

    public static synchronized FormaPagamentoDAO getInstance() {
        // Reopens the writable database when it was never set or has been closed; synchronized so
        // concurrent callers do not both replace it.
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }

        return instance;
    }

    @Override
    protected FormaPagamento fillObject(Cursor cursor) {
        FormaPagamento formaPagamento = new FormaPagamento();
        formaPagamento.setSQLLiteId(cursor.getInt(cursor.getColumnIndex("id")));
        formaPagamento.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
        formaPagamento.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
        // Flags are stored as integers; only 1 reads as true, and any other value reads as false.
        formaPagamento.setAtivo(cursor.getInt(cursor.getColumnIndex("ativo")) == 1);
        formaPagamento.setIdOperadoraCartao(cursor.getInt(cursor.getColumnIndex("idOperadoraCartao")));
        formaPagamento.setValorMinimoPedido(cursor.getDouble(cursor.getColumnIndex("valorPedidoMinimo")));
        formaPagamento.setPercJurosDesconto(cursor.getDouble(cursor.getColumnIndex("percJurosDesconto")));
        formaPagamento.setConsideraLimiteCredito(cursor.getInt(cursor.getColumnIndex("consideraLimiteCredito")) == 1);
        formaPagamento.setPermiteRegistroCobranca(cursor.getInt(cursor.getColumnIndex("permiteRegistroCobranca")) == 1);
        return formaPagamento;
    }

    @Override
    protected ContentValues getContentValues(FormaPagamento aObj) {
        ContentValues values = new ContentValues();
        values.put("codigo", aObj.getCodigo());
        values.put("descricao", aObj.getDescricao());
        // Booleans written here are read back by fillObject as integers compared with 1.
        values.put("ativo", aObj.getAtivo());
        values.put("idOperadoraCartao", aObj.getIdOperadoraCartao());
        values.put("valorPedidoMinimo", aObj.getValorMinimoPedido());
        values.put("percJurosDesconto", aObj.getPercJurosDesconto());
        values.put("consideraLimiteCredito", aObj.isConsideraLimiteCredito());
        values.put("permiteRegistroCobranca", aObj.isPermiteRegistroCobranca());
        return values;
    }

    @Override
    public FormaPagamento criarByTokenizer(StringTokenizer stk) {
        FormaPagamento registro = new FormaPagamento();
        // Tokens are consumed strictly in this order, so it must match the field order of the
        // import line.
        registro.setCodigo(MStringTokenizer.converterParaString(stk));
        registro.setDescricao(MStringTokenizer.converterParaString(stk));
        registro.setAtivo(MStringTokenizer.converterParaBoolean(stk));
        registro.setIdOperadoraCartao(MStringTokenizer.converterParaInt(stk));
        registro.setValorMinimoPedido(MStringTokenizer.converterParaDouble(stk));
        registro.setPercJurosDesconto(MStringTokenizer.converterParaDouble(stk));
        // If the line has no token left for this field, consideraLimiteCredito becomes false
        // instead of being read.
        registro.setConsideraLimiteCredito(stk.hasMoreElements() && MStringTokenizer.converterParaBoolean(stk));
        registro.setPermiteRegistroCobranca(MStringTokenizer.converterParaBoolean(stk));
        return registro;
    }

    public RetornoListagem<FormaPagamento> listarFormasPagamento(FiltroFormaPagamento filtro) {
        String SQL;
        // Clears descriptions left by a previous listing; every add* call below appends to them.
        limparDescFiltroAplicado();

        // The active-flag clause has no leading AND, so it goes first; every later fragment begins
        // with AND or OR, or is blank.
        SQL = addSelectPadrao() + addWhereFiltroPorAtivos();
        // The typed-text fragment is kept so the final OR clause can apply the same text match to
        // the customer's own form.
        String filtroDigitado = addWhereFiltroDigitado(filtro.getDescricao());
        SQL += filtroDigitado;
        SQL += addWhereFormaRestritaPorTipoPedido(filtro.getTipoPedido());
        SQL += addWhereFormaLiberadaPelaCondicao(filtro.getCondicaoPagamento(), filtro.getCliente());
        SQL += addWherePermiteRegistroCobranca(filtro.somentePermitidosRegistroCobranca());
        // Must stay last before ORDER BY. AND binds tighter than OR, so this clause widens the
        // whole preceding filter. Example: ativo = '1' AND codigo NOT IN ('X') OR (codigo = 'X'
        // AND ativo = 1) still lists X.
        SQL += addWhereOrFormaDefinidaNoCliente(filtro.getCliente(), filtroDigitado);
        SQL += addOrderBy();

        List<FormaPagamento> lista = cursorToList(db.rawQuery(SQL, null));
        // The result carries the list, the SQL text, the recorded filter descriptions and the row
        // count.
        return new RetornoListagem<FormaPagamento>(lista, SQL, obterFiltrosAplicado(), lista.size());
    }

    private String addWhereFiltroPorAtivos() {
        String SQL = String.format(" %s = '1' ", "ativo");
        addDescFiltroAplicado(RString.obter(R.string.somente_ativos), SQL);
        return SQL;
    }

    private String addWhereFiltroDigitado(String filtro) {
        if (Util.isEmpty(filtro)) {
            // A blank fragment keeps the concatenation valid and also leaves the customer OR
            // clause without a text condition.
            return " ";
        }
        // Each helper result is appended directly after the column name, so it carries its own
        // comparison. The code is matched on the raw text, and the description on the text passed
        // through FiltroMagico.
        String SQL = String.format(
                " AND ( %s%s OR %s%s ) ",
                "codigo", Util.ajustarFiltroBuscaInicioDesc(filtro),
                "descricao", Util.ajustarFiltroBuscaInicioDesc(Util.FiltroMagico(filtro))
        );

        addDescFiltroAplicado(RString.obter(R.string.filtro_digitado), SQL);
        return SQL;
    }

    private String addWhereFormaRestritaPorTipoPedido(ConfigTipoPedido tipoPedido) {
        if (tipoPedido == null) {
            return " ";
        }
        // Collects the codes that have a restriction for this order type so they can be excluded;
        // no restrictions means no clause.
        List<FormaPagamento_Restricoes> list = FormaPagamento_Restricoes.obterTodosByTipoPedido(tipoPedido.getCodTipoPedido());
        List<String> codigos = new ArrayList<>();
        for (FormaPagamento_Restricoes restricao : list) {
            codigos.add(restricao.getCodFormaPagamento());
        }

        if (codigos.isEmpty()) {
            return " ";
        }
        String SQL = String.format(
                " AND %s NOT IN ( %s ) ",
                "codigo", Util.obterListaValoresParaSql(codigos)
        );

        addDescFiltroAplicado(RString.obter(R.string.forma_restrita_por_tipo_de_pedido), SQL);
        return SQL;
    }

    private String addWhereFormaLiberadaPelaCondicao(CondicaoPagamento condicaoPagamento, Cliente cliente) {
        // Skipped entirely when the restriction table holds no rows, so no condition-based limit
        // applies.
        if (!CondicaoFormaPagamentoRestricao.existeRegistroNaTabela()) {
            return " ";
        }
        if (condicaoPagamento == null) {
            return " ";
        }
        // A customer with its own payment form and the blocking flag set bypasses the condition
        // restriction.
        if (cliente != null && Util.isNotEmpty(cliente.getCodFormaPagamento()) && cliente.getBloqueiaFormaPagamento()) {
            return " ";
        }
        // Only forms released for this condition are kept. An empty result adds no clause, so
        // every form is kept rather than none.
        List<String> codigos = CondicaoFormaPagamentoRestricao.obterCodFormasLiberadasByCondicaoPagamento(condicaoPagamento.getCodigo());
        if (codigos.isEmpty()) {
            return " ";
        }
        String SQL = String.format(
                " AND %s IN ( %s ) ",
                "codigo", Util.obterListaValoresParaSql(codigos)
        );

        addDescFiltroAplicado(RString.obter(R.string.formas_liberadas_para_a_condicao_de_pagamento), SQL);
        return SQL;
    }

    private String addWhereOrFormaDefinidaNoCliente(Cliente cliente, String filtroDigitado) {
        if (cliente == null) {
            return " ";
        }
        if (Util.isEmpty(cliente.getCodFormaPagamento())) {
            return " ";
        }

        // Without this setting, the customer's form is not added back and stays subject to the
        // restrictions above.
        if (!ConfiguracoesAdicionais.getInstance().podeUsarCondiFormaDoClienteSeRestrita()) {
            return "";
        }

        // Aspas simples escapadas para o literal SQL
        String SQL = String.format(
                " OR ( %s = '%s' AND %s = 1 %s ) ",
                "codigo", cliente.getCodFormaPagamento().replace("'", "''"), "ativo", filtroDigitado
        );

        addDescFiltroAplicado(RString.obter(R.string.forma_de_pagamento_do_cliente), SQL);
        return SQL;
    }

    private String addWherePermiteRegistroCobranca(boolean somentePermitidosRegistroCobranca) {
        if (somentePermitidosRegistroCobranca) {
            // Applies only when requested; unlike the other builders, it records no filter
            // description.
            return String.format(" AND %s = '1' ", "permiteRegistroCobranca");
        }

        return "";
    }

    private String addOrderBy() {
        String SQL = String.format(" ORDER BY %s", "descricao");
        return SQL;
    }

    public static boolean naoPodeUtilizarNoPedido(String strCodigoExterno) {
        // Returns true (cannot be used) for a blank code, for a code with no row, or for an
        // inactive form.
        if (Util.isEmpty(strCodigoExterno)) {
            return true;
        }

        FormaPagamento formaPagamento = getInstance().FindOneByCodigo(strCodigoExterno);
        if (formaPagamento == null) {
            return true;
        }

        return !formaPagamento.getAtivo();
    }
}
