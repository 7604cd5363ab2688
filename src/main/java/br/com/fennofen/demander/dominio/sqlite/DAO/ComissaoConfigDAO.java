/*
 * Stores commission configuration rows in "ComissaoConfig", keyed by idRetaguarda for update and
 * delete, and finds the configuration that applies to a sale. ObterConfiguracaoDeComissao drives
 * the lookup through listarTodasAsConfiguracoesDoCenario. That method maps order and product to
 * codes per level (CriarListaDadosComissoes) and reads the ComissaoNivel levels sorted by nivel.
 * It then narrows the match one level at a time with probe queries (MontarListaDeParametros) and
 * joins the chosen conditions into a single SELECT ordered by faixaInicioPercentual descending.
 * The first row that isComissaoDaVenda accepts is used. Each level description serves as both a
 * map key and the suffix of a "cod" column, so all three must agree.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.ComissaoConfig;
import br.com.fennofen.demander.dominio.sqlite.model.ComissaoNivel;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.demander.negocio.comissao.CenarioComissao;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class ComissaoConfigDAO extends CustomDAO<ComissaoConfig> {
	/**
	 * Shared instance; its db field is filled or reopened only by getInstance.
	 */
	protected static ComissaoConfigDAO instance = new ComissaoConfigDAO();

    @Override
    protected String Tabela(){
        return "ComissaoConfig";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "idRetaguarda";
    }

    @Override
    protected String valorDeleteUpdate(ComissaoConfig entity) {
        return String.valueOf(entity.getIdRetaguarda());
    }

    /**
     * Synchronized so concurrent callers cannot open two connections; the connection is replaced
     * when it is null or closed.
     */
    public static synchronized ComissaoConfigDAO getInstance() {
		if(instance.db == null || !instance.db.isOpen())
		{
			DBHelper dbHelper = DBHelper.getInstance(MyBaseApplication.getContext());
			instance.db = dbHelper.getWritableDatabase();
		}
		return instance;
	}

	@Override
	protected ComissaoConfig fillObject(Cursor cursor) {
		ComissaoConfig obj = new ComissaoConfig();
		obj.setSQLLiteId(cursor.getInt(cursor.getColumnIndex("id")));
		obj.setIdRetaguarda(cursor.getInt(cursor.getColumnIndex("idRetaguarda")));
		obj.setCodVendedor(cursor.getString(cursor.getColumnIndex("codVendedor")));
		obj.setCodEstado(cursor.getString(cursor.getColumnIndex("codEstado")));
		obj.setCodCidade(cursor.getString(cursor.getColumnIndex("codCidade")));
		obj.setCodRegiao(cursor.getString(cursor.getColumnIndex("codRegiao")));
		obj.setCodCliente(cursor.getString(cursor.getColumnIndex("codCliente")));
		obj.setCodGrupoCliente(cursor.getString(cursor.getColumnIndex("codGrupoCliente")));
		obj.setCodGrupoProduto(cursor.getString(cursor.getColumnIndex("codGrupoProduto")));
		obj.setCodMarca(cursor.getString(cursor.getColumnIndex("codMarca")));
		obj.setCodProduto(cursor.getString(cursor.getColumnIndex("codProduto")));
		obj.setCodListaPreco(cursor.getString(cursor.getColumnIndex("codListaPreco")));
		obj.setCodCondicaoPagamento(cursor.getString(cursor.getColumnIndex("codCondicaoPagamento")));
		obj.setCodFormaPagamento(cursor.getString(cursor.getColumnIndex("codFormaPagamento")));
		obj.setCodFilialUnidade(cursor.getString(cursor.getColumnIndex("codFilialUnidade")));
		// The column is codTipoPessoa, but the field is TipoPessoa.
		obj.setTipoPessoa(cursor.getString(cursor.getColumnIndex("codTipoPessoa")));
        obj.setFaixaInicioPercentual(cursor.getDouble(cursor.getColumnIndex("faixaInicioPercentual")));
        obj.setFaixaFimPercentual(cursor.getDouble(cursor.getColumnIndex("faixaFimPercentual")));
        obj.setFaixaInicioQtde(cursor.getDouble(cursor.getColumnIndex("faixaInicioQtde")));
        obj.setFaixaFimQtde(cursor.getDouble(cursor.getColumnIndex("faixaFimQtde")));
        obj.setPercentualComissao(cursor.getDouble(cursor.getColumnIndex("percentualComissao")));
        return obj;
	}

	@Override
	protected ContentValues getContentValues(ComissaoConfig item) {
		ContentValues cv = new ContentValues();
		cv.put("idRetaguarda", item.getIdRetaguarda());
		cv.put("codVendedor", item.getCodVendedor());
		cv.put("codEstado", item.getCodEstado());
		cv.put("codCidade", item.getCodCidade());
   		cv.put("codRegiao", item.getCodRegiao());
		cv.put("codCliente", item.getCodCliente());
		cv.put("codGrupoCliente", item.getCodGrupoCliente());
		cv.put("codGrupoProduto", item.getCodGrupoProduto());
		cv.put("codMarca", item.getCodMarca());
		cv.put("codProduto", item.getCodProduto());
		cv.put("codListaPreco", item.getCodListaPreco());
		cv.put("codCondicaoPagamento", item.getCodCondicaoPagamento());
		cv.put("codFormaPagamento", item.getCodFormaPagamento());
		cv.put("codFilialUnidade", item.getCodFilialUnidade());
		cv.put("codTipoPessoa", item.getTipoPessoa());
        cv.put("faixaInicioPercentual", item.getFaixaInicioPercentual());
        cv.put("faixaFimPercentual", item.getFaixaFimPercentual());
        cv.put("faixaInicioQtde", item.getFaixaInicioQtde());
        cv.put("faixaFimQtde", item.getFaixaFimQtde());
        cv.put("percentualComissao", item.getPercentualComissao());
        return cv;
	}

    @Override
	public ComissaoConfig criarByTokenizer(StringTokenizer tokenizer) {
		// Token order must mirror the incoming line: idRetaguarda, fourteen codes in the order
		// below, then the five doubles.
		Integer id = MStringTokenizer.converterParaInt(tokenizer);

		ComissaoConfig item = new ComissaoConfig();
		item.setIdRetaguarda(id);
		item.setCodVendedor(MStringTokenizer.converterParaString(tokenizer));
		item.setCodEstado(MStringTokenizer.converterParaString(tokenizer));
		item.setCodCidade(MStringTokenizer.converterParaString(tokenizer));
		item.setCodRegiao(MStringTokenizer.converterParaString(tokenizer));
		item.setCodCliente(MStringTokenizer.converterParaString(tokenizer));
		item.setCodGrupoCliente(MStringTokenizer.converterParaString(tokenizer));
		item.setCodGrupoProduto(MStringTokenizer.converterParaString(tokenizer));
		item.setCodMarca(MStringTokenizer.converterParaString(tokenizer));
		item.setCodProduto(MStringTokenizer.converterParaString(tokenizer));
		item.setCodListaPreco(MStringTokenizer.converterParaString(tokenizer));
		item.setCodCondicaoPagamento(MStringTokenizer.converterParaString(tokenizer));
		item.setCodFormaPagamento(MStringTokenizer.converterParaString(tokenizer));
		item.setCodFilialUnidade(MStringTokenizer.converterParaString(tokenizer));
		item.setTipoPessoa(MStringTokenizer.converterParaString(tokenizer));
        item.setFaixaInicioPercentual(MStringTokenizer.converterParaDouble(tokenizer));
        item.setFaixaFimPercentual(MStringTokenizer.converterParaDouble(tokenizer));
        item.setFaixaInicioQtde(MStringTokenizer.converterParaDouble(tokenizer));
        item.setFaixaFimQtde(MStringTokenizer.converterParaDouble(tokenizer));
        item.setPercentualComissao(MStringTokenizer.converterParaDouble(tokenizer));
        return item;
	}

    /**
     * Localizar a configuração de comissão considerando no cenário Pedido e Produto selecionados
     */
    public List<ComissaoConfig> listarTodasAsConfiguracoesDoCenario(CenarioComissao cenario) throws Exception {

        List<String> valores;
        //Obtem a lista de dados da comissão de acordo com o pedido e produto informados (vendedor,cidade,cliente,produto,etc)
        HashMap<String,String> dados = CriarListaDadosComissoes(cenario.getPedido(), cenario.getProduto());

        // The nivel order decides which fields are fixed first. Each earlier choice constrains the
        // probes made for later levels.
        List<ComissaoNivel> todos = ComissaoNivelDAO.getInstance().FindAllToOrder("nivel ASC");
        // Without any levels nothing can be matched, so an empty list is returned and no query
        // runs.
        if(todos.isEmpty()){
            return new ArrayList<>();
        }

        //OBTEM A LISTA DE CONFIGURAÇÃO ENCONTRADAS A PARTIR DE UMA CONFIGURAÇÃO ORDENADA ATÉ AS MAIS GENÉRICAS
        valores = MontarListaDeParametros(todos, dados);
        //Esta lista será de zero a 'N' conforme encontradas as configurações na base de dados local

        //MONTAR A STRING SQL A PARTIR DA LISTA DE CONFIGURAÇÕES ENCONTRADAS
        String sql = MontarSQLParaListaDeConfiguracoes(valores);
        // ListarBySql adds the ORDER BY.
        return ListarBySql(sql);
    }

    /**
     * Localiza a configuração de comissão válida para a venda do cenário
         * @return a configuração encontrada, ou null se não houver uma válida
         */
        public ComissaoConfig ObterConfiguracaoDeComissao(CenarioComissao cenario) throws Exception {

            // A missing scenario, order or order-type config, or an order type that does not
            // count, yields null rather than an exception.
            if(cenario == null) return null;
            if(cenario.getPedido() == null) return null;
            if(cenario.getPedido().getConfigTipoPedido() == null) return null;
            if(cenario.getPedido().getConfigTipoPedido().naoConsideraPedido()) return null;
            // The list arrives ordered by faixaInicioPercentual descending, so higher starting
            // ranges are tested first.
            List<ComissaoConfig> listaDisponiveis = getInstance().listarTodasAsConfiguracoesDoCenario(cenario);
            for (ComissaoConfig item : listaDisponiveis) {
                //Se encontrar a configuração com percentual em um intervalo válido, retorna
                if(item.isComissaoDaVenda(cenario)){
                    return item;
                }
            }

            //Se não encontrou nenhuma configuração de comissão válida, retorna null. Tratar no fluxo que faz a chamada.
            return null;
        }

    //Retorna o sql para a lista de configurações disponíveis de acordo com os dados da comissão informados no Pedido
    private String MontarSQLParaListaDeConfiguracoes(List<String> valores) {
        // For example, ["codVendedor = '12'", "codCidade LIKE 'XX'"] becomes "SELECT * FROM
        // ComissaoConfig WHERE codVendedor = '12' AND codCidade LIKE 'XX'". An empty list produces
        // no WHERE, which selects every row.
        StringBuilder sql = new StringBuilder("SELECT * FROM " + Tabela());
        int cont = 0;
        for (String valor : valores) {
            sql.append(cont == 0 ? " WHERE " : " AND ").append(valor);
            cont++;
        }
        return sql.toString();
    }

    /**
     * Criar a lista de valores (campos considerados para buscar a configuração) a partir do pedido/produto para a busca
     */
    private List<String> MontarListaDeParametros(List<ComissaoNivel> listaNiveis, HashMap<String, String> dados){

        // Each entry is the condition chosen for one level, either an exact value or the XX
        // wildcard, in the same order as listaNiveis.
        List<String> queriesList = new ArrayList<String>();  // Pesquisas em caso de ter XX para algum campo
        // Accumulates the conditions already chosen, so each probe keeps the choices made for
        // earlier levels.
        StringBuilder celulaWhere = new StringBuilder();  // WHERE de cada campo (dados da lista)
        // Holds one "(col = ? OR col LIKE 'XX')" clause per level, with placeholders bound in
        // level order from paramVet. Every probe therefore also needs a row compatible with all
        // the order's data.
        StringBuilder celulaParam = new StringBuilder();
        List<String> paramList = new ArrayList<>();

        for (ComissaoNivel nivel : listaNiveis){  // Monta a condição de cada campo, aceitando o valor informado ou XX
            String nomeNivel = nivel.getDescricao();
            String col = "cod" + nomeNivel;
            celulaParam.append(" AND (")
                    .append(col).append(" = ? OR ").append(col).append(" LIKE 'XX')");
            String param = dados.get(nomeNivel);
            paramList.add(param);
        }
        String[] paramVet = paramList.toArray(new String[paramList.size()]);

        // Probes one level at a time. If a row exists with the exact value plus all earlier
        // choices, the exact value is kept; otherwise that level falls back to the wildcard. For
        // example, with levels Vendedor then Cidade, seller 12 and city 5: the first probe finds a
        // row, so "codVendedor = '12'" is kept. If no row has both 12 and 5, "codCidade LIKE 'XX'"
        // is added instead.
        for (ComissaoNivel nivel : listaNiveis) {  // Varre os campos (dados)
            String nomeNivel = nivel.getDescricao();
            String param = dados.get(nomeNivel);
            String col = "cod" + nomeNivel;
            // Only a value equal to "XX" switches to LIKE; every other value is compared with "=".
            String operador = "XX".equals(param) ? "LIKE" : "=";
            // sqlEscapeString quotes and escapes the value, and String.valueOf turns a missing map
            // entry into the text "null".
            String celulaData = col + " " + operador + " " + DatabaseUtils.sqlEscapeString(String.valueOf(param));
            StringBuilder query = new StringBuilder("SELECT 1 FROM " + Tabela() + " WHERE ");
            if (celulaWhere.length() > 0)
                query.append(celulaWhere).append(" AND ");
            // LIMIT 1 is enough because only the existence of a row matters.
            query.append(celulaData).append(celulaParam).append(" LIMIT 1");

            Cursor cursor = null;
            try {
                cursor = db.rawQuery(query.toString(), paramVet);
                if (cursor.getCount() > 0) {  // Este parâmetro tem correspondência; considera ele e prossegue com a pesquisa
                    queriesList.add(celulaData);
                    if (celulaWhere.length() > 0)
                        celulaWhere.append(" AND ");
                    celulaWhere.append(celulaData);
                } else {  // Não houve correspondência, então troca este campo por 'LIKE XX' e prossegue
                    // The wildcard is recorded so that later levels are probed against the generic
                    // rows.
                    celulaData = col + " LIKE 'XX'";
                    queriesList.add(celulaData);
                    if (celulaWhere.length() > 0)
                        celulaWhere.append(" AND ");
                    celulaWhere.append(celulaData);
                }
            } finally {
                // The cursor is closed even when the query throws.
                if (cursor != null) cursor.close();
            }
        }

        return queriesList;
    }

    /**
     * A partir do pedido informado e do produto (cenário), retornar uma lista de dados (valores)
     * @return lista de valores padronizado para o cabeçalho
     */
    private HashMap<String,String> CriarListaDadosComissoes(Pedido pedido, Produto produto) throws Exception {

         // Both order and product are required, and a missing one raises an exception before any
         // query runs.
         if(pedido == null){ //obrigatório ter o pedido informado
             throw new ETryedExceptionSemSentry(RString.obter(R.string.pedido_nao_pode_ser_nulo));
         }
        if(produto == null){  //obrigatório ter o produto informado
            throw new ETryedExceptionSemSentry(RString.obter(R.string.produto_nao_pode_ser_nulo));
        }

        //Adiciona os dados do Vendedor
        HashMap<String, String> dados = new HashMap<String, String>();
        // These keys must equal the ComissaoNivel descriptions. An empty value becomes the
        // placeholder "xx".
        dados.put("Vendedor", Util.isEmpty(Util.getVendedorSelecionado().getCodigo()) ? "xx" : Util.getVendedorSelecionado().getCodigo());

        //Adiciona os dados do Estado/Cidade/Regiao
        dados.put("Estado", pedido.getCliente().getCidade() != null && !Util.isEmpty(pedido.getCliente().getCidade().getUf()) ? pedido.getCliente().getCidade().getUf()  : "xx");
        dados.put("Cidade", pedido.getCliente().getCidade() != null && !Util.isEmpty(pedido.getCliente().getCidade().getCodigo()) ? pedido.getCliente().getCidade().getCodigo()  : "xx");
        dados.put("Regiao", Util.isEmpty(pedido.getCliente().getCodRegiao()) ? "xx" : pedido.getCliente().getCodRegiao());

        //Adiciona os dados do Cliente/GrupoCliente
        dados.put("Cliente", Util.isEmpty(pedido.getCliente().getCodigo()) ? "xx" : pedido.getCliente().getCodigo());
        // The client group is always the placeholder, whatever the client.
        dados.put("GrupoCliente", "xx");

        //Adiciona os dados do Produto/GrupoProduto
        dados.put("GrupoProduto", Util.isEmpty(produto.getCodGrupoProduto()) ? "XX" : produto.getCodGrupoProduto());
        dados.put("Marca", Util.isEmpty(produto.getCodMarca()) ? "xx" : produto.getCodMarca());
        dados.put("Produto", Util.isEmpty(produto.getCodigo()) ? "xx" : produto.getCodigo());

        dados.put("ListaPreco", Util.isEmpty(pedido.getCodListaPreco()) ? "xx" : pedido.getCodListaPreco());

        dados.put("CondicaoPagamento", Util.isEmpty(pedido.getCodCondicaoPagamento()) ? "xx" : pedido.getCodCondicaoPagamento());
        dados.put("FormaPagamento", Util.isEmpty(pedido.getCodFormaPagamento()) ? "xx" : pedido.getCodFormaPagamento());
        dados.put("FilialUnidade", Util.isEmpty(pedido.getCodFilialUnidade()) ? "xx" : pedido.getCodFilialUnidade());
        dados.put("TipoPessoa", !Util.isEmpty(pedido.getCliente().getTipoPessoa()) ? pedido.getCliente().getTipoPessoa() : "xx");
        return dados;
    }

    private List<ComissaoConfig> ListarBySql(String sql) {
        // An empty statement yields an empty list without querying.
        if (Util.isEmpty(sql)) {
            return new ArrayList<>();
        }
        // Higher faixaInicioPercentual first, which decides the winner in
        // ObterConfiguracaoDeComissao when several rows would pass.
        sql += " ORDER BY faixaInicioPercentual DESC ";
        return cursorToList(db.rawQuery(sql, null));
    }
}
