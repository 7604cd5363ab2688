/*
 * Holds one shared set of lazily loaded settings and lookups, reached through getInstance. Each
 * getter queries its DAO or utility on first use and keeps the answer in a field, so later calls
 * reuse it without going back to storage. newInstance replaces the shared object and so discards
 * every cached value. Only the selected seller is re-read, when its id no longer matches the
 * stored preference. The price-policy getters build on the selected seller, and the sales-team
 * getters build on the logged-in seller.
 */
package br.com.fennofen.demander.negocio.global;

import br.com.fennofen.demander.dominio.realm.model.ConfigChaveValorCliente;
import br.com.fennofen.demander.dominio.sqlite.DAO.ConfigTipoPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.EquipeDeVendaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.EquipeDeVenda_GerenteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.util.ListUtils;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums.ComportamentoPoliticaDePreco;

import java.util.HashMap;
import java.util.List;

public class ConfigGlobais {

    /**
     * Set by newInstance, which getInstance calls only while this is still null.
     */
    private static ConfigGlobais instance;

    private List<String> listaCodTipoPedidoDescontarSaldoNoEstoqueCalculado;
    private Integer qtdeProdutosParaEstoque;
    private Boolean temPrecosPorCliente;
    private Vendedor vendedorLogado;
    private Boolean vendedorNaoHabilitadoParaEquipeDeVendas;
    private Vendedor vendedorSelecionado;
    /**
     * Keyed by client uniqueId and holding both true and false answers, so each client is queried
     * at most once per instance.
     */
    private HashMap<String, Boolean> clienteJaFezPedido = new HashMap<>();

    // singleton
    public static ConfigGlobais getInstance() {
        if (instance == null) {
            instance = newInstance();
        }
        return instance;
    }

    public static ConfigGlobais newInstance() {
        instance = new ConfigGlobais();
        return instance;
    }

    public String obterCodTiposPedidoDescontarEstoqueSQL() {
        // Uses the same cached list as obterCodTiposPedidoDescontarEstoque, turned by ListUtils
        // into text for use in SQL.
        return ListUtils.converterListStringParaStringSql(obterCodTiposPedidoDescontarEstoque());
    }

    public boolean naoTemNenhumTipoPedidoQueDescontaEstoque() {
        return obterCodTiposPedidoDescontarEstoque().isEmpty();
    }

    public List<String> obterCodTiposPedidoDescontarEstoque() {
        if (listaCodTipoPedidoDescontarSaldoNoEstoqueCalculado == null) {
            listaCodTipoPedidoDescontarSaldoNoEstoqueCalculado = ConfigTipoPedidoDAO.getInstance().obterCodTiposPedidoConsideraNoEstoque();
        }
        return listaCodTipoPedidoDescontarSaldoNoEstoqueCalculado;
    }

    public int obterQtdeProdutosParaEstoque() {
        if (qtdeProdutosParaEstoque == null) {
            qtdeProdutosParaEstoque = ProdutoDAO.getInstance().contarQtdeProdutos();
        }
        return qtdeProdutosParaEstoque;
    }

    public boolean temPrecosPorCliente() {
        if (temPrecosPorCliente == null) {
            temPrecosPorCliente = ProdutoDAO.getInstance().temPrecoDeProdutoPorCliente();
        }
        return temPrecosPorCliente;
    }

    public boolean clienteJaTemPedidos(Cliente cliente) {
        // Testing containsKey rather than the stored value lets a cached false skip the query too.
        if (!clienteJaFezPedido.containsKey(cliente.getUniqueId())) {
            boolean resultado = PedidoDAO.getInstance().FindOneByUniqueIDCliente(cliente) != null;
            clienteJaFezPedido.put(cliente.getUniqueId(), resultado);
        }
        return Boolean.TRUE.equals(clienteJaFezPedido.get(cliente.getUniqueId()));
    }

    public Vendedor obterVendedorLogado() {
        if (this.vendedorLogado == null){
            this.vendedorLogado = Util.getVendedorLogado();
        }
        return this.vendedorLogado;
    }

    public Vendedor obterVendedorSelecionado() {
        if (this.vendedorSelecionado == null){
            this.vendedorSelecionado = Util.getVendedorSelecionado();
        }
        // The cached seller is kept only while its id equals the idVendedorSelecionado preference;
        // once that preference holds another id the seller is loaded again.
        if (this.vendedorSelecionado.getIdVendedor().intValue() != Preferences.getPreferenceAsInt(Preferences.Config.idVendedorSelecionado)){
            this.vendedorSelecionado = Util.getVendedorSelecionado();
        }
        return this.vendedorSelecionado;
    }

    public ComportamentoPoliticaDePreco comportamentoModuloPoliticaDePreco() {

        ComportamentoPoliticaDePreco comportamentoDoVendedor = this.obterVendedorSelecionado().obterComportamentoModuloPoliticaPreco();
        // A seller set to follow the company configuration takes the behavior stored under
        // CONF_COMPORTAMENTO_POLITICA_DE_PRECO instead of its own.
        if (comportamentoDoVendedor.isConformeConigEmpresa()) {
            comportamentoDoVendedor = ComportamentoPoliticaDePreco.parse(ConfigChaveValorCliente.obterIntDaChave(ConfigChaveValorCliente.CONF_COMPORTAMENTO_POLITICA_DE_PRECO));
        }

        return comportamentoDoVendedor;
    }

    public boolean habilitadoRateioDoDescontoManualNasPoliticasDePreco() {
        // A disabled price-policy module turns off manual discount sharing whatever the additional
        // setting says.
        if (comportamentoModuloPoliticaDePreco().estaDesabilitado()) {
            return false;
        }
        return ConfiguracoesAdicionais.getInstance().permiteRateioDescontoManualNasPoliticasPreco();
    }

    public boolean vendedorNaoHabilitadoParaEquipeDeVendas() {

        if (vendedorNaoHabilitadoParaEquipeDeVendas == null) {
            Vendedor vendedor = obterVendedorLogado();
            // With no logged-in seller the answer is false and nothing is cached, so the next call
            // tries again.
            if (vendedor == null) {
                return false;
            }

            boolean vendedorGerenciaAlgumaEquipe = EquipeDeVenda_GerenteDAO.getInstance().GerenciaAlgumaEquipe(vendedor.getCodigo());
            boolean empresaTrabalhaComEquipeDeVendas = EquipeDeVendaDAO.getInstance().empresaTrabalhaComEquipeDeVenda();

            // Non-managers are never enabled for sales teams. A manager is disabled only when the
            // company uses sales teams and manages none, so a manager at a company without teams
            // counts as enabled.
            if (vendedor.isGerente() == false){
                vendedorNaoHabilitadoParaEquipeDeVendas = true;
            } else {
                vendedorNaoHabilitadoParaEquipeDeVendas = empresaTrabalhaComEquipeDeVendas && vendedorGerenciaAlgumaEquipe == false;
            }
        }

        return vendedorNaoHabilitadoParaEquipeDeVendas;
    }

    public boolean vendedorHabilitadoParaEquipeDeVendas() {
        return !vendedorNaoHabilitadoParaEquipeDeVendas();
    }

}
