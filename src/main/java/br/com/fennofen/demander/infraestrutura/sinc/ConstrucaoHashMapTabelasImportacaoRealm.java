/*
 * Builds the lookup table that routes each sync-file key to the Realm model that parses its rows
 * and to the text shown while those rows import. setIdent stores a reference to the caller's map,
 * and executar clears and refills that same map, so the caller reads the result from its own map
 * instead of a return value. Calling executar again rebuilds the same keys with newly constructed,
 * unmanaged model objects and labels looked up again. ImportacaoRealm also uses the class of each
 * model object to name the Realm table its rows go to.
 */
package br.com.fennofen.demander.infraestrutura.sinc;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.AvaliacaoNPS;
import br.com.fennofen.demander.dominio.realm.model.CamposAuxiliares;
import br.com.fennofen.demander.dominio.realm.model.ClienteContato;
import br.com.fennofen.demander.dominio.realm.model.ClienteFilialVendedor;
import br.com.fennofen.demander.dominio.realm.model.CondicaoFormaPagamentoRestricao;
import br.com.fennofen.demander.dominio.realm.model.ConfigChaveValorCliente;
import br.com.fennofen.demander.dominio.realm.model.CotaCarregamentoVendedor;
import br.com.fennofen.demander.dominio.realm.model.DadosDiversos;
import br.com.fennofen.demander.dominio.realm.model.DescontoValorPedido;
import br.com.fennofen.demander.dominio.realm.model.DivisaoVendas;
import br.com.fennofen.demander.dominio.realm.model.EnderecoEntrega;
import br.com.fennofen.demander.dominio.realm.model.EstoqueFilial;
import br.com.fennofen.demander.dominio.realm.model.Evento;
import br.com.fennofen.demander.dominio.realm.model.FaixaFreteDetalhamento;
import br.com.fennofen.demander.dominio.realm.model.FormaPagamento_Restricoes;
import br.com.fennofen.demander.dominio.realm.model.HierarquiaLiberacaoDetalhe;
import br.com.fennofen.demander.dominio.realm.model.ListaPrecoFaixaFlex;
import br.com.fennofen.demander.dominio.realm.model.PoliticaFrete;
import br.com.fennofen.demander.dominio.realm.model.PoliticaObservacaoProduto;
import br.com.fennofen.demander.dominio.realm.model.PoliticaPrecoNivel1;
import br.com.fennofen.demander.dominio.realm.model.PoliticaPrecoNivel2;
import br.com.fennofen.demander.dominio.realm.model.PoliticaPrecoNivel3;
import br.com.fennofen.demander.dominio.realm.model.PoliticaRestricaoProduto;
import br.com.fennofen.demander.dominio.realm.model.ProdutoTipoPedido;
import br.com.fennofen.demander.dominio.realm.model.RecebimentoFinanceiro;
import br.com.fennofen.demander.dominio.realm.model.Segmento;
import br.com.fennofen.demander.dominio.realm.model.SegmentoGrade;
import br.com.fennofen.demander.dominio.realm.model.SegmentoGradeTipoGrade;
import br.com.fennofen.demander.dominio.realm.model.StatusEvento;
import br.com.fennofen.demander.dominio.realm.model.TipoCliente;
import br.com.fennofen.demander.dominio.realm.model.TipoDesconto;
import br.com.fennofen.demander.dominio.realm.model.TipoEvento;
import br.com.fennofen.demander.dominio.realm.model.TipoFrete;
import br.com.fennofen.demander.dominio.realm.model.TipoGrade;
import br.com.fennofen.demander.dominio.realm.model.TipoGradeVariacao;
import br.com.fennofen.demander.dominio.realm.model.TituloFinanceiro;
import br.com.fennofen.demander.dominio.realm.model.TributacaoConfig;
import br.com.fennofen.demander.infraestrutura.realm.ImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.atualizacao_cadastral.model.ConfigAtualizacaoCadastral;

import java.util.Map;

/**
 * Fills a caller-supplied map, linking each sync-file key to the Realm model that imports its rows
 * and a display label: the Realm twin of ConstrucaoHashMapTabelasImportacaoSqlite. Keys are plain
 * strings, chosen so that none is also a SQLite key. Call setIdent, then executar.
 */
public class ConstrucaoHashMapTabelasImportacaoRealm {

    /**
     * Null until setIdent is called; running executar before that throws NullPointerException at
     * map.clear().
     */
    private Map<String, ImportacaoRealm> map;

    /**
     * The map belongs to the caller and is changed in place; executar replaces all of its
     * contents.
     */
    public ConstrucaoHashMapTabelasImportacaoRealm setIdent(Map<String, ImportacaoRealm> map) {
        // The map is stored as given, so the caller's map is the one that gets filled. Returning
        // this lets setIdent(map).executar() be chained.
        this.map = map;
        return this;
    }

    /** EstoqueReservado has no key: its rows are made on the device, its criarByTokenizer reads none. */
    public void executar() {
        // Clearing first removes entries from an earlier run or any the caller put in, so
        // afterwards the map holds exactly the 38 keys below.
        map.clear();
        // Keys are compared as text, so a lookup must use exactly this spelling: "19" is found,
        // while "019" or "19 " is not. Each label is read from an Android string resource once,
        // here, and kept as a plain String.
        map.put("19", new ImportacaoRealm(new EnderecoEntrega(), RString.obter(R.string.importacao_enderecos_de_entrega)));
        map.put("24", new ImportacaoRealm(new EstoqueFilial(), RString.obter(R.string.importacao_estoque_por_filial)));
        map.put("28", new ImportacaoRealm(new TituloFinanceiro(), RString.obter(R.string.importacao_titulos_financeiros)));
        // Each key appears once in this method; a second put with the same key would silently
        // replace the earlier entry, as Map.put does.
        map.put("33", new ImportacaoRealm(new CamposAuxiliares(), RString.obter(R.string.importacao_campos_auxiliares)));
        map.put("34", new ImportacaoRealm(new ConfigChaveValorCliente(), RString.obter(R.string.importacao_configuracoes_da_empresa)));
        map.put("35", new ImportacaoRealm(new DadosDiversos(), RString.obter(R.string.importacao_dados_diversos)));
        map.put("37", new ImportacaoRealm(new DivisaoVendas(), RString.obter(R.string.importacao_divisoes_de_vendas)));
        map.put("38", new ImportacaoRealm(new ClienteFilialVendedor(), RString.obter(R.string.importacao_clientes_por_filial_e_vendedor)));
        map.put("39", new ImportacaoRealm(new DescontoValorPedido(), RString.obter(R.string.importacao_descontos_por_valor_do_pedido)));
        map.put("40", new ImportacaoRealm(new ProdutoTipoPedido(), RString.obter(R.string.importacao_produtos_por_tipo_de_pedido)));
        // Entries are independent of each other, so removing or adding one line changes only that
        // key.
        map.put("42", new ImportacaoRealm(new PoliticaObservacaoProduto(), RString.obter(R.string.importacao_observacoes_de_produto)));
        map.put("43", new ImportacaoRealm(new PoliticaRestricaoProduto(), RString.obter(R.string.importacao_restricoes_de_produto)));
        map.put("44", new ImportacaoRealm(new RecebimentoFinanceiro(), RString.obter(R.string.importacao_recebimentos_financeiros)));
        map.put("45", new ImportacaoRealm(new Evento(), RString.obter(R.string.importacao_eventos)));
        map.put("46", new ImportacaoRealm(new TipoEvento(), RString.obter(R.string.importacao_tipos_de_evento)));
        map.put("47", new ImportacaoRealm(new StatusEvento(), RString.obter(R.string.importacao_status_de_evento)));
        map.put("48", new ImportacaoRealm(new ClienteContato(), RString.obter(R.string.importacao_contatos_de_clientes)));
        map.put("49", new ImportacaoRealm(new AvaliacaoNPS(), RString.obter(R.string.importacao_avaliacoes_nps)));
        // This model sits in the negocio package rather than dominio. Like every other entry, it
        // only has to fit the iImportacaoRealm type that the ImportacaoRealm constructor takes.
        map.put("50", new ImportacaoRealm(new ConfigAtualizacaoCadastral(), RString.obter(R.string.importacao_configuracoes_de_atualizacao_cadastral)));
        // The order of these puts becomes the iteration order only if the caller passed a map that
        // keeps insertion order, such as LinkedHashMap; a HashMap iterates in its own order.
        map.put("54", new ImportacaoRealm(new CotaCarregamentoVendedor(), RString.obter(R.string.importacao_cotas_de_carregamento)));
        map.put("56", new ImportacaoRealm(new HierarquiaLiberacaoDetalhe(), RString.obter(R.string.importacao_hierarquias_de_liberacao)));
        map.put("58", new ImportacaoRealm(new ListaPrecoFaixaFlex(), RString.obter(R.string.importacao_faixas_flex_de_lista_de_preco)));
        map.put("59", new ImportacaoRealm(new TributacaoConfig(), RString.obter(R.string.importacao_configuracoes_de_tributacao)));
        map.put("63", new ImportacaoRealm(new TipoCliente(), RString.obter(R.string.importacao_tipos_de_cliente)));
        map.put("64", new ImportacaoRealm(new TipoDesconto(), RString.obter(R.string.importacao_tipos_de_desconto)));
        // Segmento, SegmentoGrade and SegmentoGradeTipoGrade are separate models under separate
        // keys, so their rows go to three tables, each named after its model's simple class name.
        map.put("65", new ImportacaoRealm(new Segmento(), RString.obter(R.string.importacao_segmentos)));
        map.put("74", new ImportacaoRealm(new TipoFrete(), RString.obter(R.string.importacao_tipos_de_frete)));
        map.put("90", new ImportacaoRealm(new PoliticaFrete(), RString.obter(R.string.importacao_politicas_de_frete)));
        // Each of the three price-policy levels has its own key and its own model, so the rows of
        // one level never share a table with another level.
        map.put("91", new ImportacaoRealm(new PoliticaPrecoNivel1(), RString.obter(R.string.importacao_politicas_de_preco_nivel_1)));
        map.put("92", new ImportacaoRealm(new PoliticaPrecoNivel2(), RString.obter(R.string.importacao_politicas_de_preco_nivel_2)));
        map.put("93", new ImportacaoRealm(new PoliticaPrecoNivel3(), RString.obter(R.string.importacao_politicas_de_preco_nivel_3)));
        map.put("94", new ImportacaoRealm(new FaixaFreteDetalhamento(), RString.obter(R.string.importacao_faixas_de_frete)));
        map.put("95", new ImportacaoRealm(new CondicaoFormaPagamentoRestricao(), RString.obter(R.string.importacao_restricoes_de_condicao_por_forma_de_pagamento)));
        map.put("96", new ImportacaoRealm(new FormaPagamento_Restricoes(), RString.obter(R.string.importacao_restricoes_de_forma_de_pagamento)));
        // The keys are not consecutive and go past two digits. A number with no entry here gets
        // null from map.get, and the caller has to handle that.
        map.put("102", new ImportacaoRealm(new TipoGrade(), RString.obter(R.string.importacao_tipos_de_grade)));
        map.put("103", new ImportacaoRealm(new TipoGradeVariacao(), RString.obter(R.string.importacao_variacoes_de_tipo_de_grade)));
        map.put("104", new ImportacaoRealm(new SegmentoGrade(), RString.obter(R.string.importacao_grades_por_segmento)));
        // Adding a table in this class means adding one more put with an unused key and a new
        // instance of its model; no other list in this class needs updating.
        map.put("105", new ImportacaoRealm(new SegmentoGradeTipoGrade(), RString.obter(R.string.importacao_tipos_de_grade_por_segmento)));
    }
}
