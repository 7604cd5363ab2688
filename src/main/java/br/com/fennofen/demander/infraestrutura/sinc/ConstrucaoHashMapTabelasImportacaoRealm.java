package br.com.fennofen.demander.infraestrutura.sinc;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.CamposAuxiliares;
import br.com.fennofen.demander.dominio.realm.model.ClienteFilialVendedor;
import br.com.fennofen.demander.dominio.realm.model.ConfigChaveValorCliente;
import br.com.fennofen.demander.dominio.realm.model.DadosDiversos;
import br.com.fennofen.demander.dominio.realm.model.DescontoValorPedido;
import br.com.fennofen.demander.dominio.realm.model.DivisaoVendas;
import br.com.fennofen.demander.dominio.realm.model.EnderecoEntrega;
import br.com.fennofen.demander.dominio.realm.model.EstoqueFilial;
import br.com.fennofen.demander.dominio.realm.model.PoliticaFrete;
import br.com.fennofen.demander.dominio.realm.model.PoliticaObservacaoProduto;
import br.com.fennofen.demander.dominio.realm.model.PoliticaPrecoNivel1;
import br.com.fennofen.demander.dominio.realm.model.PoliticaPrecoNivel2;
import br.com.fennofen.demander.dominio.realm.model.PoliticaPrecoNivel3;
import br.com.fennofen.demander.dominio.realm.model.PoliticaRestricaoProduto;
import br.com.fennofen.demander.dominio.realm.model.ProdutoTipoPedido;
import br.com.fennofen.demander.dominio.realm.model.RecebimentoFinanceiro;
import br.com.fennofen.demander.dominio.realm.model.TituloFinanceiro;
import br.com.fennofen.demander.infraestrutura.realm.ImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.RString;

import java.util.Map;

/**
 * Fills a caller-supplied map, linking each sync-file key to the Realm model that imports its rows
 * and a display label: the Realm twin of ConstrucaoHashMapTabelasImportacaoSqlite. Keys are plain
 * strings, chosen so that none is also a SQLite key. Call setIdent, then executar.
 */
public class ConstrucaoHashMapTabelasImportacaoRealm {

    private Map<String, ImportacaoRealm> map;

    /**
     * The map belongs to the caller and is changed in place; executar replaces all of its
     * contents.
     */
    public ConstrucaoHashMapTabelasImportacaoRealm setIdent(Map<String, ImportacaoRealm> map) {
        this.map = map;
        return this;
    }

    public void executar() {
        map.clear();
        map.put("19", new ImportacaoRealm(new EnderecoEntrega(), RString.obter(R.string.importacao_enderecos_de_entrega)));
        map.put("24", new ImportacaoRealm(new EstoqueFilial(), RString.obter(R.string.importacao_estoque_por_filial)));
        map.put("28", new ImportacaoRealm(new TituloFinanceiro(), RString.obter(R.string.importacao_titulos_financeiros)));
        map.put("33", new ImportacaoRealm(new CamposAuxiliares(), RString.obter(R.string.importacao_campos_auxiliares)));
        map.put("34", new ImportacaoRealm(new ConfigChaveValorCliente(), RString.obter(R.string.importacao_configuracoes_da_empresa)));
        map.put("35", new ImportacaoRealm(new DadosDiversos(), RString.obter(R.string.importacao_dados_diversos)));
        map.put("37", new ImportacaoRealm(new DivisaoVendas(), RString.obter(R.string.importacao_divisoes_de_vendas)));
        map.put("38", new ImportacaoRealm(new ClienteFilialVendedor(), RString.obter(R.string.importacao_clientes_por_filial_e_vendedor)));
        map.put("39", new ImportacaoRealm(new DescontoValorPedido(), RString.obter(R.string.importacao_descontos_por_valor_do_pedido)));
        map.put("40", new ImportacaoRealm(new ProdutoTipoPedido(), RString.obter(R.string.importacao_produtos_por_tipo_de_pedido)));
        map.put("42", new ImportacaoRealm(new PoliticaObservacaoProduto(), RString.obter(R.string.importacao_observacoes_de_produto)));
        map.put("43", new ImportacaoRealm(new PoliticaRestricaoProduto(), RString.obter(R.string.importacao_restricoes_de_produto)));
        map.put("44", new ImportacaoRealm(new RecebimentoFinanceiro(), RString.obter(R.string.importacao_recebimentos_financeiros)));
        map.put("90", new ImportacaoRealm(new PoliticaFrete(), RString.obter(R.string.importacao_politicas_de_frete)));
        map.put("91", new ImportacaoRealm(new PoliticaPrecoNivel1(), RString.obter(R.string.importacao_politicas_de_preco_nivel_1)));
        map.put("92", new ImportacaoRealm(new PoliticaPrecoNivel2(), RString.obter(R.string.importacao_politicas_de_preco_nivel_2)));
        map.put("93", new ImportacaoRealm(new PoliticaPrecoNivel3(), RString.obter(R.string.importacao_politicas_de_preco_nivel_3)));
    }
}
