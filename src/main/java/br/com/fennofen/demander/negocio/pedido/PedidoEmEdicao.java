/*
 * Holds the state of the sales order being edited as one shared instance, used by the order
 * screens and by business code alike. Items live in memory and in a temporary SQLite table through
 * ItemPedidoTempDAO. Each add or remove builds a new list and passes it to setItensDoPedido, which
 * sorts it, wipes the table and saves it again; the freight policy is then refreshed. Totals,
 * discount percentages, pricing-policy scenarios and required-field checks all come from the
 * current items plus the chosen branch, price list, payment terms, freight type and order type.
 * Fresh state comes only from criarNovaInstancia; until then getInstance keeps returning the same
 * object.
 */
package br.com.fennofen.demander.negocio.pedido;

import android.widget.ImageView;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.activities.actPedidoAbaItens;
import br.com.fennofen.demander.aplicacao.activities.actPedidoAbaResumo;
import br.com.fennofen.demander.aplicacao.activities.actPedidoCad;
import br.com.fennofen.demander.dominio.realm.model.PoliticaFrete;
import br.com.fennofen.demander.dominio.realm.model.Segmento;
import br.com.fennofen.demander.dominio.realm.model.TipoDesconto;
import br.com.fennofen.demander.dominio.realm.model.TipoFrete;
import br.com.fennofen.demander.dominio.sqlite.DAO.ConfigTipoPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.FilialUnidadeDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoTempDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ListaPrecoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.CondicaoPagamento;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.DadosResumoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.FilialUnidade;
import br.com.fennofen.demander.dominio.sqlite.model.FormaPagamento;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedidoGrade;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPreco;
import br.com.fennofen.demander.dominio.sqlite.model.ObrigatoriedadeCampo;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.PosicaoGeografica;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.AbaCamposAdicionaisBuilder;
import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.infraestrutura.util.Enum.TipoFiltroSegmentoEnum;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.estoque.enums.ComportamentoEstoque;
import br.com.fennofen.demander.negocio.global.ConfigGlobais;
import br.com.fennofen.demander.negocio.logs.pedido.LogFuncionalidadePedidoController;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoLimiteDeCredito;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.UcAplicarPoliticasMenorLinha;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.UcComparaPoliticaNivel3;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.controller.CenarioPoliticaDePreco;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums.CenarioTipoPoliticaDePreco;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.BigDecimalUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PedidoEmEdicao {

    /**
     * The one shared instance. It stays null until getInstance or criarNovaInstancia first runs,
     * and criarNovaInstancia replaces it outright.
     */
    private static PedidoEmEdicao pedidoEmEdicao = null;

    /**
     * Screen references registered through setters. atualizarPoliticasFrete calls back into
     * actPedidoCad only when it has been set, so the freight logic also runs when no screen is
     * attached.
     */
    private actPedidoCad actPedidoCad;
    private actPedidoAbaResumo actPedidoAbaResumo;
    private actPedidoAbaItens actPedidoAbaItens;
    private AbaCamposAdicionaisBuilder abaCamposAdicionaisBuilder;

    /**
     * The code is what getFilialUnidade uses to load the entity through the DAO when no object is
     * cached. setFilialUnidade copies the entity's code here only when the entity is non-null.
     */
    private String codFilialUnidade;
    private FilialUnidade filialUnidade;

    /**
     * Plays the same role as the branch pair: getListaPreco loads the entity from this code when
     * none is cached, and setListaPreco copies the code only for a non-null list.
     */
    private String codListaPreco;
    private ListaPreco listaPreco;
    private boolean edicaoBloqueada;
    private boolean isEdicao;
    private String uniqueIdPedido;

    private Integer numPedido;
    private ConfigTipoPedido configTipoPedido;
    private String codSegmento;
    private String numPedidoOrigem;

    private CondicaoPagamento condicaoPagamento;

    /**
     * This payment-condition percentage and the payment-form one feed
     * getPercentualJurosDescCondFormaPag. That method either keeps them as two steps or adds them
     * into one, depending on configuration.
     */
    private double percDescontoCondicaoPagamento;

    private FormaPagamento formaPagamento;

    /**
     * Starts true. The constructor and setTipoFrete overwrite it from the global "do not suggest
     * freight" setting and, when present, from the freight type's own flag.
     */
    private boolean isSugerirFrete = true;
    /**
     * Filled in the constructor from ListaPrecoDAO: true when exactly one price list is active.
     */
    private boolean isQtdeListasPrecoAtivasUm = true;

    private TipoFrete tipoFrete;
    private TipoDesconto tipoDesconto;
    private double percDescontoFormaPagamento;
    private double valorFrete;
    private double valorDespesasAcessorias;

    private ValidacaoLimiteDeCredito validacaoLimiteDeCredito;

    private PoliticaFrete politicaFrete;
    private PosicaoGeografica posicaoGeografica;

    private String motivoBloqueio;

    private String tipodescontoPedido;

    /**
     * Order-level discount. calcularPercValorDescontoTotalPedido fills the percentage and the
     * value from the item totals.
     */
    private double percentualDescontoPedido;
    private double valorDescontoPedido;
    /**
     * Absolute discount shown apart from the items. setValorDescontoDestacado also copies it into
     * pedidoOriginal when that order is present.
     */
    private double valorDescontoDestacado;

    private String codDivisaoVendas;

    private Cliente clienteAntigo;
    private Cliente clienteDoPedido;
    /**
     * Loaded once by getTiposPedidoDisponiveis and then reused until the setter replaces it.
     */
    private List<ConfigTipoPedido> tiposPedidoDisponiveis;
    private boolean isExibirTiposDePedido = true;
    private boolean isImpedidoExibicaoTiposDePedido = false;
    private boolean isTipoFreteVisivel = false;
    private boolean isTipoDescontoVisivel = false;
    private boolean isClienteComRestricao = false;
    private boolean isAdicionarProdutosNaoEsquecer = true;
    private boolean isExibirBannerPromocial = true;

    private String jsonCamposAuxiliares;

    // Políticas de desconto/acréscimo do pedido em JSON
    private String jsonDescontosAcrescimos;

    // Variaveis de lista de itens
    private List<ItemPedido> itensDoPedido;
    /**
     * Snapshots of items and grid items taken before an alteration. Their getters swap null for a
     * new empty list, so callers never receive null.
     */
    private List<ItemPedido> itensDoPedidoAntesAlteracao;
    private List<ItemPedidoGrade> itensGradeAntesAlteracao;

    /**
     * Read count per barcode string. It only grows through registrarLeituraCodigoBarras;
     * limparVariaveis leaves it alone, and only a new instance starts it empty.
     */
    private final Map<String, Integer> qtdeLeiturasCodigoBarrasPorProduto = new HashMap<>();

    /**
     * Flags telling the items and summary tabs to refresh. They are only stored and read here.
     */
    private boolean precisaAtualizarItens;
    private boolean precisaAtualizarResumo;

    private boolean salvouContagemEstoquePeloPedido = false;

    /**
     * A non-null value marks the order as being duplicated, which is what isPedidoEmDuplicacao
     * checks.
     */
    private Pedido pedidoDuplicado;
    /**
     * The persisted order model. salvarDadosTempNoPedido, calcularPercValorDescontoTotalPedido and
     * isCampoPedidoPrincipalObrigatorioENaoPreechido dereference it without a null check, so it
     * must be set before they are called.
     */
    private Pedido pedidoOriginal;

    private double percDescontoSobreDesconto;

    /**
     * Flag for rebuilding the temporary product-code tables. Nothing here acts on it; it is only
     * stored and read back.
     */
    private boolean recriarTabelasTemp = false;

    public void setRecriarTabelasCodProdutosTemp(boolean recriarTabelasTemp) {
        this.recriarTabelasTemp = recriarTabelasTemp;
    }

    public boolean precisaRecriarTabelasCodProdutosTemp() {
        return recriarTabelasTemp;
    }

    /**
     * Creates the instance on first use. The assignment happens inside criarNovaInstancia, so
     * later calls return that same object.
     */
    public static PedidoEmEdicao getInstance() {
        return pedidoEmEdicao == null ? pedidoEmEdicao = criarNovaInstancia() : pedidoEmEdicao;
    }

    /**
     * Discards the previous state. The temp item table is not touched here, so the new instance,
     * whose item list starts null, reloads any rows that table still holds on its first
     * getItensDoPedido.
     */
    public static PedidoEmEdicao criarNovaInstancia() {
        return pedidoEmEdicao = new PedidoEmEdicao();
    }

    /**
     * Private, so instances come only from criarNovaInstancia. It reads the freight-suggestion
     * setting and the active price-list count at construction time, and starts with an empty
     * geographic position.
     */
    private PedidoEmEdicao() {
        setSugerirFrete(!ConfiguracoesAdicionais.isSugestaoFreteNaoSugerir());
        setQtdeListasPrecoAtivasUm(ListaPrecoDAO.getInstance().isQtdeListasPrecoAtivasEquals(1));
        setPosicaoGeografica(new PosicaoGeografica());
    }

    /**
     * Copies the in-memory policy JSON into pedidoOriginal so it is kept when the order is saved.
     * pedidoOriginal must be non-null.
     */
    public void salvarDadosTempNoPedido() {
        this.getPedidoOriginal().setJsonDescontosAcrescimos(this.getJsonDescontosAcrescimos());
    }

    /**
     * This overload links the credit-limit validator to a text view and a traffic-light image. The
     * overload without arguments creates one with no widgets attached.
     */
    public void inicializarLimiteDeCredito(TextView tvLimiteDeCredito, ImageView imgTrafficLights) {
        this.validacaoLimiteDeCredito = new ValidacaoLimiteDeCredito()
                .setImageView(imgTrafficLights)
                .setTextView(tvLimiteDeCredito);
    }

    public void inicializarLimiteDeCredito() {
        this.validacaoLimiteDeCredito = new ValidacaoLimiteDeCredito();
    }

    public ValidacaoLimiteDeCredito getValidacaoLimiteDeCredito() {
        return validacaoLimiteDeCredito;
    }

    public void setValidacaoLimiteDeCredito(ValidacaoLimiteDeCredito validacaoLimiteDeCredito) {
        this.validacaoLimiteDeCredito = validacaoLimiteDeCredito;
    }

    public String getCodDivisaoVendas() {
        return codDivisaoVendas;
    }

    public void setCodDivisaoVendas(String codDivisaoVendas) {
        this.codDivisaoVendas = codDivisaoVendas;
    }

    /**
     * Turns the separate discount into a percentage using Calculo.obterPercentualByValor, with the
     * discounted product total as the base. A value of zero or less returns 0 without calling it.
     */
    public double getPercDescontoDestacado() {
        if (valorDescontoDestacado > 0) {
            return Calculo.obterPercentualByValor(getValorProdutosComDesconto(), valorDescontoDestacado);
        }

        return 0;
    }

    /**
     * False when no order type is chosen, so a missing type counts as "not an order".
     */
    public boolean consideraPedido() {
        return configTipoPedido != null && configTipoPedido.isConsideraPedido();
    }

    public boolean naoConsideraPedido() {
        return !consideraPedido();
    }

    /**
     * Stock balance is validated only when an order type is chosen and that type asks for it.
     */
    public boolean validarSaldoEstoque() {
        return configTipoPedido != null && configTipoPedido.isValidarSaldoEstoque();
    }

    public TipoDesconto getTipoDesconto() {
        return tipoDesconto;
    }

    public void setTipoDesconto(TipoDesconto tipoDesconto) {
        this.tipoDesconto = tipoDesconto;
    }

    /**
     * Returns 0 either when there is no discount type or when the type has no variable-cost
     * percentage. The getters for order type and freight type below follow the same rule.
     */
    public double getPercCustoVariavelDoTipoDesconto() {
        if (getTipoDesconto() == null) {
            return 0;
        }
        return getTipoDesconto().getPercCustoVariavel() == null ? 0 : getTipoDesconto().getPercCustoVariavel();
    }

    public double getPercCustoVariavelDoTipoPedido() {
        if (getConfigTipoPedido() == null) {
            return 0;
        }
        return getConfigTipoPedido().getPercCustoVariavel() == null ? 0 : getConfigTipoPedido().getPercCustoVariavel();
    }

    public TipoFrete getTipoFrete() {
        return tipoFrete;
    }

    /**
     * Recomputes the freight-suggestion flag every time. With the global "do not suggest" setting
     * on, the flag is false whatever the type says. Otherwise it follows the freight type's flag,
     * or is true when the type is null.
     */
    public void setTipoFrete(TipoFrete tipoFrete) {
        this.tipoFrete = tipoFrete;

        if (tipoFrete != null) {
            setSugerirFrete(!ConfiguracoesAdicionais.isSugestaoFreteNaoSugerir() && tipoFrete.getSugerirFrete());
        } else {
            setSugerirFrete(!ConfiguracoesAdicionais.isSugestaoFreteNaoSugerir());
        }
    }

    public double getPercCustoVariavelDoTipoFrete() {
        if (getTipoFrete() == null) {
            return 0;
        }
        return getTipoFrete().getPercCustoVariavel() == null ? 0 : getTipoFrete().getPercCustoVariavel();
    }

    public PoliticaFrete getPoliticaFrete() {
        return politicaFrete;
    }

    public void setPoliticaFrete(PoliticaFrete politicaFrete) {
        this.politicaFrete = politicaFrete;
    }

    /**
     * Without a policy it returns false. A missing minimum counts as 0, so even an order with no
     * items qualifies, because 0 >= 0.
     */
    public boolean isCenarioValidoParaAplicarPoliticaFrete() {
        if (politicaFrete == null) {
            return false;
        }

        double valorMinPedido = politicaFrete.getValorMinimoPedido() != null ? politicaFrete.getValorMinimoPedido() : 0;

        return getValorProdutosComDesconto() >= valorMinPedido;
    }

    /**
     * Both branches notify the header screen after changing the policy. A null freight type clears
     * the policy. Otherwise the policy is looked up by branch code, client region (possibly null)
     * and freight type code as a string. Each add or remove of an item ends here.
     */
    public void atualizarPoliticasFrete() {
        if (getTipoFrete() == null) {
            setPoliticaFrete(null);

            if (actPedidoCad != null) {
                actPedidoCad.ajustarCenarioParaPoliticaFrete();
            }
        } else {
            setPoliticaFrete(PoliticaFrete.obterPoliticaFrete(getCodFilialUnidade(),
                    obterCodRegiaoDoCliente(),
                    String.valueOf(getTipoFrete().getCodigo())));

            if (actPedidoCad != null) {
                actPedidoCad.ajustarCenarioParaPoliticaFrete();
            }
        }
    }

    /**
     * Returns null when there is no client or its region is empty. A NumberFormatException from
     * the lookup is swallowed and also yields null.
     */
    private String obterCodRegiaoDoCliente() {
        String codRegiao = null;
        try {
            Cliente cliente = getCliente();
            if (cliente != null && !Util.isEmpty(cliente.getCodRegiao())) {
                codRegiao = cliente.getCodRegiao();
            }
        } catch (NumberFormatException ignored) {
        }

        return codRegiao;
    }

    /**
     * Returns 0 when no client is selected.
     */
    public double getPercAcordoComercialDoCliente() {
        if (getCliente() == null) {
            return 0;
        }
        return getCliente().getPercAcordoComercial();
    }

    public double getValorDescontoDestacado() {
        return valorDescontoDestacado;
    }

    /**
     * Writes the value into pedidoOriginal first, when present, so the saved order and this state
     * stay in step.
     */
    public void setValorDescontoDestacado(double valorDescontoDestacado) {
        if (pedidoOriginal != null) {
            pedidoOriginal.setDescontoDestacado(valorDescontoDestacado);
        }
        this.valorDescontoDestacado = valorDescontoDestacado;
    }

    public String getMotivoBloqueio() {
        return motivoBloqueio;
    }

    public void setMotivoBloqueio(String motivoBloqueio) {
        this.motivoBloqueio = motivoBloqueio;
    }

    /**
     * Gives back the exception's message only when an order type exists, its release hierarchy is
     * not THL_NENHUMA, and the logged-in seller has a hierarchy configured. In every other case
     * the given exception is rethrown, so the caller gets the text instead of the failure only
     * where a release path exists.
     */
    public String obterMensagemBloqueioDescontoOrThrows(Exception ve) throws Exception {
        if (getConfigTipoPedido() == null) {
            throw ve;
        }

        // 0: sem hierarquia de liberação
        if (getConfigTipoPedido().getTipoHierarquiaLiberacao() == ConfigTipoPedido.THL_NENHUMA) {
            throw ve;
        }

        if (!Util.getVendedorLogado().temHierarquiaDeLiberacaoConfigurada()) {
            throw ve;
        }

        return ve.getMessage();
    }

    public FormaPagamento getFormaPagamento() {
        return formaPagamento;
    }

    public void setFormaPagamento(FormaPagamento formaPagamento) {
        this.formaPagamento = formaPagamento;
    }

    public CondicaoPagamento getCondicaoPagamento() {
        return condicaoPagamento;
    }

    public String getCodCondicaoPagamento() {
        return condicaoPagamento == null ? null : condicaoPagamento.getCodigo();
    }

    public String getCodFormaPagamento() {
        return formaPagamento == null ? null : formaPagamento.getCodigo();
    }

    public void setCondicaoPagamento(CondicaoPagamento condicaoPagamento) {
        this.condicaoPagamento = condicaoPagamento;
    }

    public String getTipodescontoPedido() {
        return tipodescontoPedido;
    }

    public void setTipodescontoPedido(String tipodescontoPedido) {
        this.tipodescontoPedido = tipodescontoPedido;
    }

    public double getValorDescontoPedido() {
        return valorDescontoPedido;
    }

    public void setValorDescontoPedido(double valorDescontoPedido) {
        this.valorDescontoPedido = valorDescontoPedido;
    }

    public double getPercentualDescontoPedido() {
        return percentualDescontoPedido;
    }

    public void setPercentualDescontoPedido(double percentualDescontoPedido) {
        this.percentualDescontoPedido = percentualDescontoPedido;
    }

    /**
     * Keeps the first item of each main-product group, in input order. Items with no main product
     * code are always kept. For example, A (main P), B (main P), C (none) gives A, C. Each item is
     * compared against the ones already kept.
     */
    public List<ItemPedido> obterItensDoPedidoGradeUnicos(List<ItemPedido> itens) {
        List<ItemPedido> unicos = new ArrayList<>();

        proximoItem:
        for (ItemPedido atual : itens) {
            if (Util.isEmpty(atual.getProduto().getCodProdutoPrincipal())) {
                unicos.add(atual);
                continue;
            }

            for (ItemPedido jaAdicionado : unicos) {
                if (atual.getProduto().getCodProdutoPrincipal().equals(jaAdicionado.getProduto().getCodProdutoPrincipal())) {
                    continue proximoItem;
                }
            }

            unicos.add(atual);
        }

        return unicos;
    }

    /**
     * Adds up every item's discounted total. The first call loads the items from the temp table.
     */
    public double getValorProdutosComDesconto() {
        double valorProdutos = 0;
        for (ItemPedido itemPedido : getItensDoPedido()) {
            valorProdutos += itemPedido.getValorTotalProdutosComDesconto();
        }

        return valorProdutos;
    }

    /**
     * Leaves out every item whose product code matches the given item's, the stored copy of that
     * item included. For example, items X=100, Y=50 and a current item with X's code give 50.
     */
    public double getValorProdutosComDescontoSemEsteItemPedido(ItemPedido itemPedidoAtual) {
        double valorProdutos = 0;
        for (ItemPedido itemPedido : getItensDoPedido()) {
            if (!itemPedido.getCodProduto().equals(itemPedidoAtual.getCodProduto())) {
                valorProdutos += itemPedido.getValorTotalProdutosComDesconto();
            }
        }

        return valorProdutos;
    }

    /**
     * Adds the undiscounted values of the other items, then the given item's own value. The item's
     * edited version therefore replaces its stored one. For example, stored X=100, Y=50 and an
     * edited X worth 120 give 170.
     */
    public double getValorProdutosSemDescontoComEsteItemPedido(ItemPedido itemPedidoAtual) {
        double valorProdutos = 0;
        for (ItemPedido itemPedido : getItensDoPedido()) {
            if (!itemPedido.getCodProduto().equals(itemPedidoAtual.getCodProduto())) {
                valorProdutos += itemPedido.calcularValorProdutosSemDesconto();
            }
        }

        valorProdutos += itemPedidoAtual.calcularValorProdutosSemDesconto();

        return valorProdutos;
    }

    public double getValorProdutosSemDesconto() {
        double valorProdutos = 0;
        for (ItemPedido itemPedido : getItensDoPedido()) {
            valorProdutos += itemPedido.calcularValorProdutosSemDesconto();
        }
        return valorProdutos;
    }

    public boolean temItensAdicionado() {
        return !getItensDoPedido().isEmpty();
    }

    /**
     * Keeps the given list itself and sorts it in place by ItemPedido's natural order, without
     * copying it. Each item's SQLite id is cleared before the table is emptied and rewritten, so
     * no item points at a row excluirTodos has just deleted.
     */
    public void setItensDoPedido(List<ItemPedido> itensDoPedido) {
        this.itensDoPedido = itensDoPedido;
        if (itensDoPedido != null) {
            for (ItemPedido itemPedido : itensDoPedido) {
                itemPedido.setSQLLiteId(null);
            }
        }

        if (this.itensDoPedido != null) {
            Collections.sort(this.itensDoPedido);
        }

        ItemPedidoTempDAO.getInstance().excluirTodos();
        ItemPedidoTempDAO.getInstance().salvar(this.itensDoPedido);
    }

    /**
     * Loads the items from the temp table only when the in-memory list is null. The result is
     * cached until setItensDoPedido replaces it.
     */
    public List<ItemPedido> getItensDoPedido() {
        if (itensDoPedido == null) {
            itensDoPedido = ItemPedidoTempDAO.getInstance().ListarTodos();
        }

        return itensDoPedido;
    }

    /**
     * Puts the edited item first and skips stored items with its product code, so totals built
     * from this list use the edited values. A null argument returns the live list, not a copy.
     */
    public List<ItemPedido> getItensDoPedidoExceto(ItemPedido itempedidoEdicao) {
        if (itempedidoEdicao == null) {
            return getItensDoPedido();
        }

        List<ItemPedido> novaLista = new ArrayList<>();
        novaLista.add(itempedidoEdicao);

        for (ItemPedido item : getItensDoPedido()) {
            if (item.getCodProduto().equals(itempedidoEdicao.getCodProduto())) {
                continue;
            }

            novaLista.add(item);
        }

        return novaLista;
    }

    /**
     * Replaces every item that has the same product code and appends the item when none matches.
     * Saving resorts the list, so the position chosen here does not last. The freight policy is
     * then refreshed, because the product total may have crossed its minimum.
     */
    public void adicionarItemPedido(ItemPedido itemPedido) {
        List<ItemPedido> itens = getItensDoPedido();
        List<ItemPedido> novos = new ArrayList<>();
        boolean itemLocalizado = false;

        for (ItemPedido itemAtual : itens) {
            if (!itemAtual.getCodProduto().equals(itemPedido.getCodProduto())) {
                novos.add(itemAtual);
                continue;
            }

            itemLocalizado = true;
            novos.add(itemPedido);
        }

        if (!itemLocalizado) {
            novos.add(itemPedido);
        }

        setItensDoPedido(novos);
        atualizarPoliticasFrete();
    }

    /**
     * Reads from the shared instance rather than from this. Any failure, such as a missing order
     * type or client, gives an empty string instead of an exception.
     */
    public String prepararJsonImportacaoIA() {
        try {
            PedidoEmEdicao pedidoEmEdicao = PedidoEmEdicao.getInstance();
            JSONObject jsonCamposAdicionaisPedido = new JSONObject();

            jsonCamposAdicionaisPedido.put("codFilial", pedidoEmEdicao.getCodFilialUnidade());
            jsonCamposAdicionaisPedido.put("codListaPreco", pedidoEmEdicao.getCodListaPreco());
            jsonCamposAdicionaisPedido.put("codSegmento", pedidoEmEdicao.getCodSegmento());
            jsonCamposAdicionaisPedido.put("codTipoDesconto", pedidoEmEdicao.getTipodescontoPedido());
            jsonCamposAdicionaisPedido.put("codTipoPedido", String.valueOf(pedidoEmEdicao.getConfigTipoPedido().getCodTipoPedido()));
            jsonCamposAdicionaisPedido.put("uniqueIdCliente", pedidoEmEdicao.getCliente().getUniqueId());
            jsonCamposAdicionaisPedido.put("existemItensNoPedido", !pedidoEmEdicao.getItensDoPedido().isEmpty());
            jsonCamposAdicionaisPedido.put("uniqueIdPedido", pedidoEmEdicao.getUniqueIdPedido());

            return jsonCamposAdicionaisPedido.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A field marked unused never requires a purchase order, and one marked mandatory always does.
     * Otherwise both the order type and the client must require it, and a missing type or client
     * means it is not required.
     */
    public boolean getExigeOrdemDeCompra() {
        int obrigatoriedadeCampo = ObrigatoriedadeCampo.getObrigatoriedade(actPedidoCad.class.getSimpleName(), "edtOrdemCompra");

        if (obrigatoriedadeCampo == ObrigatoriedadeCampo.NAO_UTILIZADO)
            return false;

        if (obrigatoriedadeCampo == ObrigatoriedadeCampo.OBRIGATORIO)
            return true;

        if (getConfigTipoPedido() == null)
            return false;

        if (getCliente() == null)
            return false;

        return getConfigTipoPedido().getExigeOrdemDeCompra() && getCliente().getExigeOrdemDeCompra();
    }


    /**
     * Removes items one at a time. Each removal rewrites the temp table and refreshes the freight
     * policy.
     */
    public void excluirItensDoPedido(List<ItemPedido> itensDoPedido) throws Exception {
        for (ItemPedido itemPedido : itensDoPedido) {
            excluirItemPedidoSQLIte(itemPedido);
        }
    }

    /**
     * Keeps only items whose product code differs, so every line with that code is removed. The
     * list is saved and the freight policy refreshed, as in adicionarItemPedido.
     */
    public void excluirItemPedidoSQLIte(ItemPedido itemPedido) throws Exception {
        List<ItemPedido> itens = getItensDoPedido();
        List<ItemPedido> novos = new ArrayList<>();

        for (ItemPedido itemAtual : itens) {
            if (!itemAtual.getCodProduto().equals(itemPedido.getCodProduto())) {
                novos.add(itemAtual);
            }
        }

        setItensDoPedido(novos);
        atualizarPoliticasFrete();
    }

    /**
     * Same as the method above, but matches a bare product code.
     */
    public void excluirItemPedidoByCodProduto(String codProduto) throws Exception {
        List<ItemPedido> itens = getItensDoPedido();
        List<ItemPedido> novos = new ArrayList<>();

        for (ItemPedido itemAtual : itens) {
            if (!itemAtual.getCodProduto().equals(codProduto)) {
                novos.add(itemAtual);
            }
        }

        setItensDoPedido(novos);
        atualizarPoliticasFrete();
    }

    /**
     * Increments the count for this barcode and returns it: the first read gives 1, the second 2.
     * An empty barcode returns 0 and is not recorded.
     */
    public int registrarLeituraCodigoBarras(String codigoBarras) {
        if (Util.isEmpty(codigoBarras)) {
            return 0;
        }

        int qtdeLeitura = obterQtdeLeiturasCodigoBarras(codigoBarras) + 1;

        qtdeLeiturasCodigoBarrasPorProduto.put(codigoBarras, qtdeLeitura);

        return qtdeLeitura;
    }

    /**
     * Returns 0 for an empty barcode or one never read.
     */
    public int obterQtdeLeiturasCodigoBarras(String codigoBarras) {
        if (Util.isEmpty(codigoBarras)) {
            return 0;
        }

        Integer qtdeLeitura = qtdeLeiturasCodigoBarrasPorProduto.get(codigoBarras);
        return qtdeLeitura == null ? 0 : qtdeLeitura;
    }

    public List<ItemPedido> getItensDoPedidoAntesAlteracao() {
        if (itensDoPedidoAntesAlteracao == null) {
            itensDoPedidoAntesAlteracao = new ArrayList<>();
        }

        return itensDoPedidoAntesAlteracao;
    }

    public void setItensDoPedidoAntesAlteracao(List<ItemPedido> itensDoPedidoAntesAlteracao) {
        this.itensDoPedidoAntesAlteracao = itensDoPedidoAntesAlteracao;
    }

    public void setItensGradeAntesAlteracao(List<ItemPedidoGrade> itensGradeAntesAlteracao) {
        this.itensGradeAntesAlteracao = itensGradeAntesAlteracao;
    }

    public List<ItemPedidoGrade> getItensGradeAntesAlteracao() {
        if (itensGradeAntesAlteracao == null) {
            itensGradeAntesAlteracao = new ArrayList<>();
        }

        return itensGradeAntesAlteracao;
    }

    public boolean isPrecisaAtualizarResumo() {
        return precisaAtualizarResumo;
    }

    public void setPrecisaAtualizarResumo(boolean precisaAtualizarResumo) {
        this.precisaAtualizarResumo = precisaAtualizarResumo;
    }

    public boolean isPrecisaAtualizarItens() {
        return precisaAtualizarItens;
    }

    public void setPrecisaAtualizarItens(boolean precisaAtualizarItens) {
        this.precisaAtualizarItens = precisaAtualizarItens;
    }

    public PosicaoGeografica getPosicaoGeografica() {
        return posicaoGeografica;
    }

    public void setPosicaoGeografica(PosicaoGeografica posicaoGeografica) {
        this.posicaoGeografica = posicaoGeografica;
    }

    public boolean isEdicao() {
        return isEdicao;
    }

    public void setEdicao(boolean edicao) {
        isEdicao = edicao;
    }

    public boolean isSugerirFrete() {
        return isSugerirFrete;
    }

    public void setSugerirFrete(boolean isSugerirFrete) {
        this.isSugerirFrete = isSugerirFrete;
    }

    public boolean isQtdeListasPrecoAtivasUm() {
        return isQtdeListasPrecoAtivasUm;
    }

    public void setQtdeListasPrecoAtivasUm(boolean isQtdeListasPrecoAtivasUm) {
        this.isQtdeListasPrecoAtivasUm = isQtdeListasPrecoAtivasUm;
    }

    public String getCodFilialUnidade() {
        return codFilialUnidade;
    }

    public void setCodFilialUnidade(String codFilialUnidade) {
        this.codFilialUnidade = codFilialUnidade;
    }

    /**
     * A null branch clears the cached entity but leaves the previous code in place.
     */
    public void setFilialUnidade(FilialUnidade filialUnidade) {
        this.filialUnidade = filialUnidade;

        if (filialUnidade != null) {
            setCodFilialUnidade(filialUnidade.getCodigo());
        }
    }

    /**
     * Loads the branch from the stored code on demand. If the lookup returns null, it is retried
     * on the next call.
     */
    public FilialUnidade getFilialUnidade() {
        if (filialUnidade == null) {
            return filialUnidade = FilialUnidadeDAO.getInstance().FindOneByCodigo(codFilialUnidade);
        }

        return filialUnidade;
    }

    public double getPercDescontoCondicaoPagamento() {
        return percDescontoCondicaoPagamento;
    }

    public void setPercDescontoCondicaoPagamento(double percDescontoCondicaoPagamento) {
        this.percDescontoCondicaoPagamento = percDescontoCondicaoPagamento;
    }

    public double getPercDescontoFormaPagamento() {
        return percDescontoFormaPagamento;
    }

    public void setPercDescontoFormaPagamento(double percDescontoFormaPagamento) {
        this.percDescontoFormaPagamento = percDescontoFormaPagamento;
    }

    public double getValorFrete() {
        return valorFrete;
    }

    public void setValorFrete(double valorFrete) {
        this.valorFrete = valorFrete;
    }

    public double getValorDespesasAcessorias() {
        return valorDespesasAcessorias;
    }

    public void setValorDespesasAcessorias(double valorDespesasAcessorias) {
        this.valorDespesasAcessorias = valorDespesasAcessorias;
    }

    public String getCodListaPreco() {
        return codListaPreco;
    }

    public void setListaPreco(ListaPreco listaPreco) {
        this.listaPreco = listaPreco;

        if (listaPreco != null) {
            setCodListaPreco(listaPreco.getCodigo());
        }
    }

    /**
     * Loads the price list from codListaPreco on demand, with the same retry-on-null behaviour as
     * getFilialUnidade.
     */
    public ListaPreco getListaPreco() {
        if (listaPreco == null) {
            return listaPreco = ListaPrecoDAO.getInstance().FindOneByCodigo(codListaPreco);
        }

        return listaPreco;
    }

    public void setCodListaPreco(String codListaPreco) {
        this.codListaPreco = codListaPreco;
    }

    public String getUniqueIdPedido() {
        return uniqueIdPedido;
    }

    public void setUniqueIdPedido(String uniqueIdPedido) {
        this.uniqueIdPedido = uniqueIdPedido;
    }

    public boolean isEdicaoBloqueada() {
        return edicaoBloqueada;
    }

    public void setEdicaoBloqueada(boolean edicaoBloqueada) {
        this.edicaoBloqueada = edicaoBloqueada;
    }

    public Integer getNumPedido() {
        return numPedido;
    }

    public void setNumPedido(Integer numPedido) {
        this.numPedido = numPedido;
    }

    public ConfigTipoPedido getConfigTipoPedido() {
        return configTipoPedido;
    }

    /**
     * Gives the order type code as a string, or null when no type is chosen. Scenario building
     * uses it.
     */
    public String getCodConfigTipoPedido() {
        return getConfigTipoPedido() != null ? String.valueOf(getConfigTipoPedido().getCodTipoPedido()) : null;
    }

    public String getJsonCamposAuxiliares() {
        return jsonCamposAuxiliares;
    }

    /**
     * Margin is calculated when the order type asks for it. Without that, it is calculated only
     * when the logged-in seller has a release hierarchy and the type's hierarchy is one of the
     * margin-based ones. No order type means no calculation.
     */
    public boolean precisaCalcularMargemContribuicao() {
        if (getConfigTipoPedido() == null) {
            return false;
        }

        if (getConfigTipoPedido().calcularMargemContribuicao()) {
            return true;
        }

        if (!Util.getVendedorLogado().temHierarquiaDeLiberacaoConfigurada()) {
            return false;
        }

        // Hierarquias de liberação por margem (3 e 4)
        return getConfigTipoPedido().getTipoHierarquiaLiberacao() == ConfigTipoPedido.THL_MARGIM_CONTRIBUICAO ||
                getConfigTipoPedido().getTipoHierarquiaLiberacao() == ConfigTipoPedido.THL_DESCONTO_MAX_E_MARGIM;
    }

    /**
     * Uses the same rule as precisaCalcularMargemContribuicao, but starts from the type's "display
     * margin" flag.
     */
    public boolean podeExibirMargemContribuicao() {
        if (getConfigTipoPedido() == null) {
            return false;
        }

        if (getConfigTipoPedido().exibirMargemContribuicao()) {
            return true;
        }

        if (!Util.getVendedorLogado().temHierarquiaDeLiberacaoConfigurada()) {
            return false;
        }

        // Hierarquias de liberação por margem (3 e 4)
        return getConfigTipoPedido().getTipoHierarquiaLiberacao() == ConfigTipoPedido.THL_MARGIM_CONTRIBUICAO ||
                getConfigTipoPedido().getTipoHierarquiaLiberacao() == ConfigTipoPedido.THL_DESCONTO_MAX_E_MARGIM;
    }

    public void setConfigTipoPedido(ConfigTipoPedido configTipoPedido) {
        this.configTipoPedido = configTipoPedido;
    }

    public Cliente getClienteAntigo() {
        return clienteAntigo;
    }

    public void setClienteAntigo(Cliente clienteAntigo) {
        this.clienteAntigo = clienteAntigo;
    }

    public Cliente getCliente() {
        return clienteDoPedido;
    }

    public void setClienteDoPedido(Cliente clienteDoPedido) {
        this.clienteDoPedido = clienteDoPedido;
    }


    /**
     * Loaded once through the DAO with an empty argument and cached. Failures from the DAO reach
     * the caller.
     */
    public List<ConfigTipoPedido> getTiposPedidoDisponiveis() throws Exception {
        if (tiposPedidoDisponiveis == null) {
            tiposPedidoDisponiveis = ConfigTipoPedidoDAO.getInstance().listar("").getLista();
        }

        return tiposPedidoDisponiveis;
    }

    /**
     * Keeps only the types marked as counting as orders and formats their codes through
     * Util.obterListaValoresParaSql for use in a query.
     */
    public String obterCodTiposPedidoConsideradosPedidoDisponiveis() throws Exception {
        List<String> codigos = new ArrayList<>();

        for (ConfigTipoPedido disponivel : getTiposPedidoDisponiveis()) {
            if (!disponivel.isConsideraPedido()) {
                continue;
            }
            codigos.add(String.valueOf(disponivel.getCodTipoPedido()));
        }

        return Util.obterListaValoresParaSql(codigos);
    }

    public void setTiposPedidoDisponiveis(List<ConfigTipoPedido> tiposPedidoDisponiveis) {
        this.tiposPedidoDisponiveis = tiposPedidoDisponiveis;
    }

    public String getCodSegmento() {
        return codSegmento;
    }

    public void setCodSegmento(String codSegmento) {
        this.codSegmento = codSegmento;
    }

    public String getNumPedidoOrigem() {
        return numPedidoOrigem;
    }

    public void setNumPedidoOrigem(String numPedidoOrigem) {
        this.numPedidoOrigem = numPedidoOrigem;
    }

    public boolean isExibirTiposDePedido() {
        return isExibirTiposDePedido;
    }

    public void setExibirTiposDePedido(boolean exibirTiposDePedido) {
        isExibirTiposDePedido = exibirTiposDePedido;
    }

    public String getJsonDescontosAcrescimos() {
        return jsonDescontosAcrescimos;
    }

    public void setJsonDescontosAcrescimos(String jsonDescontosAcrescimos) {
        this.jsonDescontosAcrescimos = jsonDescontosAcrescimos;
    }

    public boolean isImpedidoExibicaoTiposDePedido() {
        return isImpedidoExibicaoTiposDePedido;
    }

    public void setImpedidoExibicaoTiposDePedido(boolean impedidoExibicaoTiposDePedido) {
        isImpedidoExibicaoTiposDePedido = impedidoExibicaoTiposDePedido;
    }

    public boolean isTipoFreteVisivel() {
        return isTipoFreteVisivel;
    }

    public void setTipoFreteVisivel(boolean tipoFreteVisivel) {
        isTipoFreteVisivel = tipoFreteVisivel;
    }

    public boolean isTipoDescontoVisivel() {
        return isTipoDescontoVisivel;
    }

    public void setTipoDescontoVisivel(boolean tipoDescontoVisivel) {
        isTipoDescontoVisivel = tipoDescontoVisivel;
    }

    public boolean isClienteComRestricao() {
        return isClienteComRestricao;
    }

    public void setClienteComRestricao(boolean clienteComRestricao) {
        isClienteComRestricao = clienteComRestricao;
    }

    public boolean isAdicionarProdutosNaoEsquecer() {
        return isAdicionarProdutosNaoEsquecer;
    }

    public void setAdicionarProdutosNaoEsquecer(boolean adicionarProdutosNaoEsquecer) {
        isAdicionarProdutosNaoEsquecer = adicionarProdutosNaoEsquecer;
    }

    public boolean isExibirBannerPromocial() {
        return isExibirBannerPromocial;
    }

    public void setExibirBannerPromocial(boolean exibirBannerPromocial) {
        isExibirBannerPromocial = exibirBannerPromocial;
    }

    public boolean isSalvouContagemEstoquePeloPedido() {
        return salvouContagemEstoquePeloPedido;
    }

    public void setSalvouContagemEstoquePeloPedido(boolean salvouContagemEstoquePeloPedido) {
        this.salvouContagemEstoquePeloPedido = salvouContagemEstoquePeloPedido;
    }

    public Pedido getPedidoDuplicado() {
        return pedidoDuplicado;
    }

    public void setPedidoDuplicado(Pedido pedidoDuplicado) {
        this.pedidoDuplicado = pedidoDuplicado;
    }

    public Pedido getPedidoOriginal() {
        return pedidoOriginal;
    }

    public void setJsonCamposAuxiliares(String jsonCamposAuxiliares) {
        this.jsonCamposAuxiliares = jsonCamposAuxiliares;
    }

    public void setPedidoOriginal(Pedido pedidoOriginal) {
        this.pedidoOriginal = pedidoOriginal;
    }

    public actPedidoAbaResumo getActPedidoAbaResumo() {
        return actPedidoAbaResumo;
    }

    public void setActPedidoAbaResumo(actPedidoAbaResumo actPedidoAbaResumo) {
        this.actPedidoAbaResumo = actPedidoAbaResumo;
    }

    public actPedidoAbaItens getActPedidoAbaItens() {
        return actPedidoAbaItens;
    }

    public void setActPedidoAbaItens(actPedidoAbaItens actPedidoAbaItens) {
        this.actPedidoAbaItens = actPedidoAbaItens;
    }

    public actPedidoCad getActPedidoCad() {
        return actPedidoCad;
    }

    public void setActPedidoCad(actPedidoCad actPedidoCad) {
        this.actPedidoCad = actPedidoCad;
    }

    public AbaCamposAdicionaisBuilder getAbaCamposAdicionaisBuilder() {
        return abaCamposAdicionaisBuilder;
    }

    public void setAbaCamposAdicionaisBuilder(AbaCamposAdicionaisBuilder abaCamposAdicionaisBuilder) {
        this.abaCamposAdicionaisBuilder = abaCamposAdicionaisBuilder;
    }

    /**
     * Clears each item's auxiliary JSON and then passes the same list back to setItensDoPedido so
     * the temp table holds the change. The in-memory edit alone would not reach the table.
     */
    public void limparJsonDoCamposAuxiliaresDosItes() {
        for (ItemPedido item : getItensDoPedido()) {
            item.setJsonCamposAuxiliares(null);
        }

        setItensDoPedido(getItensDoPedido());
    }

    /**
     * Resets only the branch code, payment percentages, freight value and two flags, and clears
     * the log tags. Items, client, price list and the other fields are kept; criarNovaInstancia
     * resets everything.
     */
    public void limparVariaveis() {
        LogFuncionalidadePedidoController.limpar();
        setCodFilialUnidade(null);
        setPercDescontoCondicaoPagamento(0.0);
        setPercDescontoFormaPagamento(0.0);
        setValorFrete(0.0);
        setSalvouContagemEstoquePeloPedido(false);
        setAdicionarProdutosNaoEsquecer(true);
    }

    /**
     * Applies the payment factors to the undiscounted product total and gives the share removed,
     * as (base − adjusted) / base × 100. For example, base 1000 and adjusted 950 give 5. A zero
     * base returns 0 so there is no division by zero.
     */
    public double obterPercentualJurosDescCondFormaPag() {
        if (getValorProdutosSemDesconto() == 0) {
            return 0;
        }

        List<Double> descontos = obterFatoresDeJurosDescCondFormaPag();
        double valorTotalCalculadoComJuros = Calculo.aplicarFatoresDeJurosDesc(getValorProdutosSemDesconto(), descontos);
        double percTotal = ((getValorProdutosSemDesconto() - valorTotalCalculadoComJuros) / getValorProdutosSemDesconto()) * 100;

        return percTotal;
    }

    /**
     * With "discount on discount" on, the condition and form percentages stay as two entries
     * applied one after the other. Otherwise they are added into one. For example, 2 and 3 give
     * [2, 3] or [5].
     */
    public List<Double> getPercentualJurosDescCondFormaPag() {
        List<Double> descontos = new ArrayList<>();
        if (ConfiguracoesAdicionais.getInstance().obterComportamentoJurosDesconto().isDescontoSobreDesconto()) {
            descontos.add(getPercDescontoCondicaoPagamento());
            descontos.add(getPercDescontoFormaPagamento());
        } else {
            descontos.add(getPercDescontoCondicaoPagamento() + getPercDescontoFormaPagamento());
        }

        return descontos;
    }

    /**
     * Turns each percentage from getPercentualJurosDescCondFormaPag into a factor through
     * Calculo.calcularFatorJuros, keeping the order and the count.
     */
    public List<Double> obterFatoresDeJurosDescCondFormaPag() {
        List<Double> descontos = new ArrayList<>();
        List<Double> listaPercentuaisJurosDesconto = getPercentualJurosDescCondFormaPag();
        for (double desconto : listaPercentuaisJurosDesconto) {
            desconto = Calculo.calcularFatorJuros(desconto);
            descontos.add(desconto);
        }

        return descontos;
    }

    /**
     * Acts on the shared instance, not necessarily on this one.
     */
    public void limparPercentualJurosDesconto() {
        getInstance().setPercDescontoCondicaoPagamento(0.0);
        getInstance().setPercDescontoFormaPagamento(0.0);
    }

    /**
     * The gross value is quantity × table unit price and the net value is the sum of discounted
     * totals, both taken from the given list. Freight is read from the shared instance, while the
     * separate discount and accessory expenses come from this instance.
     */
    public DadosResumoPedido getDadosResumoPedido(List<ItemPedido> itensDoPedido) {
        DadosResumoPedido dados = new DadosResumoPedido();
        double valorLiquidoPedido = 0;
        double valorBrutoPedido = 0;
        double valorIPI = 0;
        double valorIcmsSt = 0;
        double taxaAdicional = 0;

        for (ItemPedido item : itensDoPedido) {
            valorBrutoPedido += (item.getQuantidade() * item.getValorUnitarioDeTabela());
            valorLiquidoPedido += item.getValorTotalProdutosComDesconto();
            valorIPI += item.getValorTotalIPI();
            valorIcmsSt += item.getValorTotalICMSST();
            taxaAdicional += item.getValorTaxaAdicional();
        }

        dados.setValorLiquidoPedido(valorLiquidoPedido);
        dados.setValorBrutoPedido(valorBrutoPedido);
        dados.setValorIPI(valorIPI);
        dados.setValorIcmsSt(valorIcmsSt);
        dados.setTaxaAdicional(taxaAdicional);
        dados.setFrete(getInstance().getValorFrete());
        dados.setDescontoDestacado(getValorDescontoDestacado());
        dados.setValorDespesasAcessorias(getValorDespesasAcessorias());

        return dados;
    }

    public DadosResumoPedido getDadosResumoPedido() {
        return getDadosResumoPedido(getItensDoPedido());
    }

    /**
     * Rounds both totals to the client's product decimal places before subtracting, so the value
     * has no leftover float error. For example, 100.00 − 90.00 gives 10.00. The discount type is
     * copied from pedidoOriginal, which must be set.
     */
    public void calcularPercValorDescontoTotalPedido() {
        int qtdeCasasDecimaisProduto = Util.getClienteFennofen().getQtdeCasasDecimaisProduto();
        BigDecimal totalValorBrutoProduto = BigDecimalUtils.CriarBigDecimal(getValorProdutosSemDesconto(), qtdeCasasDecimaisProduto);
        double totalDescontoValor = totalValorBrutoProduto
                .subtract(BigDecimalUtils.CriarBigDecimal(getValorProdutosComDesconto(), qtdeCasasDecimaisProduto)).doubleValue();
        double totalDescontoPercentual = Calculo.obterPercentualByValor(totalValorBrutoProduto.doubleValue(), totalDescontoValor);

        setPercentualDescontoPedido(totalDescontoPercentual);
        setValorDescontoPedido(totalDescontoValor);
        setTipodescontoPedido(getPedidoOriginal().getTipoDesconto());
    }

    public boolean isPedidoEmDuplicacao() {
        return getPedidoDuplicado() != null;
    }

    /**
     * The branch is locked only when the client asks for it and has a default branch. The lock
     * checks below follow the same pattern, and all of them need a client to be set.
     */
    public boolean isBloquearFilialUnidade() {
        return (getCliente().getBloqueiaFilialUnidade() && getCliente().getFilialUnidade() != null);
    }

    public boolean isBloquearListaPreco() {
        return (getCliente().getBloqueiaListaPreco() && getCliente().getListaPreco() != null);
    }

    public boolean isBloquearCondPagamento() {
        return (getCliente().getBloqueiaCondPagamento() && getCliente().getCondicaoPagamento() != null);
    }

    public boolean isBloquearFormaPagamento() {
        return (getCliente().getBloqueiaFormaPagamento() && getCliente().getFormaPagamento() != null);
    }

    public boolean isBloquearConfigTipoPedido() {
        return (getCliente().isBloqueiaTipoPedido() && getCliente().getConfigTipoPedido() != null);
    }

    public double getPercDescontoSobreDesconto() {
        return percDescontoSobreDesconto;
    }

    public void setPercDescontoSobreDesconto(double percDescontoSobreDesconto) {
        this.percDescontoSobreDesconto = percDescontoSobreDesconto;
    }

    /**
     * Runs only with flex balance enabled. It logs the seller's stored flex balance and the
     * balance still available for this order.
     */
    public void inserirLogFuncionalidadeIniciarPedido() {
        if (ConfiguracoesAdicionais.getInstance().isHabilitadoCalculoSaldoFlex()) {
            double saldoFlexDisponivel = VendedorDAO.getInstance().CalcularSaldoFlexDisponivelParaOPedido(Util.getVendedorLogado(), getUniqueIdPedido());
            double SaldoFlexVendedor = Util.getVendedorSelecionado().getSaldoFlex();

            inserirLogFuncionalidadePedido("saldo_flex_inicio_pedido: do vendedor", String.valueOf(SaldoFlexVendedor));
            inserirLogFuncionalidadePedido("saldo_flex_inicio_pedido: disponivel", String.valueOf(saldoFlexDisponivel));
        }
    }

    public void inserirLogFuncionalidadePedido(String nome, String valor) {
        LogFuncionalidadePedidoController.adicionarOuSubstituirTag(nome, valor);
    }

    /**
     * Returns true when stock is controlled by branch and no branch is set, whatever the field
     * configuration says.
     */
    public boolean isCampoFilialObrigatorioENaoPreechido() {
        //só pode controlar por filial (COM FILTRO) caso a filial esteja preenchida
        if (ComportamentoEstoque.controlaPorFilial() && getFilialUnidade() == null) {
            return true;
        }

        // Otherwise the branch is required only when its field is marked mandatory.
        int obrigatoriedade = ObrigatoriedadeCampo.getObrigatoriedade(actPedidoCad.class.getSimpleName(), "btnDescFilialUnidade");
        if (obrigatoriedade != ObrigatoriedadeCampo.OBRIGATORIO) {
            return false;
        }

        return (getFilialUnidade() == null);
    }

    /**
     * A segment is required only in the APLICAR_MOSTRAR_GRAVAR filter mode. The code is read
     * through the shared instance.
     */
    public boolean isCampoSegmentoObrigatorioENaoPreechido() {
        if (ConfiguracoesAdicionais.getTipoFiltroSegmento() != TipoFiltroSegmentoEnum.APLICAR_MOSTRAR_GRAVAR) {
            return false;
        }

        return PedidoEmEdicao.getInstance().getCodSegmento() == null;
    }

    /**
     * Applies only when the order type demands a link to a main order. pedidoOriginal is then
     * dereferenced, so it must be set.
     */
    public boolean isCampoPedidoPrincipalObrigatorioENaoPreechido() {
        return getConfigTipoPedido() != null && getConfigTipoPedido().isExigeVinculoComPedido() && Util.isEmpty(getPedidoOriginal().getUniqueIDPedidoPrincipal());
    }

    /**
     * Freight type counts as required only when margin is calculated and its field is marked
     * mandatory.
     */
    public boolean isCampoTipoFreteObrigatorioENaoPreechido() {
        if (!precisaCalcularMargemContribuicao()) {
            return false;
        }

        int obrigatoriedade = ObrigatoriedadeCampo.getObrigatoriedade(actPedidoCad.class.getSimpleName(), "spTipoFrete");
        if (obrigatoriedade != ObrigatoriedadeCampo.OBRIGATORIO) {
            return false;
        }

        return getTipoFrete() == null;
    }

    /**
     * Discount type is required only when its field is marked mandatory.
     */
    public boolean isCampoTipoDescontoObrigatorioENaoPreechido() {
        int obrigatoriedade = ObrigatoriedadeCampo.getObrigatoriedade(actPedidoCad.class.getSimpleName(), "spTipoDesconto");
        if (obrigatoriedade != ObrigatoriedadeCampo.OBRIGATORIO) {
            return false;
        }

        return getTipoDesconto() == null;
    }

    /**
     * The freight label shows when either freight field is in use or freight suggestion is
     * enabled.
     */
    public boolean isMostrarTvFrete() {
        if (!ObrigatoriedadeCampo.isCampoNaoUtilizado(actPedidoCad.class.getSimpleName(), "spTipoFrete")) {
            return true;
        }

        if (!ObrigatoriedadeCampo.isCampoNaoUtilizado(actPedidoCad.class.getSimpleName(), "edtValorFrete")) {
            return true;
        }

        return !ConfiguracoesAdicionais.isSugestaoFreteNaoSugerir();
    }

    /**
     * Builds the dimensions pricing policies are matched against, in a fixed order. It fails early
     * when the client or the client's city is missing, since later entries read them. The sales
     * division comes from the order when set and from the client otherwise. Product dimensions are
     * added only when a product is given.
     */
    public List<CenarioTipoPoliticaDePreco> construirCenarioPoliticaPorTipo(Produto produtoNoCenario, ItemPedido item) throws Exception {
        List<CenarioTipoPoliticaDePreco> cenarios = new ArrayList<>();
        Cliente cliente = PedidoEmEdicao.getInstance().getCliente();

        if (cliente == null) {
            throw new ETryedExceptionSemSentry(RString.obter(R.string.cliente_nao_informado));
        }

        if (cliente.getCidade() == null) {
            throw new ETryedExceptionSemSentry(RString.obter(R.string.cidade_do_cliente_nao_informada));
        }

        // Informado em tela
        cenarios.add(new CenarioTipoPoliticaDePreco("FilialUnidade", "codFilial", getCodFilialUnidade()));
        cenarios.add(new CenarioTipoPoliticaDePreco("Cliente", "codCliente", cliente.getCodigo()));
        cenarios.add(new CenarioTipoPoliticaDePreco("ListaPreco", "codListaPreco", getCodListaPreco()));
        cenarios.add(new CenarioTipoPoliticaDePreco("CondicaoPagamento", "codCondicaoPagamento", getCodCondicaoPagamento()));
        cenarios.add(new CenarioTipoPoliticaDePreco("FormaPagamento", "codFormaPagamento", getCodFormaPagamento()));

        // Cliente
        cenarios.add(new CenarioTipoPoliticaDePreco("TipoCliente", "codTipoCliente", cliente.getCodTipoCliente()));
        cenarios.add(new CenarioTipoPoliticaDePreco("Estado", "uf", cliente.getCidade().getUf()));
        cenarios.add(new CenarioTipoPoliticaDePreco("Segmento", "codSegmento", getCliente().getSegmentosRelacionados()));

        //Outros Dados
        cenarios.add(new CenarioTipoPoliticaDePreco("Vendedor", "codVendedor", Util.getVendedorSelecionado().getCodigo()));
        cenarios.add(new CenarioTipoPoliticaDePreco("TipoFrete", "codTipoFrete", getTipoFrete() != null ? String.valueOf(getTipoFrete().getCodigo()) : null));
        cenarios.add(new CenarioTipoPoliticaDePreco("TipoPedido", "codTipoPedido", getCodConfigTipoPedido()));

        if (Util.isNotEmpty(codDivisaoVendas)) {
            cenarios.add(new CenarioTipoPoliticaDePreco("DivisaoVendas", "codDivisaoVendas", getCodDivisaoVendas()));
        } else {
            cenarios.add(new CenarioTipoPoliticaDePreco("DivisaoVendas", "codDivisaoVendas", cliente.getCodDivisaoVendas()));
        }

        // With an item, the gross total is taken from a list where the edited item replaces its
        // stored copy. Without one, it is the total of the whole order.
        double valorTotalPedido;

        if (item != null) {
            valorTotalPedido = getDadosResumoPedido(getItensDoPedidoExceto(item)).obterValorTotalBrutoDoPedido();
        } else {
            valorTotalPedido = getDadosResumoPedido().obterValorTotalPedido();
        }
        cenarios.add(new CenarioTipoPoliticaDePreco("ValorTotalPedido", "ValorTotalPedido", valorTotalPedido));
        cenarios.add(new CenarioTipoPoliticaDePreco("PesoBruto", "PesoBruto", "COD_NAO_NECESSARIO"));
        cenarios.add(new CenarioTipoPoliticaDePreco("PesoLiquido", "PesoLiquido", "COD_NAO_NECESSARIO"));

        if (produtoNoCenario != null) {
            cenarios.add(new CenarioTipoPoliticaDePreco("GrupoProduto", "codGrupoProduto", produtoNoCenario.getCodGrupoProduto()));
            cenarios.add(new CenarioTipoPoliticaDePreco("Produto", "codProduto", produtoNoCenario.getCodigo()));
            cenarios.add(new CenarioTipoPoliticaDePreco("SegmentoDoProduto", "codSegmentoProduto", produtoNoCenario.getSegmentosRelacionados()));
            cenarios.add(new CenarioTipoPoliticaDePreco("Quantidade", "Quantidade", "Quantidade"));
        }

        return cenarios;
    }

    /**
     * Only parses the stored JSON. No comparison or calculation is done.
     */
    public List<CenarioPoliticaDePreco> obterPoliticasPrecoDoPedido() throws Exception {
        List<CenarioPoliticaDePreco> listaPoliticasDeDescontoAcrescimoAplicadas = CenarioPoliticaDePreco.fromStringJSONArray(getJsonDescontosAcrescimos());
        return listaPoliticasDeDescontoAcrescimoAplicadas;
    }

    /**
     * Merges the typed policies with the stored ones. An item-only policy is skipped. A policy
     * matching a stored one by level-3 code is replaced by UcComparaPoliticaNivel3's result.
     * Stored policies with typed status are added too. UcAplicarPoliticasMenorLinha then filters
     * the list. With the policy module disabled, the stored list is returned unchanged.
     */
    public List<CenarioPoliticaDePreco> obterPoliticasDescontoAcrescimo(List<CenarioPoliticaDePreco> listaPoliticasDigitadas) throws Exception {
        List<CenarioPoliticaDePreco> listaPoliticasDeDescontoAcrescimoAplicadas = CenarioPoliticaDePreco.fromStringJSONArray(getJsonDescontosAcrescimos());
        if (ConfigGlobais.getInstance().comportamentoModuloPoliticaDePreco().estaDesabilitado()) {
            return listaPoliticasDeDescontoAcrescimoAplicadas;
        }

        List<CenarioPoliticaDePreco> listaPoliticasCompradas = new ArrayList<>();

        for (CenarioPoliticaDePreco politicaMenor : listaPoliticasDigitadas) {
            if (politicaMenor.getPoliticaAplicacao().isAplicaSomenteItem()) {
                continue;
            }

            for (CenarioPoliticaDePreco politicaMaior : listaPoliticasDeDescontoAcrescimoAplicadas) {
                if (!politicaMenor.getCodNivel3().equals(politicaMaior.getCodNivel3())) {
                    continue;
                }

                politicaMenor = new UcComparaPoliticaNivel3(politicaMaior, politicaMenor).executar();
                break;
            }

            listaPoliticasCompradas.add(politicaMenor);
        }

        for (CenarioPoliticaDePreco politicaAplicada : listaPoliticasDeDescontoAcrescimoAplicadas) {
            if (!politicaAplicada.getStatusPoliticaDePreco().isStatusDigitado()) {
                continue;
            }

            listaPoliticasCompradas.add(politicaAplicada);
        }

        listaPoliticasCompradas = new UcAplicarPoliticasMenorLinha().setListaPoliticas(listaPoliticasCompradas).executar();

        // Chains the policies from the undiscounted product total. Each one records its starting
        // base and its result, and that result becomes the next base. If the first turns 1000 into
        // 900, the second starts from 900.
        double valorAtual = getValorProdutosSemDesconto();
        List<CenarioPoliticaDePreco> politicasAplicadas = new ArrayList<>();
        for (CenarioPoliticaDePreco politica : listaPoliticasCompradas) {
            politica.setValorBase(valorAtual);
            valorAtual = politica.getPoliticaDescAcresTipo().aplicarCalculoConfigurado(politica, valorAtual, politica.getValorAplicado());
            politica.setValorCalculado(valorAtual);
            politicasAplicadas.add(politica);
        }

        return politicasAplicadas;
    }

    /**
     * An empty list, or a null last entry, clears the stored JSON. Otherwise only policies marked
     * for prorating onto the items are kept and saved. When none qualify, the stored JSON is an
     * empty array rather than null.
     */
    public void aplicarPoliticasDescontoAcrescimo(List<CenarioPoliticaDePreco> listaPoliticasAplicadas) throws Exception {
        if (listaPoliticasAplicadas.isEmpty()) {
            setJsonDescontosAcrescimos(null);
            return;
        }

        CenarioPoliticaDePreco ultimaPoliticaAplicada = listaPoliticasAplicadas.get(listaPoliticasAplicadas.size() - 1);
        if (ultimaPoliticaAplicada == null) {
            setJsonDescontosAcrescimos(null);
            return;
        }

        List<CenarioPoliticaDePreco> listaPoliticasDeRateio = new ArrayList<>();
        for (CenarioPoliticaDePreco atual : listaPoliticasAplicadas) {

            if (atual.getPoliticaAplicacao().isAplicaPedidoRateioNoItem()) {
                listaPoliticasDeRateio.add(atual);
            }
        }

        String jsonDescontosAcrescimosPedido = CenarioPoliticaDePreco.toStringJSONArray(listaPoliticasDeRateio);
        setJsonDescontosAcrescimos(jsonDescontosAcrescimosPedido);
    }

    /**
     * With no persisted order there is a direct error. Each check below throws with the name of
     * the missing field; the catch fills that name into the "select it before adding items"
     * message. The first missing field in this order is the one reported, and any other failure
     * from the checks is reported the same way.
     */
    public void validarSePodeAdicionarItensAoPedido() throws Exception {
        String msgErro;

        if (getPedidoOriginal() == null) {
            msgErro = RString.obter(R.string.Pedido_esta_vazio);
            throw new ETryedExceptionSemSentry(msgErro);
        }

        try {
            if (getConfigTipoPedido() == null) {
                throw new Exception("o Tipo de Pedido");
            }

            if (getCliente() == null) {
                throw new Exception("o Cliente");
            }

            if (getListaPreco() == null) {
                throw new Exception(RString.obter(R.string.a_lista_de_pre_o));
            }

            if (isCampoPedidoPrincipalObrigatorioENaoPreechido()) {
                throw new Exception("o Pedido Principal");
            }

            if (isCampoFilialObrigatorioENaoPreechido()) {
                throw new Exception("a Filial Unidade");
            }

            if (isCampoSegmentoObrigatorioENaoPreechido()) {
                throw new Exception("o Segmento");
            }

            if (isCampoTipoFreteObrigatorioENaoPreechido()) {
                throw new Exception("o Tipo de Frete");
            }

            if (isCampoTipoDescontoObrigatorioENaoPreechido()) {
                throw new Exception(ConfiguracoesAdicionais.getDescricaoTipoDesconto());
            }

        } catch (Exception ex) {
            msgErro = String.format(RString.obter(R.string.e_necessario_selecionar_xx_antes_de_adicionar_itens), ex.getMessage());
            throw new ETryedExceptionSemSentry(msgErro);
        }
    }

    /**
     * Flex calculated by price-list band always needs a recalculation. With taxes on, so do
     * accessory expenses above zero, or freight above zero when freight enters the tax base. In
     * any other case no recalculation is needed.
     */
    public boolean precisaRecalcularItensDoPedido() {
        if (ConfiguracoesAdicionais.getInstance().isTipoCalculoFlexPorFaixaListaPreco()) {
            return true;
        }

        if(Util.getClienteFennofen().isCalcularImpostos()) {
            if (PedidoEmEdicao.getInstance().getValorDespesasAcessorias() > 0) {
                return true;
            }

            if (PedidoEmEdicao.getInstance().getValorFrete() > 0 &&
                    ConfiguracoesAdicionais.getInstance().isConsiderarFreteBaseCalculoImposto()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unloading cost applies only when there is a client with a non-zero unloading value, the
     * order has a segment code, and that segment is found and set to calculate unloading.
     */
    public boolean precisaCalcularValorDeDescarga() {
        if (getCliente() == null) {
            return false;
        }

        if (getCliente().getValorDescarga() == 0) {
            return false;
        }

        if (Util.isEmpty(getCodSegmento())) {
            return false;
        }

        Segmento segmento = Segmento.obterPeloCodigo(getCodSegmento());

        if (segmento == null) {
            return false;
        }

        return segmento.isCalcularDescarga();
    }


    /**
     * Adds up the item net weights from the current list. The method below does the same for gross
     * weight.
     */
    public double calcularPesoLiquidoDoPedido() {
        double valor = 0;
        for (ItemPedido item : getItensDoPedido()) {
            valor += item.getPesoLiquido();
        }
        return valor;
    }

    public double calcularPesoBrutoDoPedido() {
        double valor = 0;
        for (ItemPedido item : getItensDoPedido()) {
            valor += item.getPesoBruto();
        }
        return valor;
    }

    /**
     * Net weight × the client's unloading value; for example, 200 × 0.5 gives 100. It also stores
     * the result as accessory expenses. When unloading does not apply it returns 0 and leaves that
     * field as it was.
     */
    public double calcularValorDeDescarga() {
        if (!precisaCalcularValorDeDescarga()) {
            return 0;
        }

        double valor = calcularPesoLiquidoDoPedido() * getCliente().getValorDescarga();
        setValorDespesasAcessorias(valor);
        return valor;
    }

    /**
     * Redispatch is used only with the global setting on, the unit-redispatch field in use, and a
     * price list that enables it.
     */
    public boolean utilizaRedespacho() {
        if (!ConfiguracoesAdicionais.getInstance().utilizarRedespacho()) {
            return false;
        }

        // 3: indiferente
        if (ObrigatoriedadeCampo.getObrigatoriedade("valorUnitarioRedespacho") == ObrigatoriedadeCampo.NAO_UTILIZADO) {
            return false;
        }

        if (getListaPreco() == null) {
            return false;
        }

        return getListaPreco().isUtilizaRedespacho();
    }

    /**
     * Wraps the count as " (n)" for labels. An error gives an empty string.
     */
    public String obterDescQtdePoliticasPreco(ItemPedido item) {
        try {
            return " (" + qtdePoliticasAplicadas(item) + ")";
        } catch (Exception ve) {
            return "";
        }
    }

    /**
     * Counts the policies in the item's JSON plus those in the order's JSON. A parse failure on
     * either makes the whole count 0.
     */
    public int qtdePoliticasAplicadas(ItemPedido item) {
        int qtdePoliticasDoItem;
        int qtdePoliticasDoPedido;

        try {
            List<CenarioPoliticaDePreco> listaPoliticasDescontoDoItem = CenarioPoliticaDePreco.fromStringJSONArray(item.getJsonDescontosAcrescimos());
            List<CenarioPoliticaDePreco> listaPoliticasDescontoDoPedido = CenarioPoliticaDePreco.fromStringJSONArray(PedidoEmEdicao.getInstance().getJsonDescontosAcrescimos());

            qtdePoliticasDoItem = listaPoliticasDescontoDoItem.size();
            qtdePoliticasDoPedido = listaPoliticasDescontoDoPedido.size();
        } catch (Exception e) {
            return 0;
        }

        return qtdePoliticasDoItem + qtdePoliticasDoPedido;
    }

    /**
     * The tax labels below all need tax calculation enabled for the client. IPI, ICMS and the
     * additional fee then each also need an order type that calculates that tax.
     */
    public boolean exibirLabelImposto() {
        return Util.getClienteFennofen().isCalcularImpostos();
    }

    public boolean exibirLabelIpi() {
        if (!this.exibirLabelImposto()) {
            return false;
        }

        if (this.getConfigTipoPedido() == null) {
            return false;
        }

        return this.getConfigTipoPedido().calculaImpostoIpi();
    }

    public boolean exibirLabelIcms() {
        if (!this.exibirLabelImposto()) {
            return false;
        }

        if (this.getConfigTipoPedido() == null) {
            return false;
        }

        return this.getConfigTipoPedido().calculaImpostoIcms();
    }

    public boolean exibirLabelTaxaAdicional() {
        if (!this.exibirLabelImposto()) {
            return false;
        }

        if (this.getConfigTipoPedido() == null) {
            return false;
        }

        return this.getConfigTipoPedido().calculaImpostoTaxaAdicional();
    }
}
