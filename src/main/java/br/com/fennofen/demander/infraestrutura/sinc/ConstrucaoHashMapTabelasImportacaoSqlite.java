/*
 * Fills a caller-supplied map that pairs short string keys with ImportacaoSqlite entries, each
 * joining a DAO instance with a display label read from Android string resources. The caller hands
 * in the map and a Context through the chained setters, then calls executar. executar clears the
 * map and puts one entry per table, so the caller's own map object holds the result and no other
 * value is returned. Both setters must run before executar, because executar reads both fields and
 * has no fallback for a missing one.
 */
package br.com.fennofen.demander.infraestrutura.sinc;

import android.content.Context;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.DAO.AcaoVendaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.AcaoVendaDetalhamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.CidadeDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteFennofenDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteVendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ComissaoConfigDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ComissaoNivelDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.CondicaoPagamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.CondicaoPagamento_RestricoesDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ConfigTipoPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ConfigValorMinimoPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.EquipeDeVendaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.EquipeDeVenda_GerenteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.EquipeDeVenda_VendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.EstoqueTipoPedidoVendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.FaturamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.FilialUnidadeDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.FormaPagamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.GradeProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.GrupoProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoGradeDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ListaPrecoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ListaPrecoProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.MarcaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.MetaNivelPerspectivaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.MetaPerspectivaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.MetaValorDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.MotivoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ObrigatoriedadeCampoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.OportunidadeDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PoliticaCamposPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PoliticaCidadeVendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoLoteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoNaoEsquecerDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.RegiaoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.RotaClientesDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.RotaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.StatusDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.TamanhoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.TipoAcaoVendaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.TipoClienteTributarioDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.TransportadoraDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.VisitaSemVendaDAO;
import br.com.fennofen.demander.dominio.sqlite.ImportacaoSqlite;
import br.com.fennofen.demander.infraestrutura.util.RString;

import java.util.Map;

/**
 * Holds no table data of its own: the fields only keep what the setters receive until executar
 * writes into the map. Each setter returns this, so a caller can write new
 * ConstrucaoHashMapTabelasImportacaoSqlite().setMap(m).setCtx(c).executar() in one expression.
 */
public class ConstrucaoHashMapTabelasImportacaoSqlite {

    /**
     * Passed to RString.obter for almost every label lookup, so it must be set before executar if
     * the labels are to be resolved from this Context's resources.
     */
    private Context ctx;
    /**
     * Owned by the caller and changed in place. executar clears it and refills it, so any other
     * code holding the same map object sees the new entries at once. If this is still null when
     * executar runs, map.clear() throws a NullPointerException.
     */
    private Map<String, ImportacaoSqlite> map;

    /**
     * Keeps a reference to the given map rather than a copy, which is what lets executar hand its
     * result back through the caller's object.
     */
    public ConstrucaoHashMapTabelasImportacaoSqlite setMap(Map<String, ImportacaoSqlite> map) {
        this.map = map;
        return this;
    }

    /**
     * Stores the Context used to resolve the resource ids into label text. The setters can be
     * called in either order, as long as both come before executar.
     */
    public ConstrucaoHashMapTabelasImportacaoSqlite setCtx(Context ctx) {
        this.ctx = ctx;
        return this;
    }

    /**
     * Rebuilds the whole key-to-table map in one pass. Calling it twice leaves the same set of
     * entries rather than doubling them, because the first step empties the map. The map must
     * allow clear and put; a read-only map such as one from Collections.unmodifiableMap throws
     * UnsupportedOperationException on the first call.
     */
    public void executar() {

        // Clearing first removes keys left over from an earlier run or added by the caller.
        // Without it, a key that no longer appears below would stay in the map alongside the new
        // entries.
        map.clear();
        // Keys are Strings, so lookups must match the text exactly: "02" finds this entry, while
        // "2" finds nothing and get returns null. Each entry wraps the object returned by the
        // DAO's getInstance() together with the label text.
        map.put("02", new ImportacaoSqlite(VendedorDAO.getInstance(), RString.obter(ctx, R.string.vendedores)));
        map.put("03", new ImportacaoSqlite(CidadeDAO.getInstance(), RString.obter(ctx, R.string.cidades)));
        map.put("04", new ImportacaoSqlite(CondicaoPagamentoDAO.getInstance(), RString.obter(ctx, R.string.condicoes_de_pagamento)));
        map.put("05", new ImportacaoSqlite(FilialUnidadeDAO.getInstance(), RString.obter(ctx, R.string.filial_unidade)));
        map.put("06", new ImportacaoSqlite(FormaPagamentoDAO.getInstance(), RString.obter(ctx, R.string.formas_de_pagamento)));
        map.put("07", new ImportacaoSqlite(GrupoProdutoDAO.getInstance(), RString.obter(ctx, R.string.grupo_de_produto)));
        map.put("08", new ImportacaoSqlite(MarcaDAO.getInstance(), RString.obter(ctx, R.string.marcas)));
        map.put("09", new ImportacaoSqlite(ListaPrecoDAO.getInstance(), RString.obter(ctx, R.string.listas_de_precos)));
        map.put("10", new ImportacaoSqlite(StatusDAO.getInstance(), RString.obter(ctx, R.string.status_de_pedidos)));
        map.put("11", new ImportacaoSqlite(MotivoDAO.getInstance(), RString.obter(ctx, R.string.motivos_da_visita_sem_venda)));
        map.put("12", new ImportacaoSqlite(ConfigTipoPedidoDAO.getInstance(), RString.obter(ctx, R.string.tipos_de_pedido)));
        map.put("13", new ImportacaoSqlite(ListaPrecoProdutoDAO.getInstance(), RString.obter(ctx, R.string.precos_de_produtos)));
        map.put("14", new ImportacaoSqlite(VisitaSemVendaDAO.getInstance(), RString.obter(ctx, R.string.visita_sem_venda)));
        map.put("15", new ImportacaoSqlite(ProdutoDAO.getInstance(), RString.obter(ctx, R.string.produtos)));
        map.put("16", new ImportacaoSqlite(PedidoDAO.getInstance(), RString.obter(ctx, R.string.pedidos)));
        map.put("17", new ImportacaoSqlite(ItemPedidoDAO.getInstance(), RString.obter(ctx, R.string.itens_de_pedido)));
        map.put("18", new ImportacaoSqlite(ClienteDAO.getInstance(), RString.obter(ctx, R.string.Clientes)));
        // This entry and the next use the three-argument ImportacaoSqlite constructor, passing the
        // extra int values 2 and 3. Every other entry uses the two-argument form.
        map.put("20", new ImportacaoSqlite(RotaDAO.getInstance(), RString.obter(ctx, R.string.rota), 2));
        map.put("21", new ImportacaoSqlite(RotaClientesDAO.getInstance(), RString.obter(ctx, R.string.clientes_da_rota), 3));
        map.put("22", new ImportacaoSqlite(ObrigatoriedadeCampoDAO.getInstance(), RString.obter(R.string.obrigatoriedades)));
        map.put("23", new ImportacaoSqlite(ProdutoLoteDAO.getInstance(), RString.obter(ctx, R.string.lotes_de_produto)));
        map.put("25", new ImportacaoSqlite(GradeProdutoDAO.getInstance(), RString.obter(ctx, R.string.grade_de_produtos)));
        map.put("26", new ImportacaoSqlite(ItemPedidoGradeDAO.getInstance(), RString.obter(ctx, R.string.item_de_pedido_grade)));
        map.put("27", new ImportacaoSqlite(FaturamentoDAO.getInstance(), RString.obter(ctx, R.string.faturamentos)));
        map.put("29", new ImportacaoSqlite(TransportadoraDAO.getInstance(), RString.obter(ctx, R.string.transportadoras)));
        map.put("30", new ImportacaoSqlite(ClienteFennofenDAO.getInstance(), ""));
        map.put("31", new ImportacaoSqlite(ComissaoNivelDAO.getInstance(), RString.obter(ctx, R.string.niveis_de_comissao)));
        map.put("32", new ImportacaoSqlite(ComissaoConfigDAO.getInstance(), RString.obter(ctx, R.string.configuracoes_de_comissoes)));
        map.put("36", new ImportacaoSqlite(RegiaoDAO.getInstance(), RString.obter(ctx, R.string.Regiao)));
        map.put("41", new ImportacaoSqlite(TipoClienteTributarioDAO.getInstance(), RString.obter(ctx, R.string.tipos_clientes_tributarios)));
        map.put("51", new ImportacaoSqlite(EquipeDeVendaDAO.getInstance(), RString.obter(ctx, R.string.equipes_de_venda)));
        map.put("52", new ImportacaoSqlite(EquipeDeVenda_VendedorDAO.getInstance(), RString.obter(ctx, R.string.vendedores_das_equipes_de_vendas)));
        map.put("53", new ImportacaoSqlite(EquipeDeVenda_GerenteDAO.getInstance(), RString.obter(ctx, R.string.gerentes_das_equipes_de_venda)));
        map.put("57", new ImportacaoSqlite(EstoqueTipoPedidoVendedorDAO.getInstance(), RString.obter(ctx, R.string.estoque_por_tipo_pedido_por_vendedor)));
        map.put("60", new ImportacaoSqlite(MetaPerspectivaDAO.getInstance(), RString.obter(ctx, R.string.perspectivas_de_meta)));
        map.put("61", new ImportacaoSqlite(MetaNivelPerspectivaDAO.getInstance(), RString.obter(ctx, R.string.niveis_da_perspectiva)));
        map.put("62", new ImportacaoSqlite(MetaValorDAO.getInstance(), RString.obter(ctx, R.string.valores_de_metas)));
        map.put("70", new ImportacaoSqlite(TipoAcaoVendaDAO.getInstance(), RString.obter(ctx, R.string.tipos_de_acao_de_venda)));
        map.put("71", new ImportacaoSqlite(AcaoVendaDAO.getInstance(), RString.obter(ctx, R.string.acao_de_venda)));
        map.put("72", new ImportacaoSqlite(AcaoVendaDetalhamentoDAO.getInstance(), RString.obter(ctx, R.string.detalhamento_da_acao_de_venda)));
        map.put("73", new ImportacaoSqlite(ProdutoNaoEsquecerDAO.getInstance(), RString.obter(ctx, R.string.produto_nao_esquecer)));
        // The entries are not written in sorted key order, so "189" comes before "100". Iteration
        // follows the order of these puts only if the caller supplies an insertion-ordered map
        // such as LinkedHashMap; a plain HashMap iterates in its own order.
        map.put("189", new ImportacaoSqlite(CondicaoPagamento_RestricoesDAO.getInstance(), RString.obter(ctx, R.string.condicao_pagamento_restricoes)));
        map.put("100", new ImportacaoSqlite(ConfigValorMinimoPedidoDAO.getInstance(), RString.obter(ctx, R.string.valor_minimo_do_pedido)));
        map.put("101", new ImportacaoSqlite(TamanhoDAO.getInstance(), RString.obter(ctx, R.string.tamanhos)));
        // As with the other keys, the same key written twice would let the later put replace the
        // earlier entry. Checking the keys one by one shows that no key repeats here, so every put
        // adds a new entry.
        map.put("170", new ImportacaoSqlite(OportunidadeDAO.getInstance(), RString.obter(ctx, R.string.Oportunidades)));
        map.put("270", new ImportacaoSqlite(PoliticaCidadeVendedorDAO.getInstance(), RString.obter(ctx, R.string.pol_tica_de_cidade_por_vendedor)));
        map.put("280", new ImportacaoSqlite(PoliticaCamposPedidoDAO.getInstance(), RString.obter(ctx, R.string.politica_de_campos_do_pedido)));
        // "18-2" is its own key, separate from "18", so ClienteVendedorDAO and ClienteDAO both
        // stay in the map. A lookup with "18" never returns this entry, because the keys share
        // only a prefix.
        map.put("18-2", new ImportacaoSqlite(ClienteVendedorDAO.getInstance(), RString.obter(ctx, R.string.cliente_x_vendedor)));

    }
}
