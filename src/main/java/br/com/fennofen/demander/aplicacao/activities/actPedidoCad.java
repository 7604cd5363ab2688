/*
 * Runs the order entry screen. It decides from the Intent whether the order is new, edited, locked
 * or a duplicate, loads or creates it in the PedidoEmEdicao singleton, fills the header, applies
 * the field policy and builds the tabs. Header picks open a search screen or a dialog; the result
 * is stored in PedidoEmEdicao or its pedidoOriginal, the button text is refreshed, and
 * aoAlterarCampo re-chooses the field policy when that field is one of its conditions. Changes to
 * client, order type, branch, segment and price list first pass
 * VerificacaoProdutosAlteracaoCenario, and all but the segment then recalculate the items already
 * added. atualizarPedidoOriginal copies the header into the order on every tab change and before
 * each recalculation. Saving runs validations, fills the order, then the Flutter checks through
 * callbacks, and ends in SalvaPedidoTask; static close methods let the child tabs close this
 * screen and clear the shared state.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.tasks.RecalculoItensDoPedidoTask;
import br.com.fennofen.demander.aplicacao.tasks.SalvaPedidoTask;
import br.com.fennofen.demander.aplicacao.views.MyCampoMoeda;
import br.com.fennofen.demander.dominio.realm.model.CamposAuxiliares;
import br.com.fennofen.demander.dominio.realm.model.DivisaoVendas;
import br.com.fennofen.demander.dominio.realm.model.EnderecoEntrega;
import br.com.fennofen.demander.dominio.realm.model.FiltroEnderecoEntrega;
import br.com.fennofen.demander.dominio.realm.model.ItemPedidoRealmModel;
import br.com.fennofen.demander.dominio.realm.model.PoliticaFrete;
import br.com.fennofen.demander.dominio.realm.model.Segmento;
import br.com.fennofen.demander.dominio.realm.model.TipoDesconto;
import br.com.fennofen.demander.dominio.realm.model.TipoFrete;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.CondicaoPagamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.FilialUnidadeDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.FormaPagamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoGradeTempDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoTempDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ListaPrecoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PoliticaCamposPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.TransportadoraDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.CondicaoPagamento;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.FiltroFormaPagamento;
import br.com.fennofen.demander.dominio.sqlite.model.FilialUnidade;
import br.com.fennofen.demander.dominio.sqlite.model.FormaPagamento;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPreco;
import br.com.fennofen.demander.dominio.sqlite.model.ObrigatoriedadeCampo;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.PoliticaCamposPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Transportadora;
import br.com.fennofen.demander.flutter.base.MyFlutterEngineCache;
import br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.act.actAppDemanderCamposAuxiliaresPedido;
import br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.ctrl.CtrlCamposAuxiliares;
import br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.ctrl.CtrlCamposAuxiliaresItemPedido;
import br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.ctrl.CtrlCamposAuxiliaresPedido;
import br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.enums.CampoAuxiliarClasse;
import br.com.fennofen.demander.infraestrutura.interfaces.IEnabledHandler;
import br.com.fennofen.demander.infraestrutura.interfaces.IHandlerCondicaoFormaPagamento;
import br.com.fennofen.demander.infraestrutura.realm.CustomRealmQuerys;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.AbaCamposAdicionaisBuilder;
import br.com.fennofen.demander.infraestrutura.util.DataUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.estoque.CtrlSaldoEstoque;
import br.com.fennofen.demander.negocio.pedido.CampoPedido;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.pedido.cadastro.ExibicaoBtnCondicaoPagamento;
import br.com.fennofen.demander.negocio.pedido.cadastro.ExibicaoBtnFormaPagamento;
import br.com.fennofen.demander.negocio.pedido.cadastro.ExibicaoCampoSegmento;
import br.com.fennofen.demander.negocio.pedido.edicao.ExibicaoStatusPedido;
import br.com.fennofen.demander.negocio.pedido.use_case.UcPoliticaCampo;
import br.com.fennofen.demander.negocio.pedido.use_case.UcPoliticaCamposPedidoUIHelper;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoEmissaoPedidoClienteComPendencias;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoEmissaoPedidoClienteInativo;
import br.com.fennofen.demander.negocio.pedido.validacao.alteracao_cenario.VerificacaoProdutosAlteracaoCenario;
import br.com.fennofen.demander.negocio.ui.MyConfigTipoPedidoSpinner;
import br.com.fennofen.demander.negocio.vendedor.CtrlRegraEmissaoPedidoParaCliente;
import br.com.fennofen.framework.exceptions.ERequiredException;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.ui.MyButton;
import br.com.fennofen.framework.ui.MyCheckBox;
import br.com.fennofen.framework.ui.MyDateBox;
import br.com.fennofen.framework.ui.MyEditText;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.ViewUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Cadastro do pedido: uma aba com o cabeçalho (cliente, tipo de pedido, filial, lista de preço,
 * condição e forma de pagamento, transportadoras, frete, desconto, divisão de vendas, endereço de
 * entrega, pedido principal, segmento) e as abas de itens, resumo e campos adicionais, que são activities
 * próprias. O pedido em edição fica em PedidoEmEdicao; o cabeçalho grava nele a cada escolha e o
 * botão salvar grava tudo pela SalvaPedidoTask.
 */
public class actPedidoCad extends TabActivity implements View.OnClickListener, IHandlerCondicaoFormaPagamento, IEnabledHandler {

    /**
     * Tab tags that onTrocarAba compares to tell which tab opened. The header tab is added first,
     * so it is tab 0 for the setCurrentTab(0) calls in the validations.
     */
    private static final String ABA_CABECALHO = "aba_cabecalho";
    private static final String ABA_ITENS = "aba_itens";
    private static final String ABA_RESUMO = "aba_resumo";
    private static final String ABA_CAMPOS_AUXILIARES = "aba_campos_auxiliares";

    /**
     * Request codes for the header searches. Each one also indexes CAMPO_DA_PESQUISA in
     * onActivityResult: PES_FORMA_PAGAMENTO = 4 reaches CampoPedido.FORMA_PAGAMENTO. A new code
     * needs its own slot in that 12-entry array; otherwise the lookup throws after the value is
     * stored, and the user only sees an alert.
     */
    private static final int PES_CLIENTE = 1;
    private static final int PES_LISTA_PRECO = 2;
    private static final int PES_CONDICAO_PAGAMENTO = 3;
    private static final int PES_FORMA_PAGAMENTO = 4;
    private static final int PES_TRANSPORTADORA = 5;
    private static final int PES_REDESPACHO = 6;
    private static final int PES_TIPO_FRETE = 7;
    private static final int PES_TIPO_DESCONTO = 8;
    private static final int PES_DIVISAO_VENDAS = 9;
    /**
     * Delivery address and main order have null slots in CAMPO_DA_PESQUISA, so picking either
     * never re-chooses the field policy.
     */
    private static final int PES_ENDERECO_ENTREGA = 10;
    private static final int PES_PEDIDO_PRINCIPAL = 11;

    /**
     * O campo do pedido que cada pesquisa altera, pelo código da pesquisa; cliente e lista de
     * preço passam pela confirmação da troca de cenário e avisam a política por conta própria.
     */
    private static final CampoPedido[] CAMPO_DA_PESQUISA = {null, null, null, CampoPedido.CONDICAO_PAGAMENTO,
            CampoPedido.FORMA_PAGAMENTO, CampoPedido.TRANSPORTADORA, CampoPedido.REDESPACHO, CampoPedido.TIPO_FRETE,
            CampoPedido.TIPO_DESCONTO, CampoPedido.DIVISAO_VENDAS, null, null};

    /**
     * Set once by definirTipoCadastro. It decides how PedidoEmEdicao starts, and only NOVO applies
     * the uniqueIdCliente extra and suggests the delivery date in preencherCampos.
     */
    private TipoCadastroPedido tipoCadastro;

    /**
     * Header views bound in mapearCampos; every step in onCreate after that call may touch them.
     */
    private TextView tvNumPedido;
    private MyButton btnDescCliente;
    private MyConfigTipoPedidoSpinner spTipoPedido;
    private MyButton btnDescFilialUnidade;
    private MyButton btnDescSegmento;
    private MyButton btnDescListaPreco;
    private MyButton btnDescCondicaoPagamento;
    private MyButton btnDescFormaPagamento;
    private MyButton btnDescTransportadora;
    private MyButton btnDescRedespacho;
    /**
     * Opens actTipoFreteListagem on click; its text is the freight type's code and description,
     * set by preencherTipoFrete.
     */
    private MyButton spTipoFrete;
    private MyCampoMoeda edtValorFrete;
    /**
     * Opens actTipoDescontoListagem on click; its text comes from preencherTipoDesconto.
     */
    private MyButton spTipoDesconto;
    private MyButton btnDescDivisaoVendas;
    private MyButton btnDescEnderecoEntrega;
    private MyButton btnDescPedidoPrincipal;
    private MyEditText edtOrdemCompra;
    private MyDateBox edtPrevisaoEntrega;
    private MyEditText edtObservacao;
    private MyEditText edtStatus;
    /**
     * Starts checked when the order is already marked to sync or when the field is configured as
     * mandatory. On save its state goes to the order through liberarPedidoParaExportacao.
     */
    private MyCheckBox cbEnviarPedidoNaProximaSincronizacao;
    private MyButton btnSalvar;
    private MyButton btnCancelar;

    /**
     * Evita que a seleção feita pelo próprio preenchimento do spinner troque o tipo do pedido.
     */
    private boolean preenchendoTipoPedido;

    /** Os campos que as políticas de campos ativas usam como condição, e os que a aplicada controla. */
    private List<CampoPedido> variaveisDasPoliticas = new ArrayList<>();
    /**
     * Kept between calls because aplicarPoliticasDeCampos joins the old list with the new
     * policy's. That way the fields the previous policy controlled are reset even when the new
     * policy ignores them.
     */
    private List<String> camposComPolitica = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The order of these steps matters. The mode comes before PedidoEmEdicao is set up,
            // the views before anything fills them, the filled header before the tabs (the
            // extra-fields tab depends on the order type), and the lock last.
            ActivityUtils.setContentView(this, R.layout.pedido_cad);
            definirTipoCadastro();
            inicializarPedidoEmEdicao();
            // Registers this screen in the singleton so PedidoEmEdicao can call back into it, for
            // example through ajustarCenarioParaPoliticaFrete; onDestroy undoes this.
            PedidoEmEdicao.getInstance().setActPedidoCad(this);

            mapearCampos();
            // Hands the credit-limit views to PedidoEmEdicao; aplicarCliente calls this again when
            // the client changes.
            PedidoEmEdicao.getInstance().inicializarLimiteDeCredito(findViewById(R.id.tvLimiteDeCredito), findViewById(R.id.imgLimiteDeCredito));
            // Runs before the header is filled, so the main-order rule uses whatever type
            // PedidoEmEdicao holds at this point. alterarTipoPedido runs it again when the type
            // changes.
            aplicarObrigatoriedades();
            preencherCampos();
            // Until this line the list is empty. Any aoAlterarCampo call made while filling the
            // header, such as for a client from the Intent, therefore does nothing, and the policy
            // is chosen once on the next line.
            variaveisDasPoliticas = PoliticaCamposPedidoDAO.getInstance().obterVariaveisAtivasParaConfiguracao();
            aplicarPoliticasDeCampos();
            // Built after the header is filled because usaCamposAuxiliaresFlutter reads the order
            // type code.
            montarAbas();
            // Runs last so that disabling a locked order overrides the enabled states set by the
            // client locks and by the field policy.
            ajustarEdicaoBloqueada();

            // Recomputes the freight policy with the loaded branch, client and freight type;
            // PedidoEmEdicao then calls ajustarCenarioParaPoliticaFrete on this screen.
            PedidoEmEdicao.getInstance().atualizarPoliticasFrete();
            PedidoEmEdicao.getInstance().inserirLogFuncionalidadeIniciarPedido();
        } catch (Exception e) {
            // A failure at any step is shown in an alert, and the screen stays open with whatever
            // was filled so far.
            MetodosBaseActivity.ExibeExceptionAlert(this, e);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the registration only while it still points to this instance, so a newer order
        // screen that already registered itself keeps its link.
        if (PedidoEmEdicao.getInstance().getActPedidoCad() == this) {
            PedidoEmEdicao.getInstance().setActPedidoCad(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like Cancel: a locked order closes directly, and any other order asks
        // before discarding.
        onFecharTelaPedido(this);
    }

    //region Abertura do pedido

    private void definirTipoCadastro() {
        Intent intent = getIntent();
        // A duplicate is recognised first, whatever the edit flags say. modoBloqueado only counts
        // together with modoEdicao: modoEdicao=true with modoBloqueado=true gives
        // EDICAO_BLOQUEADA, while modoBloqueado alone gives NOVO.
        if (intent.hasExtra("objetoPedidoOriginal")) {
            tipoCadastro = TipoCadastroPedido.DUPLICADO;
        } else if (intent.getBooleanExtra("modoEdicao", false)) {
            tipoCadastro = intent.getBooleanExtra("modoBloqueado", false) ? TipoCadastroPedido.EDICAO_BLOQUEADA : TipoCadastroPedido.EDICAO;
        } else {
            tipoCadastro = TipoCadastroPedido.NOVO;
        }
    }

    /**
     * A duplicação chega com PedidoEmEdicao já montado por DuplicarPedido (itens incluídos), então
     * só nela a instância é mantida; novo pedido e edição começam uma instância limpa.
     */
    private void inicializarPedidoEmEdicao() throws Exception {
        switch (tipoCadastro) {
            case DUPLICADO:
                // The copy to edit comes in objetoPedidoOriginal, and the order it was copied from
                // comes in objetoPedidoDuplicadoOriginal.
                Pedido pedidoDuplicado = (Pedido) getIntent().getSerializableExtra("objetoPedidoOriginal");
                PedidoEmEdicao.getInstance().setPedidoDuplicado((Pedido) getIntent().getSerializableExtra("objetoPedidoDuplicadoOriginal"));
                carregarPedido(pedidoDuplicado);
                // Not an edit, so executarSalvamento saves it as a new order.
                PedidoEmEdicao.getInstance().setEdicao(false);
                break;

            case EDICAO:
            case EDICAO_BLOQUEADA:
                PedidoEmEdicao.criarNovaInstancia();
                // Runs after the new instance and before loading, so rows left by a previous order
                // are gone before this order's grid is copied in.
                limparDadosTemporarios();
                // Set before loading so the lock flag is already in place while the header is
                // filled.
                PedidoEmEdicao.getInstance().setEdicaoBloqueada(tipoCadastro == TipoCadastroPedido.EDICAO_BLOQUEADA);
                Pedido pedido = obterPedidoParaEdicao();
                carregarPedido(pedido);
                List<ItemPedido> itens = pedido.getItensPedido();
                // The saved grid items are copied into the temporary grid table under this order's
                // uniqueID, and the items themselves go to PedidoEmEdicao.
                ItemPedidoGradeTempDAO.getInstance().copiaItemPedidoGradeParaItemPedidoGradeTemp(itens, pedido.getUniqueID());
                PedidoEmEdicao.getInstance().setItensDoPedido(itens);
                // Marks an edit, which executarSalvamento passes on to SalvaPedidoTask.
                PedidoEmEdicao.getInstance().setEdicao(true);
                break;

            default:
                PedidoEmEdicao.criarNovaInstancia();
                limparDadosTemporarios();
                // The new order's uniqueID and number are copied into PedidoEmEdicao, just as
                // carregarPedido does for saved orders.
                PedidoEmEdicao.getInstance().setPedidoOriginal(criarNovoPedido());
                PedidoEmEdicao.getInstance().setUniqueIdPedido(PedidoEmEdicao.getInstance().getPedidoOriginal().getUniqueID());
                PedidoEmEdicao.getInstance().setNumPedido(PedidoEmEdicao.getInstance().getPedidoOriginal().getNumPedido());
                PedidoEmEdicao.getInstance().setEdicao(false);
                break;
        }
    }

    private Pedido obterPedidoParaEdicao() throws Exception {
        // Looks the order up by uniqueIDPedido first, then by the local id extra; a missing id
        // extra becomes "0". If neither lookup finds the order, the error is thrown and onCreate
        // shows it.
        Pedido pedido = PedidoDAO.getInstance().FindOneByUniqueID(getIntent().getStringExtra("uniqueIDPedido"));
        if (pedido == null) {
            pedido = PedidoDAO.getInstance().FindOneByIdSqlLite(String.valueOf(getIntent().getIntExtra("id", 0)));
        }
        if (pedido == null) {
            throw new ETryedExceptionSemSentry(getString(R.string.pedido_nao_encontrado));
        }
        return pedido;
    }

    private Pedido criarNovoPedido() throws Exception {
        Pedido pedido = new Pedido();
        pedido.setOrigemPedido(1);
        // The next uniqueID and the next order number come from PedidoDAO; the code and the
        // displayed number start equal.
        pedido.setUniqueID(PedidoDAO.getInstance().GerarProximoUniqueID());
        pedido.setCodigo(PedidoDAO.getInstance().GetNextNumPedido());
        pedido.setNumPedido(pedido.getCodigo());
        pedido.setDataEmissao(Data.Agora());
        // The order belongs to the selected seller but records the logged-in seller as issuer, and
        // the two can differ.
        pedido.setCodVendedor(Util.getVendedorSelecionado().getCodigo());
        pedido.setCodVendedorEmissor(Util.getVendedorLogado().getCodigo());
        // Flagged for export from creation; preencherPedido sets the flag again on save.
        pedido.setPrecisaExportar(true);
        return pedido;
    }

    /**
     * Passa os dados gravados no pedido para PedidoEmEdicao, de onde o cabeçalho e as abas leem.
     */
    private void carregarPedido(Pedido pedido) {
        // Copies header values only. The items are set by the caller when editing, and for a
        // duplicate they are already in PedidoEmEdicao.
        PedidoEmEdicao pedidoEmEdicao = PedidoEmEdicao.getInstance();
        pedidoEmEdicao.setPedidoOriginal(pedido);
        pedidoEmEdicao.setUniqueIdPedido(pedido.getUniqueID());
        pedidoEmEdicao.setNumPedido(pedido.getNumPedido());
        pedidoEmEdicao.setNumPedidoOrigem(pedido.getNumPedidoOrigem());
        pedidoEmEdicao.setClienteDoPedido(pedido.getCliente());
        // At load the previous client equals the current one; aplicarCliente later moves the
        // outgoing client into clienteAntigo before setting a new one.
        pedidoEmEdicao.setClienteAntigo(pedido.getCliente());
        pedidoEmEdicao.setConfigTipoPedido(pedido.getConfigTipoPedido());
        pedidoEmEdicao.setCodFilialUnidade(pedido.getCodFilialUnidade());
        pedidoEmEdicao.setCodListaPreco(pedido.getCodListaPreco());
        pedidoEmEdicao.setCondicaoPagamento(pedido.getCondicaoPagamento());
        // A missing payment condition, and likewise a missing payment form, counts as a 0%
        // percentage.
        pedidoEmEdicao.setPercDescontoCondicaoPagamento(pedido.getCondicaoPagamento() == null ? 0 : pedido.getCondicaoPagamento().getPercJurosDesconto());
        pedidoEmEdicao.setFormaPagamento(pedido.getFormaPagamento());
        pedidoEmEdicao.setPercDescontoFormaPagamento(pedido.getFormaPagamento() == null ? 0 : pedido.getFormaPagamento().getPercJurosDesconto());
        pedidoEmEdicao.setTipoFrete(pedido.getObjTipoFrete());
        // The discount type is read back from Realm by its code; an empty code leaves it null.
        pedidoEmEdicao.setTipoDesconto(Util.isEmpty(pedido.getCodTipoDesconto()) ? null
                : CustomRealmQuerys.copiarPrimeiroByColunaValor(TipoDesconto.class, "codTipoDesconto", pedido.getCodTipoDesconto()));
        // A null freight value becomes 0, so both the money field and the header sync get a
        // number.
        pedidoEmEdicao.setValorFrete(pedido.getValorFrete() == null ? 0 : pedido.getValorFrete());
        pedidoEmEdicao.setValorDespesasAcessorias(pedido.getValorDespesasAcessorias());
        pedidoEmEdicao.setValorDescontoDestacado(pedido.getDescontoDestacado());
        pedidoEmEdicao.setPercDescontoSobreDesconto(pedido.getPercDescontoSobreDesconto());
        pedidoEmEdicao.setTipodescontoPedido(pedido.getTipoDesconto());
        pedidoEmEdicao.setJsonCamposAuxiliares(pedido.getJsonCamposAuxiliares());
        pedidoEmEdicao.setJsonDescontosAcrescimos(pedido.getJsonDescontosAcrescimos());
        pedidoEmEdicao.setCodSegmento(pedido.getIdSegmento());
        pedidoEmEdicao.setCodDivisaoVendas(pedido.getCodDivisaoVenda());
    }

    /**
     * Itens de um pedido anterior que ficaram nas tabelas temporárias e no Realm não podem entrar
     * no novo.
     */
    private static void limparDadosTemporarios() {
        // Static because fecharTela also runs it. It is called when opening a new or edited order
        // and when closing the screen, but not when opening a duplicate.
        ItemPedidoTempDAO.getInstance().excluirTodos();
        ItemPedidoGradeTempDAO.getInstance().excluirTodos();
        CustomRealmQuerys.excluirTodos(ItemPedidoRealmModel.class);
    }

    //endregion

    //region Campos do cabeçalho

    private void mapearCampos() {
        tvNumPedido = findViewById(R.id.tvNumPedido);
        btnDescCliente = findViewById(R.id.btnDescCliente);
        spTipoPedido = findViewById(R.id.spTipoPedido);
        btnDescFilialUnidade = findViewById(R.id.btnDescFilialUnidade);
        btnDescSegmento = findViewById(R.id.btnDescSegmento);
        btnDescListaPreco = findViewById(R.id.btnDescListaPreco);
        btnDescCondicaoPagamento = findViewById(R.id.btnDescCondicaoPagamento);
        btnDescFormaPagamento = findViewById(R.id.btnDescFormaPagamento);
        btnDescTransportadora = findViewById(R.id.btnDescTransportadora);
        btnDescRedespacho = findViewById(R.id.btnDescRedespacho);
        spTipoFrete = findViewById(R.id.spTipoFrete);
        edtValorFrete = findViewById(R.id.edtValorFrete);
        spTipoDesconto = findViewById(R.id.spTipoDesconto);
        btnDescDivisaoVendas = findViewById(R.id.btnDescDivisaoVendas);
        btnDescEnderecoEntrega = findViewById(R.id.btnDescEnderecoEntrega);
        btnDescPedidoPrincipal = findViewById(R.id.btnDescPedidoPrincipal);
        edtOrdemCompra = findViewById(R.id.edtOrdemCompra);
        edtPrevisaoEntrega = findViewById(R.id.edtPrevisaoEntrega);
        edtObservacao = findViewById(R.id.edtObservacao);
        edtStatus = findViewById(R.id.edtStatus);
        cbEnviarPedidoNaProximaSincronizacao = findViewById(R.id.cbEnviarPedidoNaProximaSincronizacao);
        btnSalvar = findViewById(R.id.btnSalvar);
        btnCancelar = findViewById(R.id.btnCancelar);

        // All these views share this activity's onClick, which dispatches by view id. The order
        // type spinner is left out and uses the item-selected listener below.
        for (View view : new View[]{btnDescCliente, btnDescFilialUnidade, btnDescSegmento, btnDescListaPreco, btnDescCondicaoPagamento,
                btnDescFormaPagamento, btnDescTransportadora, btnDescRedespacho, spTipoFrete, spTipoDesconto,
                btnDescDivisaoVendas, btnDescEnderecoEntrega, btnDescPedidoPrincipal, btnSalvar, btnCancelar}) {
            view.setOnClickListener(this);
        }

        // The observation's length limit comes from the additional settings.
        edtObservacao.setFilters(new InputFilter[]{new InputFilter.LengthFilter(ConfiguracoesAdicionais.getQtdeCaracteresNaObservacaoPedido())});
        btnSalvar.setImageLeft(R.drawable.salvar);
        btnCancelar.setImageLeft(R.drawable.fechar);

        spTipoPedido.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections made by code while the flag is raised are ignored; only the other
                // selections reach alterarTipoPedido.
                if (!preenchendoTipoPedido) {
                    alterarTipoPedido(spTipoPedido.obterSelecionado());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        edtValorFrete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each text change writes the freight value to PedidoEmEdicao and marks the
                // summary tab stale. This also fires when preencherCampos sets the stored value.
                PedidoEmEdicao.getInstance().setValorFrete(edtValorFrete.getValue());
                PedidoEmEdicao.getInstance().setPrecisaAtualizarResumo(true);
            }
        });
    }

    /**
     * Cliente, tipo de pedido e lista de preço são sempre obrigatórios; os demais seguem a
     * obrigatoriedade configurada para o campo (chave actPedidoCad.<id do campo>).
     */
    private void aplicarObrigatoriedades() {
        btnDescCliente.setObrigatoriedade(ObrigatoriedadeCampo.OBRIGATORIO, findViewById(R.id.tvCliente));
        spTipoPedido.setObrigatoriedade(ObrigatoriedadeCampo.OBRIGATORIO, findViewById(R.id.tvTipoPedido));
        btnDescListaPreco.setObrigatoriedade(ObrigatoriedadeCampo.OBRIGATORIO, findViewById(R.id.tvListaPreco));

        aplicarObrigatoriedade(btnDescFilialUnidade, R.id.tvFilialUnidade);
        // o segmento só aparece (e é obrigatório) quando a empresa grava o segmento no pedido
        new ExibicaoCampoSegmento().setBtnDescSegmento(btnDescSegmento).setTvSegmento(findViewById(R.id.tvSegmento)).executar();
        aplicarObrigatoriedade(btnDescCondicaoPagamento, R.id.tvCondicaoPagamento);
        aplicarObrigatoriedade(btnDescFormaPagamento, R.id.tvFormaPagamento);
        aplicarObrigatoriedade(btnDescTransportadora, R.id.tvTransportadora);
        aplicarObrigatoriedade(btnDescRedespacho, R.id.tvRedespacho);
        aplicarObrigatoriedade(spTipoFrete, R.id.tvTipoFrete);
        aplicarObrigatoriedade(spTipoDesconto, R.id.tvTipoDesconto);
        aplicarObrigatoriedade(btnDescDivisaoVendas, R.id.tvDivisaoVendas);
        aplicarObrigatoriedade(btnDescEnderecoEntrega, R.id.tvEnderecoEntrega);
        // The money, text, date and check fields use the same name-based lookup but have their own
        // setters, so they are set one by one.
        edtValorFrete.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(this, edtValorFrete.getName()), findViewById(R.id.tvValorFrete));
        // When PedidoEmEdicao requires a purchase order number, the field is mandatory whatever
        // its own configuration says.
        edtOrdemCompra.setObrigatoriedade(PedidoEmEdicao.getInstance().getExigeOrdemDeCompra() ? ObrigatoriedadeCampo.OBRIGATORIO
                : ObrigatoriedadeCampo.getObrigatoriedade(this, edtOrdemCompra.getName()), findViewById(R.id.tvOrdemCompra));
        edtPrevisaoEntrega.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(this, edtPrevisaoEntrega.getName()), findViewById(R.id.tvPrevisaoEntrega));
        edtObservacao.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(this, edtObservacao.getName()), findViewById(R.id.tvObservacao));
        cbEnviarPedidoNaProximaSincronizacao.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(this, cbEnviarPedidoNaProximaSincronizacao.getName()));

        // O pedido principal só aparece para os tipos de pedido que se vinculam a outro.
        boolean vinculaPedido = PedidoEmEdicao.getInstance().getConfigTipoPedido() != null
                && PedidoEmEdicao.getInstance().getConfigTipoPedido().isExigeVinculoComPedido();
        // A type with isExigeVinculoComPedido true makes the main order mandatory; no type, or a
        // type without that flag, marks the field as unused.
        btnDescPedidoPrincipal.setObrigatoriedade(vinculaPedido ? ObrigatoriedadeCampo.OBRIGATORIO : ObrigatoriedadeCampo.NAO_UTILIZADO,
                findViewById(R.id.tvPedidoPrincipal));
    }

    /**
     * Reads the configured rule by the button's name and marks the given label to match.
     */
    private void aplicarObrigatoriedade(MyButton campo, int idLabel) {
        campo.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(this, campo.getName()), findViewById(idLabel));
    }

    private void preencherCampos() throws Exception {
        PedidoEmEdicao pedidoEmEdicao = PedidoEmEdicao.getInstance();
        Pedido pedido = pedidoEmEdicao.getPedidoOriginal();
        // a reserva de estoque (pedidos ainda não enviados) é refeita para cada pedido aberto
        CtrlSaldoEstoque.newInstance();

        // The label resource and the order number are joined by a space.
        tvNumPedido.setText(String.format("%s %s", getString(R.string.NumPedido), pedido.getNumPedido()));

        // The flag stays raised while the spinner is filled and set, so these selections made by
        // code don't start a type change with its scenario check.
        preenchendoTipoPedido = true;
        spTipoPedido.iniciarAdapter(this, pedidoEmEdicao.getTiposPedidoDisponiveis());
        if (pedidoEmEdicao.getConfigTipoPedido() != null) {
            spTipoPedido.setarConfigTipoPedido(pedidoEmEdicao.getConfigTipoPedido().getCodTipoPedido());
        }
        preenchendoTipoPedido = false;

        Cliente cliente = pedidoEmEdicao.getCliente();
        // A new order opened with a uniqueIdCliente extra and no client yet takes the full
        // aplicarCliente path: seller rules, defaults and validations. Any other case only sets
        // the button text.
        if (cliente == null && tipoCadastro == TipoCadastroPedido.NOVO && getIntent().hasExtra("uniqueIdCliente")) {
            aplicarCliente(ClienteDAO.getInstance().FindOneByUniqueId(getIntent().getStringExtra("uniqueIdCliente")));
        } else {
            preencherCliente(cliente);
        }
        if (pedidoEmEdicao.getConfigTipoPedido() == null) {
            // Sem tipo vindo do pedido ou do cliente, vale o primeiro da lista.
            pedidoEmEdicao.setConfigTipoPedido(spTipoPedido.obterSelecionado());
        }

        // These run after the client step, so a client's defaults show up. Carrier, redispatch,
        // address and main order are read from the order itself rather than from PedidoEmEdicao.
        preencherFilialUnidade(pedidoEmEdicao.getFilialUnidade());
        // Reserved stock is computed now that the branch and the type are known.
        calcularEstoqueReservado();
        preencherSegmento(pedidoEmEdicao.getCodSegmento());
        preencherListaPreco(pedidoEmEdicao.getListaPreco());
        preencherCondicaoPagamento(pedidoEmEdicao.getCondicaoPagamento());
        preencherFormaPagamento(pedidoEmEdicao.getFormaPagamento());
        // preencherTransportadora and preencherRedespacho also write the code back into the order,
        // so passing the order's own value keeps it unchanged.
        preencherTransportadora(pedido.getTransportadora());
        preencherRedespacho(pedido.getRedespacho());
        preencherTipoFrete(pedidoEmEdicao.getTipoFrete());
        preencherTipoDesconto(pedidoEmEdicao.getTipoDesconto());
        preencherDivisaoVendas(pedidoEmEdicao.getCodDivisaoVendas());
        preencherEnderecoEntrega(pedido.getUniqueIdEnderecoEntrega());
        preencherPedidoPrincipal(pedido.getUniqueIDPedidoPrincipal());

        // Setting the value fires the freight TextWatcher, which marks the summary stale.
        edtValorFrete.setValue(pedidoEmEdicao.getValorFrete());
        edtOrdemCompra.setText(pedido.getNumOrdemCompra());
        edtPrevisaoEntrega.setData(pedido.getPrevisaoEntrega());
        // Only a new order gets the suggested delivery date, which replaces the date just set from
        // the order.
        if (tipoCadastro == TipoCadastroPedido.NOVO) {
            sugerirPrevisaoEntrega();
        }
        edtObservacao.setText(pedido.getObservacao());
        // Checked if the order is marked to sync, and forced on when the field is mandatory.
        cbEnviarPedidoNaProximaSincronizacao.setChecked(pedido.isSincronizar()
                || ObrigatoriedadeCampo.getObrigatoriedade(this, cbEnviarPedidoNaProximaSincronizacao.getName()) == ObrigatoriedadeCampo.OBRIGATORIO);

        new ExibicaoStatusPedido().setEdtStatus(edtStatus).setTvStatus(findViewById(R.id.tvStatus)).executar();
        // The client locks run after every field is filled; then the header goes into the order,
        // and the credit limit is refreshed with the client now in place.
        ajustarBloqueiosDoCliente();
        atualizarPedidoOriginal();
        atualizarLimiteDeCredito();
    }

    /**
     * O crédito disponível é o do cliente do pedido; sem cliente, ou com a verificação de limite desligada, não há o que mostrar.
     */
    private void atualizarLimiteDeCredito() {
        if (PedidoEmEdicao.getInstance().getCliente() != null && ConfiguracoesAdicionais.getInstance().isHabilitadoLimiteDeCredito()) {
            PedidoEmEdicao.getInstance().getValidacaoLimiteDeCredito().atualizarTextview();
        }
    }

    /**
     * Um pedido que não pode ser alterado só é mostrado: campos desligados, sem salvar.
     */
    private void ajustarEdicaoBloqueada() {
        if (!PedidoEmEdicao.getInstance().isEdicaoBloqueada()) {
            return;
        }

        // Every header input is disabled, including the type spinner that the click-listener list
        // left out.
        for (View view : new View[]{btnDescCliente, spTipoPedido, btnDescFilialUnidade, btnDescSegmento, btnDescListaPreco, btnDescCondicaoPagamento,
                btnDescFormaPagamento, btnDescTransportadora, btnDescRedespacho, spTipoFrete, edtValorFrete, spTipoDesconto,
                btnDescDivisaoVendas, btnDescEnderecoEntrega, btnDescPedidoPrincipal, edtOrdemCompra, edtPrevisaoEntrega,
                edtObservacao, cbEnviarPedidoNaProximaSincronizacao}) {
            view.setEnabled(false);
        }
        // Without the save button, Back and Cancel are the only ways out, and both close a locked
        // order without asking.
        ViewUtils.ocultarView(btnSalvar);

        // The caller may pass a message explaining the lock; when it is missing or empty, nothing
        // is shown.
        String mensagem = getIntent().getStringExtra("mensagemBloqueioEdicao");
        if (Util.isNotEmpty(mensagem)) {
            MetodosBaseActivity.ExibeMensagemAlert(this, getString(R.string.atencao), mensagem);
        }
    }

    /**
     * Os campos que o cliente trava (lista, condição, forma, filial e tipo de pedido) ficam
     * desligados enquanto ele for o cliente do pedido.
     */
    private void ajustarBloqueiosDoCliente() {
        PedidoEmEdicao pedidoEmEdicao = PedidoEmEdicao.getInstance();
        boolean temCliente = pedidoEmEdicao.getCliente() != null;
        // Each lock applies only while there is a client, so removing the client re-enables these
        // fields.
        btnDescFilialUnidade.setEnabled(!(temCliente && pedidoEmEdicao.isBloquearFilialUnidade()));
        // a lista travada pelo cliente ainda deixa escolher entre as listas adicionais dele
        btnDescListaPreco.setEnabled(!(temCliente && pedidoEmEdicao.isBloquearListaPreco() && !pedidoEmEdicao.getCliente().temListasDePrecoAdicionais()));
        btnDescCondicaoPagamento.setEnabled(!(temCliente && pedidoEmEdicao.isBloquearCondPagamento()));
        btnDescFormaPagamento.setEnabled(!(temCliente && pedidoEmEdicao.isBloquearFormaPagamento()));
        spTipoPedido.setEnabled(!(temCliente && pedidoEmEdicao.isBloquearConfigTipoPedido()));
        // The client button depends only on the bloqueiaBotaoCliente extra, not on the client.
        btnDescCliente.setEnabled(!getIntent().getBooleanExtra("bloqueiaBotaoCliente", false));
    }

    //endregion

    //region Abas

    private void montarAbas() {
        TabHost tabHost = getTabHost();
        // The header tab shows a view from this layout, while the items and summary tabs are
        // separate activities hosted in the TabHost.
        tabHost.addTab(tabHost.newTabSpec(ABA_CABECALHO).setIndicator(getString(R.string.pedido_cad_aba_cabecalho)).setContent(R.id.scrollCabecalho));
        tabHost.addTab(tabHost.newTabSpec(ABA_ITENS).setIndicator(getString(R.string.Itens))
                .setContent(new Intent(this, actPedidoAbaItens.class)));
        tabHost.addTab(tabHost.newTabSpec(ABA_RESUMO).setIndicator(getString(R.string.resumo))
                .setContent(new Intent(this, actPedidoAbaResumo.class)));
        // The fourth tab, if any, is either the Flutter tab or the native extra-fields tab.
        adicionarAbaCamposAuxiliares(tabHost);

        // Set after the tabs are added, so building them does not run onTrocarAba.
        tabHost.setOnTabChangedListener(this::onTrocarAba);
    }

    /**
     * Os campos auxiliares do pedido vêm na aba do Flutter quando a empresa a habilitou e o tipo
     * do pedido tem campos; senão, na aba nativa de campos adicionais, quando a classe tem campos.
     */
    private void adicionarAbaCamposAuxiliares(TabHost tabHost) {
        if (usaCamposAuxiliaresFlutter()) {
            tabHost.addTab(tabHost.newTabSpec(ABA_CAMPOS_AUXILIARES).setIndicator(getString(R.string.adicionais))
                    .setContent(new Intent(this, actAppDemanderCamposAuxiliaresPedido.class)));
            // When the Flutter tab is used, no builder is stored here.
            return;
        }

        AbaCamposAdicionaisBuilder builder = new AbaCamposAdicionaisBuilder()
                .comTabHost(tabHost)
                .comContext(this)
                .comNomeClasse(actAbaCamposAdicionais.ACT_PEDIDO);
        builder.adicionarAbaNoTabHost();
        // Stored in PedidoEmEdicao so that onTrocarAba and validarCamposAdicionaisNativos can
        // reach it.
        PedidoEmEdicao.getInstance().setAbaCamposAdicionaisBuilder(builder);
    }

    private boolean usaCamposAuxiliaresFlutter() {
        // Both conditions must hold: the setting is on, and auxiliary fields exist for the order
        // class and the current type code. salvar checks this again with the type current at that
        // moment.
        return ConfiguracoesAdicionais.getInstance().habilitarFlutterNativoAndroidCamposAuxiliares()
                && CamposAuxiliares.existeParaClasseAndCodTipoPedido(CampoAuxiliarClasse.actPedido.name(),
                PedidoEmEdicao.getInstance().getCodConfigTipoPedido());
    }

    private void onTrocarAba(String idAba) {
        try {
            // The order is refreshed first because the item and summary tabs read it.
            atualizarPedidoOriginal();
            PedidoEmEdicao pedidoEmEdicao = PedidoEmEdicao.getInstance();
            if (pedidoEmEdicao.getAbaCamposAdicionaisBuilder() != null) {
                // Passes the opened tab's tag to the native extra-fields builder.
                pedidoEmEdicao.getAbaCamposAdicionaisBuilder().setAbriuAbaCamposAdicionais(idAba);
            }

            // The flag is cleared before the refresh; recalcularItensDoPedido sets it when items
            // were recalculated while another tab was showing.
            if (ABA_ITENS.equals(idAba) && pedidoEmEdicao.getActPedidoAbaItens() != null && pedidoEmEdicao.isPrecisaAtualizarItens()) {
                pedidoEmEdicao.setPrecisaAtualizarItens(false);
                pedidoEmEdicao.getActPedidoAbaItens().atualizarAba();
            }

            // an empty order opens its only way of adding items at once
            if (ABA_ITENS.equals(idAba) && pedidoEmEdicao.getActPedidoAbaItens() != null) {
                pedidoEmEdicao.getActPedidoAbaItens().abrirInclusaoItensAutomaticamente();
            }

            if (ABA_RESUMO.equals(idAba) && pedidoEmEdicao.getActPedidoAbaResumo() != null) {
                // The summary is redrawn on every visit to its tab.
                pedidoEmEdicao.getActPedidoAbaResumo().atualizarTela();
            }
        } catch (Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(this, e);
        }
    }

    //endregion

    //region Seleções

    @Override
    public void onClick(View view) {
        try {
            // An exception from any branch, such as validarClienteSelecionado, ends in an alert,
            // and no search opens.
            int id = view.getId();
            if (id == R.id.btnSalvar) {
                salvar();
            } else if (id == R.id.btnCancelar) {
                onFecharTelaPedido(this);
            } else if (id == R.id.btnDescCliente) {
                // Opens the client list in pick mode; the answer comes back as uniqueIdCliente.
                abrirPesquisa(actClienteListagem.class, PES_CLIENTE, new Intent().putExtra("modoPesquisa", true));
            } else if (id == R.id.btnDescFilialUnidade) {
                selecionarFilialUnidade();
            } else if (id == R.id.btnDescSegmento) {
                selecionarSegmento();
            } else if (id == R.id.btnDescListaPreco) {
                // Price lists are filtered by the current branch, client and type; a null client
                // and type 0 are passed when those are missing.
                abrirPesquisa(actListaPrecoPes.class, PES_LISTA_PRECO, new Intent()
                        .putExtra("codFilialUnidade", PedidoEmEdicao.getInstance().getCodFilialUnidade())
                        .putExtra("uniqueIdCliente", obterUniqueIdCliente())
                        .putExtra("codTipoPedido", obterCodTipoPedido()));
            } else if (id == R.id.btnDescCondicaoPagamento) {
                // Payment conditions are filtered by client, price list, the chosen payment form
                // and type, and payment forms by client, condition and type, so each choice
                // narrows the other.
                abrirPesquisa(actCondicaoPagamentoPes.class, PES_CONDICAO_PAGAMENTO, new Intent()
                        .putExtra("uniqueID", obterUniqueIdCliente())
                        .putExtra("codListaPreco", PedidoEmEdicao.getInstance().getCodListaPreco())
                        .putExtra("codFormaPagamento", PedidoEmEdicao.getInstance().getCodFormaPagamento())
                        .putExtra("codTipoPedido", obterCodTipoPedido()));
            } else if (id == R.id.btnDescFormaPagamento) {
                abrirPesquisa(actFormaPagamentoPes.class, PES_FORMA_PAGAMENTO, new Intent()
                        .putExtra("uniqueID", obterUniqueIdCliente())
                        .putExtra("codCondicaoPagamento", PedidoEmEdicao.getInstance().getCodCondicaoPagamento())
                        .putExtra("codTipoPedido", obterCodTipoPedido()));
            } else if (id == R.id.btnDescTransportadora) {
                // The same search serves both carrier and redispatch; campoPolitica tells it which
                // field policy filters the list.
                abrirPesquisa(actTransportadoraPes.class, PES_TRANSPORTADORA, new Intent().putExtra("campoPolitica", CampoPedido.TRANSPORTADORA.getValor()));
            } else if (id == R.id.btnDescRedespacho) {
                abrirPesquisa(actTransportadoraPes.class, PES_REDESPACHO, new Intent().putExtra("campoPolitica", CampoPedido.REDESPACHO.getValor()));
            } else if (id == R.id.spTipoFrete) {
                abrirPesquisa(actTipoFreteListagem.class, PES_TIPO_FRETE, new Intent());
            } else if (id == R.id.spTipoDesconto) {
                abrirPesquisa(actTipoDescontoListagem.class, PES_TIPO_DESCONTO, new Intent());
            } else if (id == R.id.btnDescDivisaoVendas) {
                abrirPesquisa(actPesquisaDivisaoVendas.class, PES_DIVISAO_VENDAS, new Intent());
            } else if (id == R.id.btnDescEnderecoEntrega) {
                // Delivery address and main order need a client: without one the check throws, and
                // the search does not open.
                validarClienteSelecionado();
                abrirPesquisa(actEnderecoEntregaLista.class, PES_ENDERECO_ENTREGA, new Intent()
                        .putExtra("uniqueIdCliente", obterUniqueIdCliente())
                        .putExtra("modoPesquisa", true)
                        .putExtra("actPedidoCad", true));
            } else if (id == R.id.btnDescPedidoPrincipal) {
                validarClienteSelecionado();
                abrirPesquisa(actPedidoPrincipalList.class, PES_PEDIDO_PRINCIPAL, new Intent()
                        .putExtra("uniqueIdCliente", obterUniqueIdCliente())
                        .putExtra("uniqueIDPedido", PedidoEmEdicao.getInstance().getUniqueIdPedido()));
            }
        } catch (Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(this, e);
        }
    }

    private void abrirPesquisa(Class<?> tela, int requestCode, Intent extras) {
        // The given Intent already carries the extras; only its target class is set here.
        startActivityForResult(extras.setClass(this, tela), requestCode);
    }

    private String obterUniqueIdCliente() {
        Cliente cliente = PedidoEmEdicao.getInstance().getCliente();
        // Null when there is no client; the searches receive it as it is.
        return cliente == null ? null : cliente.getUniqueId();
    }

    private int obterCodTipoPedido() {
        ConfigTipoPedido configTipoPedido = PedidoEmEdicao.getInstance().getConfigTipoPedido();
        // 0 stands for "no type" both in the extras and in the order.
        return configTipoPedido == null ? 0 : configTipoPedido.getCodTipoPedido();
    }

    private void validarClienteSelecionado() throws Exception {
        if (PedidoEmEdicao.getInstance().getCliente() == null) {
            throw new ETryedExceptionSemSentry(getString(R.string.cliente_nao_informado));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search, or one that returns no data, changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        try {
            switch (requestCode) {
                case PES_CLIENTE:
                    // The client and the price list go through the scenario check, and their own
                    // flows call aoAlterarCampo after it accepts.
                    selecionarCliente(ClienteDAO.getInstance().FindOneByUniqueId(data.getStringExtra("uniqueIdCliente")));
                    break;
                case PES_LISTA_PRECO:
                    selecionarListaPreco(ListaPrecoDAO.getInstance().FindOneByCodigo(data.getStringExtra("codigo")));
                    break;
                case PES_CONDICAO_PAGAMENTO:
                    // The condition goes to ExibicaoBtnCondicaoPagamento with this screen as its
                    // IHandlerCondicaoFormaPagamento, so the button is filled or cleared through
                    // preencherCondicaoPagamento or limparCondicaoPagamento. The items are
                    // recalculated through the callback it is given.
                    new ExibicaoBtnCondicaoPagamento()
                            .setActivity(this)
                            .setiCondicaoFormaPagamento(this)
                            .setCondicaoPagamento(CondicaoPagamentoDAO.getInstance().FindOneByCodigo(data.getStringExtra("codigo")))
                            .setAoAlterarDados(this::recalcularItensDoPedido)
                            .executar();
                    break;
                case PES_FORMA_PAGAMENTO:
                    // Same path as the condition, applied to the payment form.
                    new ExibicaoBtnFormaPagamento()
                            .setActivity(this)
                            .setiCondicaoFormaPagamento(this)
                            .setFormaPagamento(FormaPagamentoDAO.getInstance().FindOneByCodigo(data.getStringExtra("codigo")))
                            .setAoAlterarDados(this::recalcularItensDoPedido)
                            .executar();
                    break;
                case PES_TRANSPORTADORA:
                    // The carrier is looked up again by the returned code, and
                    // preencherTransportadora writes it into the order.
                    preencherTransportadora(TransportadoraDAO.getInstance().FindOneByCodigo(data.getStringExtra("codigo")));
                    break;
                case PES_REDESPACHO:
                    preencherRedespacho(TransportadoraDAO.getInstance().FindOneByCodigo(data.getStringExtra("codigo")));
                    break;
                case PES_TIPO_FRETE:
                    // The freight type is looked up in Realm by idTipoFrete; a missing extra reads
                    // as 0.
                    TipoFrete tipoFrete = CustomRealmQuerys.copiarPrimeiroByColunaValor(TipoFrete.class, "idTipoFrete",
                            data.getIntExtra("idTipoFrete", 0));
                    PedidoEmEdicao.getInstance().setTipoFrete(tipoFrete);
                    preencherTipoFrete(tipoFrete);
                    // Changing the freight type re-runs the freight policy, which can impose a
                    // carrier or require redispatch.
                    PedidoEmEdicao.getInstance().atualizarPoliticasFrete();
                    break;
                case PES_TIPO_DESCONTO:
                    TipoDesconto tipoDesconto = CustomRealmQuerys.copiarPrimeiroByColunaValor(TipoDesconto.class, "idTipoDesconto",
                            data.getIntExtra("idTipoDesconto", 0));
                    PedidoEmEdicao.getInstance().setTipoDesconto(tipoDesconto);
                    preencherTipoDesconto(tipoDesconto);
                    break;
                case PES_DIVISAO_VENDAS:
                    // The division code goes to PedidoEmEdicao, and the button text is looked up
                    // by that same code.
                    PedidoEmEdicao.getInstance().setCodDivisaoVendas(data.getStringExtra("codigo"));
                    preencherDivisaoVendas(data.getStringExtra("codigo"));
                    break;
                case PES_ENDERECO_ENTREGA:
                    // Address and main order are written straight into the order, not into
                    // PedidoEmEdicao.
                    PedidoEmEdicao.getInstance().getPedidoOriginal().setUniqueIdEnderecoEntrega(data.getStringExtra("idEnderecoEntrega"));
                    preencherEnderecoEntrega(data.getStringExtra("idEnderecoEntrega"));
                    break;
                case PES_PEDIDO_PRINCIPAL:
                    PedidoEmEdicao.getInstance().getPedidoOriginal().setUniqueIDPedidoPrincipal(data.getStringExtra("uniqueIDPedido"));
                    preencherPedidoPrincipal(data.getStringExtra("uniqueIDPedido"));
                    break;
            }
            // Runs after every case with the field that search changes. Client, price list,
            // address and main order map to null, so for them nothing happens here.
            aoAlterarCampo(CAMPO_DA_PESQUISA[requestCode]);
        } catch (Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(this, e);
        }
    }

    /**
     * Trocar o cliente, a lista de preço, o tipo de pedido ou a filial muda o cenário dos itens já
     * adicionados, então a troca passa por VerificacaoProdutosAlteracaoCenario.
     */
    private void confirmarAlteracaoCenario(String campo, Runnable alterar) {
        // The overload without a refusal action passes null as manter.
        confirmarAlteracaoCenario(campo, alterar, null);
    }

    private void confirmarAlteracaoCenario(String campo, Runnable alterar, Runnable manter) {
        // alterar is the success action and manter the failure action; the field's label is passed
        // as the change type.
        new VerificacaoProdutosAlteracaoCenario()
                .setContext(this)
                .setTipoAlteracao(campo)
                .setExecutarValidacaoSucesso(alterar)
                .setExecutarValidacaoFalha(manter)
                .executar();
    }

    private void selecionarCliente(Cliente cliente) {
        // A client that isn't found comes in as null and is ignored.
        if (cliente == null) {
            return;
        }
        // The client is applied and stock is reserved again only after the check accepts; a
        // refusal shows that the client was not changed.
        confirmarAlteracaoCenario(getString(R.string.Cliente), () -> {
            try {
                aplicarCliente(cliente);
                calcularEstoqueReservado();
            } catch (Exception e) {
                MetodosBaseActivity.ExibeExceptionAlert(this, e);
            }
        }, () -> MetodosBaseActivity.ExibeMensagemAlert(this, getString(R.string.pedido_cad_cliente_nao_alterado)));
    }

    /**
     * O cliente passa pelas regras de emissão do vendedor e, sendo aceito, traz os seus padrões de
     * tipo de pedido, filial, lista, condição, forma, transportadora e divisão de vendas.
     */
    private void aplicarCliente(Cliente cliente) throws Exception {
        if (cliente == null) {
            return;
        }
        // Throws when the seller may not issue orders to this client. The caller shows the error,
        // nothing below runs, and the client stays as it was.
        CtrlRegraEmissaoPedidoParaCliente.verificarEmissaoPedidoParaEsseCliente(Util.getVendedorSelecionado(), cliente);

        PedidoEmEdicao pedidoEmEdicao = PedidoEmEdicao.getInstance();
        // The outgoing client is kept as clienteAntigo before the new one is set.
        pedidoEmEdicao.setClienteAntigo(pedidoEmEdicao.getCliente());
        pedidoEmEdicao.setClienteDoPedido(cliente);
        // a validação de limite guarda o cliente que calculou: outro cliente pede uma nova
        pedidoEmEdicao.inicializarLimiteDeCredito(findViewById(R.id.tvLimiteDeCredito), findViewById(R.id.imgLimiteDeCredito));
        preencherCliente(cliente);

        // Each default replaces the current value only when the client has one; for example, a
        // client without a price list leaves the order's list in place.
        if (cliente.getConfigTipoPedido() != null) {
            pedidoEmEdicao.setConfigTipoPedido(cliente.getConfigTipoPedido());
            // The flag keeps this selection made by code from starting a second type change.
            preenchendoTipoPedido = true;
            spTipoPedido.setarConfigTipoPedido(cliente.getConfigTipoPedido().getCodTipoPedido());
            preenchendoTipoPedido = false;
        }
        if (cliente.getFilialUnidade() != null) {
            pedidoEmEdicao.setFilialUnidade(cliente.getFilialUnidade());
            preencherFilialUnidade(cliente.getFilialUnidade());
        }
        if (cliente.getListaPreco() != null) {
            pedidoEmEdicao.setListaPreco(cliente.getListaPreco());
            preencherListaPreco(cliente.getListaPreco());
        }
        // Condition and payment form go through the fillers, which also update their percentages.
        if (cliente.getCondicaoPagamento() != null) {
            preencherCondicaoPagamento(cliente.getCondicaoPagamento());
        }
        if (cliente.getFormaPagamento() != null) {
            preencherFormaPagamento(cliente.getFormaPagamento());
        }
        if (Util.isNotEmpty(cliente.getCodTransportadora())) {
            preencherTransportadora(TransportadoraDAO.getInstance().FindOneByCodigo(cliente.getCodTransportadora()));
        }
        // The client's sales division is used only while the order has none.
        if (Util.isNotEmpty(cliente.getCodDivisaoVendas()) && Util.isEmpty(pedidoEmEdicao.getCodDivisaoVendas())) {
            pedidoEmEdicao.setCodDivisaoVendas(cliente.getCodDivisaoVendas());
            preencherDivisaoVendas(cliente.getCodDivisaoVendas());
        }
        sugerirEnderecoEntrega(cliente);
        // After the defaults come the locks, the freight policy, the item recalculation, the
        // credit limit and then the field policy for CLIENTE.
        ajustarBloqueiosDoCliente();
        pedidoEmEdicao.atualizarPoliticasFrete();
        recalcularItensDoPedido();
        atualizarLimiteDeCredito();
        aoAlterarCampo(CampoPedido.CLIENTE);
        // Next, the client's integration observation, when needed, and, when the setting is on,
        // the client goals screen opened with the client's code.
        cliente.abreObservacaoIntegracaoClienteSeNecessario(this);
        if (ConfiguracoesAdicionais.isExibirMetaClienteEmissaoPedido()) {
            startActivity(new Intent(this, actListaMetaCliente.class).putExtra(actListaMetaCliente.COD_CLIENTE, cliente.getCodigo()));
        }

        // The inactive-client check and the pending-issues check each take removerCliente as the
        // action that drops the client.
        new ValidacaoEmissaoPedidoClienteInativo()
                .setCliente(cliente)
                .executarSeNaoPermite(this::removerCliente)
                .executar();

        new ValidacaoEmissaoPedidoClienteComPendencias()
                .setActivity(this)
                .setCliente(cliente)
                .setExecutarAoSair(this::removerCliente)
                .executar();
    }

    /**
     * Com a sugestão de endereço ligada, o cliente que tem um único endereço de entrega permitido
     * ao vendedor e à filial do pedido já o leva para o pedido.
     */
    private void sugerirEnderecoEntrega(Cliente cliente) {
        // A setting of 0 turns the suggestion off.
        if (ConfiguracoesAdicionais.selecionarEnderecosAutomaticamente() == 0) {
            return;
        }
        // The Realm closes when the block ends; only the single address's uniqueId is kept from
        // it.
        try (Realm realm = RealmUtils.getRealm()) {
            // Addresses are filtered by client, selected seller and the order's current branch,
            // with no typed text.
            List<EnderecoEntrega> enderecos = EnderecoEntrega.listarAtivosDoIdClienteComFiltroParaValidacoes(realm, new FiltroEnderecoEntrega()
                    .setFiltroDigitado("")
                    .setUniqueIdCliente(cliente.getUniqueId())
                    .setCodVendedor(Util.getVendedorSelecionado().getCodigo())
                    .setCodFilial(PedidoEmEdicao.getInstance().getCodFilialUnidade()));
            // Exactly one address is needed; none or several leave the field for the user to fill.
            if (enderecos.size() == 1) {
                PedidoEmEdicao.getInstance().getPedidoOriginal().setUniqueIdEnderecoEntrega(enderecos.get(0).getUniqueId());
                preencherEnderecoEntrega(enderecos.get(0).getUniqueId());
            }
        }
    }

    private void removerCliente() {
        // Only the client is cleared; the defaults it brought, such as list, condition or branch,
        // stay on the order.
        PedidoEmEdicao.getInstance().setClienteDoPedido(null);
        preencherCliente(null);
        ajustarBloqueiosDoCliente();
    }

    private void alterarTipoPedido(ConfigTipoPedido configTipoPedido) {
        ConfigTipoPedido atual = PedidoEmEdicao.getInstance().getConfigTipoPedido();
        // Nothing happens for a null pick or for the type the order already has, so reselecting
        // the same type never asks for confirmation.
        if (configTipoPedido == null || (atual != null && atual.getCodTipoPedido() == configTipoPedido.getCodTipoPedido())) {
            return;
        }
        confirmarAlteracaoCenario(getString(R.string.pedido_cad_tipo_pedido), () -> {
            PedidoEmEdicao.getInstance().setConfigTipoPedido(configTipoPedido);
            calcularEstoqueReservado();
            // Mandatory rules and the delivery date suggestion depend on the type, so they are
            // redone; a type that suggests a date replaces the one in the field.
            aplicarObrigatoriedades();
            sugerirPrevisaoEntrega();
            recalcularItensDoPedido();
            aoAlterarCampo(CampoPedido.TIPO_PEDIDO);
        }, () -> {
            // a troca recusada (só acontece com itens, logo com um tipo) devolve o spinner ao
            // tipo que o pedido continua tendo
            preenchendoTipoPedido = true;
            spTipoPedido.setarConfigTipoPedido(atual.getCodTipoPedido());
            preenchendoTipoPedido = false;
        });
    }

    private void selecionarFilialUnidade() {
        // The branches offered depend on the client; when none is found a toast shows and no
        // dialog opens.
        final List<FilialUnidade> filiais = FilialUnidadeDAO.getInstance().listar("", PedidoEmEdicao.getInstance().getCliente()).getLista();
        if (filiais.isEmpty()) {
            MetodosBaseActivity.ExibeMensagemToast(this, getString(R.string.nenhuma_filial_unidade_encontrada));
            return;
        }

        String[] descricoes = new String[filiais.size()];
        for (int i = 0; i < filiais.size(); i++) {
            descricoes[i] = filiais.get(i).getCodigoAndDescricao();
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.filial_unidade)
                .setItems(descricoes, (dialog, which) -> confirmarAlteracaoCenario(getString(R.string.filial_unidade), () -> {
                    // The tapped index picks the branch, which is applied only after the scenario
                    // check accepts; reserved stock, the freight policy and the items follow.
                    PedidoEmEdicao.getInstance().setFilialUnidade(filiais.get(which));
                    preencherFilialUnidade(filiais.get(which));
                    calcularEstoqueReservado();
                    PedidoEmEdicao.getInstance().atualizarPoliticasFrete();
                    recalcularItensDoPedido();
                    aoAlterarCampo(CampoPedido.FILIAL);
                }))
                .show();
    }

    /**
     * Os segmentos ativos; o escolhido filtra os produtos do pedido e define a cota de carregamento
     * em que ele entra.
     */
    private void selecionarSegmento() {
        // Only active segments are offered; the dialog title and the check label use the
        // configured segment label text.
        final List<Segmento> segmentos = CustomRealmQuerys.copiarTodosByColunaValor(Segmento.class, "ativo", true);
        String[] descricoes = new String[segmentos.size()];
        for (int i = 0; i < segmentos.size(); i++) {
            descricoes[i] = String.format("%s - %s", segmentos.get(i).getCodSegmento(), segmentos.get(i).getDescricao());
        }

        new AlertDialog.Builder(this)
                .setTitle(ConfiguracoesAdicionais.obterTextoLabelSegmento())
                .setItems(descricoes, (dialog, which) -> confirmarAlteracaoCenario(ConfiguracoesAdicionais.obterTextoLabelSegmento(), () -> {
                    // Only the code is stored, and the items are not recalculated for a segment.
                    PedidoEmEdicao.getInstance().setCodSegmento(segmentos.get(which).getCodSegmento());
                    preencherSegmento(segmentos.get(which).getCodSegmento());
                    aoAlterarCampo(CampoPedido.SEGMENTO);
                }))
                .show();
    }

    private void selecionarListaPreco(ListaPreco listaPreco) {
        // A null list, when the returned code found nothing, is ignored.
        if (listaPreco == null) {
            return;
        }
        confirmarAlteracaoCenario(getString(R.string.lista_de_preco), () -> {
            PedidoEmEdicao.getInstance().setListaPreco(listaPreco);
            preencherListaPreco(listaPreco);
            recalcularItensDoPedido();
            aoAlterarCampo(CampoPedido.LISTA_PRECO);
        });
    }

    /**
     * Os itens já adicionados levam os percentuais e a lista do cenário novo; as abas de itens e
     * resumo se atualizam na volta.
     */
    private void recalcularItensDoPedido() {
        // The order is refreshed first because the recalculation reads the new scenario from it;
        // with no items, that refresh is all that happens.
        atualizarPedidoOriginal();
        if (!PedidoEmEdicao.getInstance().temItensAdicionado()) {
            return;
        }
        new RecalculoItensDoPedidoTask()
                .setContext(this)
                .setActivity(this)
                .comExecutarAoFinalizar(() -> {
                    // Both tabs are marked stale when the task ends; onTrocarAba refreshes the
                    // items tab on its next visit.
                    PedidoEmEdicao.getInstance().setPrecisaAtualizarItens(true);
                    PedidoEmEdicao.getInstance().setPrecisaAtualizarResumo(true);
                })
                .execute();
    }

    //endregion

    //region Política de campos do pedido

    /**
     * Um campo que as políticas de campos usam como condição mudou: a política que vale agora
     * pode ser outra.
     */
    private void aoAlterarCampo(CampoPedido campo) {
        // A null field, or one that no active policy uses as a condition, skips the re-evaluation.
        if (campo != null && variaveisDasPoliticas.contains(campo)) {
            aplicarPoliticasDeCampos();
        }
    }

    /**
     * A política de campos que vale para o cabeçalho como está mostra, oculta, trava, filtra ou
     * preenche os campos que o seu JSON de regras nomeia; os que a política anterior controlava
     * voltam à configuração do próprio campo.
     */
    private void aplicarPoliticasDeCampos() {
        // With no active policy nothing changes, and camposComPolitica keeps its last value.
        if (!PoliticaCamposPedidoDAO.getInstance().existePoliticaAtiva()) {
            return;
        }
        PedidoEmEdicao pedidoEmEdicao = PedidoEmEdicao.getInstance();
        Pedido pedido = pedidoEmEdicao.getPedidoOriginal();
        // The policy that fits the current header, or null when none does.
        PoliticaCamposPedido politica = UcPoliticaCampo.obterPoliticaAplicada();
        // Suppose the old policy controlled FILIAL and the new one controls LISTA_PRECO. Both are
        // processed: FILIAL goes back to its own configuration and LISTA_PRECO follows the new
        // rules. A field in both lists appears twice, which the contains checks ignore.
        List<String> campos = new ArrayList<>(camposComPolitica);
        camposComPolitica = politica == null ? new ArrayList<>() : politica.obterCamposComPolitica();
        campos.addAll(camposComPolitica);

        // Each block passes the button, label and current code, a filler that stores and shows a
        // value (null clears it), the options the policy allows, and how to read an option's code.
        if (campos.contains(CampoPedido.FILIAL.getValor()))
            aplicarPolitica(CampoPedido.FILIAL, politica, btnDescFilialUnidade, R.id.tvFilialUnidade, pedidoEmEdicao.getCodFilialUnidade(), filial -> {
                // For the branch, both the object and its code are stored.
                pedidoEmEdicao.setFilialUnidade(filial);
                pedidoEmEdicao.setCodFilialUnidade(filial == null ? null : filial.getCodigo());
                preencherFilialUnidade(filial);
            }, uc -> uc.filtrarLista(FilialUnidadeDAO.getInstance().listar("", pedidoEmEdicao.getCliente()).getLista(), FilialUnidade::getCodigo), FilialUnidade::getCodigo);
        if (campos.contains(CampoPedido.SEGMENTO.getValor()))
            aplicarPolitica(CampoPedido.SEGMENTO, politica, btnDescSegmento, R.id.tvSegmento, pedidoEmEdicao.getCodSegmento(), segmento -> {
                pedidoEmEdicao.setCodSegmento(segmento == null ? null : segmento.getCodSegmento());
                preencherSegmento(pedidoEmEdicao.getCodSegmento());
            }, uc -> uc.filtrarLista(CustomRealmQuerys.copiarTodosByColunaValor(Segmento.class, "ativo", true), Segmento::getCodSegmento), Segmento::getCodSegmento);
        // The price list options follow the branch, client and type, so a branch set by the block
        // above already narrows them.
        if (campos.contains(CampoPedido.LISTA_PRECO.getValor()))
            aplicarPolitica(CampoPedido.LISTA_PRECO, politica, btnDescListaPreco, R.id.tvListaPreco, pedidoEmEdicao.getCodListaPreco(), listaPreco -> {
                pedidoEmEdicao.setListaPreco(listaPreco);
                pedidoEmEdicao.setCodListaPreco(listaPreco == null ? null : listaPreco.getCodigo());
                preencherListaPreco(listaPreco);
            }, uc -> uc.filtrarLista(ListaPrecoDAO.getInstance().listar("", pedidoEmEdicao.getCodFilialUnidade(), obterUniqueIdCliente(),
                    obterCodTipoPedido()).getLista(), ListaPreco::getCodigo), ListaPreco::getCodigo);
        // Condition and payment form are filled through the interface methods, which also update
        // their percentages.
        if (campos.contains(CampoPedido.CONDICAO_PAGAMENTO.getValor()))
            aplicarPolitica(CampoPedido.CONDICAO_PAGAMENTO, politica, btnDescCondicaoPagamento, R.id.tvCondicaoPagamento, pedidoEmEdicao.getCodCondicaoPagamento(),
                    this::preencherCondicaoPagamento, uc -> uc.filtrarLista(CondicaoPagamentoDAO.getInstance().listar("", pedidoEmEdicao.getCliente(),
                            pedidoEmEdicao.getConfigTipoPedido(), pedidoEmEdicao.getListaPreco()).getLista(), CondicaoPagamento::getCodigo), CondicaoPagamento::getCodigo);
        if (campos.contains(CampoPedido.FORMA_PAGAMENTO.getValor()))
            aplicarPolitica(CampoPedido.FORMA_PAGAMENTO, politica, btnDescFormaPagamento, R.id.tvFormaPagamento, pedidoEmEdicao.getCodFormaPagamento(),
                    this::preencherFormaPagamento, uc -> uc.filtrarLista(FormaPagamentoDAO.getInstance().listarFormasPagamento(new FiltroFormaPagamento()
                            .setDescricao("").setCliente(pedidoEmEdicao.getCliente()).setTipoPedido(pedidoEmEdicao.getConfigTipoPedido())
                            .setCondicaoPagamento(pedidoEmEdicao.getCondicaoPagamento())).getLista(), FormaPagamento::getCodigo), FormaPagamento::getCodigo);
        // Carriers come straight from the DAO, filtered with the policy's rule object instead of
        // through filtrarLista.
        if (campos.contains(CampoPedido.TRANSPORTADORA.getValor()))
            aplicarPolitica(CampoPedido.TRANSPORTADORA, politica, btnDescTransportadora, R.id.tvTransportadora, pedido.getCodTransportadora(),
                    this::preencherTransportadora, uc -> TransportadoraDAO.getInstance().ListarTransportadoras("", new ArrayList<>(), uc), Transportadora::getCodigo);
        if (campos.contains(CampoPedido.REDESPACHO.getValor()))
            aplicarPolitica(CampoPedido.REDESPACHO, politica, btnDescRedespacho, R.id.tvRedespacho, pedido.getCodRedespacho(),
                    this::preencherRedespacho, uc -> TransportadoraDAO.getInstance().ListarTransportadoras("", new ArrayList<>(), uc), Transportadora::getCodigo);
        // The freight type's numeric code is compared as text.
        if (campos.contains(CampoPedido.TIPO_FRETE.getValor()))
            aplicarPolitica(CampoPedido.TIPO_FRETE, politica, spTipoFrete, R.id.tvTipoFrete,
                    pedidoEmEdicao.getTipoFrete() == null ? null : String.valueOf(pedidoEmEdicao.getTipoFrete().getCodigo()), tipoFrete -> {
                        pedidoEmEdicao.setTipoFrete(tipoFrete);
                        preencherTipoFrete(tipoFrete);
                    }, uc -> uc.filtrarLista(CustomRealmQuerys.copiarTodosByColunaValor(TipoFrete.class, "ativo", true), tipo -> String.valueOf(tipo.getCodigo())),
                    tipo -> String.valueOf(tipo.getCodigo()));
        if (campos.contains(CampoPedido.TIPO_DESCONTO.getValor()))
            aplicarPolitica(CampoPedido.TIPO_DESCONTO, politica, spTipoDesconto, R.id.tvTipoDesconto,
                    pedidoEmEdicao.getTipoDesconto() == null ? null : pedidoEmEdicao.getTipoDesconto().getCodTipoDesconto(), tipoDesconto -> {
                        pedidoEmEdicao.setTipoDesconto(tipoDesconto);
                        preencherTipoDesconto(tipoDesconto);
                    }, uc -> uc.filtrarLista(CustomRealmQuerys.copiarTodosByColunaValor(TipoDesconto.class, "ativo", true), TipoDesconto::getCodTipoDesconto),
                    TipoDesconto::getCodTipoDesconto);
        // Active divisions are matched with the int 1, while the other tables here use true.
        if (campos.contains(CampoPedido.DIVISAO_VENDAS.getValor()))
            aplicarPolitica(CampoPedido.DIVISAO_VENDAS, politica, btnDescDivisaoVendas, R.id.tvDivisaoVendas, pedidoEmEdicao.getCodDivisaoVendas(), divisao -> {
                pedidoEmEdicao.setCodDivisaoVendas(divisao == null ? null : divisao.getCodigo());
                preencherDivisaoVendas(pedidoEmEdicao.getCodDivisaoVendas());
            }, uc -> uc.filtrarLista(CustomRealmQuerys.copiarTodosByColunaValor(DivisaoVendas.class, "ativo", 1), DivisaoVendas::getCodigo), DivisaoVendas::getCodigo);
    }

    private <T> void aplicarPolitica(CampoPedido campo, PoliticaCamposPedido politica, MyButton botao, int idLabel, String codigoAtual,
                                     UcPoliticaCamposPedidoUIHelper.Consumer<T> preencher,
                                     UcPoliticaCamposPedidoUIHelper.FornecedorOpcoesPolitica<T> opcoes, UcPoliticaCampo.ExtrairCodigo<T> codigo) {
        // The clear action is preencher(null), the same filler used for a chosen option.
        UcPoliticaCamposPedidoUIHelper.aplicarPoliticaUI(this, campo.getValor(), politica, botao, null, findViewById(idLabel), codigoAtual,
                () -> preencher.accept(null), preencher, opcoes, codigo);
    }

    //endregion

    //region Preenchimento dos botões

    private void preencherCliente(Cliente cliente) {
        // Null clears the text.
        btnDescCliente.setText(cliente == null ? "" : cliente.getDescricaoComCodigoParaExibirNosBotoes());
    }

    private void preencherFilialUnidade(FilialUnidade filialUnidade) {
        btnDescFilialUnidade.setText(filialUnidade == null ? "" : filialUnidade.getCodigoAndDescricao());
    }

    private void preencherSegmento(String codSegmento) {
        // When no segment is found, the button is left blank.
        Segmento segmento = Segmento.obterPeloCodigo(codSegmento);
        btnDescSegmento.setText(segmento == null ? "" : String.format("%s - %s", segmento.getCodSegmento(), segmento.getDescricao()));
    }

    /** O estoque disponível desconta o que os outros pedidos não enviados da filial e do tipo reservam. */
    private void calcularEstoqueReservado() {
        PedidoEmEdicao pedidoEmEdicao = PedidoEmEdicao.getInstance();
        // Called again whenever the branch, the type or the client changes, with this order's
        // uniqueID passed along.
        CtrlSaldoEstoque.getInstance().calcularEstoqueReservado(pedidoEmEdicao.getCodFilialUnidade(),
                pedidoEmEdicao.getConfigTipoPedido(), pedidoEmEdicao.getUniqueIdPedido());
    }

    private void preencherListaPreco(ListaPreco listaPreco) {
        btnDescListaPreco.setText(listaPreco == null ? "" : listaPreco.getCodigoAndDescricao());
    }

    private void preencherTransportadora(Transportadora transportadora) {
        // Besides the text, the code is written into the order; null clears both. Redispatch below
        // works the same way.
        PedidoEmEdicao.getInstance().getPedidoOriginal().setCodTransportadora(transportadora == null ? null : transportadora.getCodigo());
        btnDescTransportadora.setText(transportadora == null ? "" : transportadora.getCodigoAndDescricao());
    }

    private void preencherRedespacho(Transportadora redespacho) {
        PedidoEmEdicao.getInstance().getPedidoOriginal().setCodRedespacho(redespacho == null ? null : redespacho.getCodigo());
        btnDescRedespacho.setText(redespacho == null ? "" : redespacho.getCodigoAndDescricao());
    }

    private void preencherTipoFrete(TipoFrete tipoFrete) {
        spTipoFrete.setText(tipoFrete == null ? "" : String.format("%s - %s", tipoFrete.getCodigo(), tipoFrete.getDescricao()));
    }

    private void preencherTipoDesconto(TipoDesconto tipoDesconto) {
        spTipoDesconto.setText(tipoDesconto == null ? ""
                : String.format("%s - %s", tipoDesconto.getCodTipoDesconto(), tipoDesconto.getDescTipoDesconto()));
    }

    private void preencherDivisaoVendas(String codDivisaoVendas) {
        // An empty code skips the lookup and leaves the button blank; the address below works the
        // same way.
        DivisaoVendas divisaoVendas = Util.isEmpty(codDivisaoVendas) ? null : DivisaoVendas.obterPeloCodigo(codDivisaoVendas);
        btnDescDivisaoVendas.setText(divisaoVendas == null ? "" : divisaoVendas.getCodigoAndDescricao());
    }

    private void preencherEnderecoEntrega(String uniqueIdEnderecoEntrega) {
        EnderecoEntrega enderecoEntrega = Util.isEmpty(uniqueIdEnderecoEntrega) ? null : EnderecoEntrega.copiarByUniqueId(uniqueIdEnderecoEntrega);
        btnDescEnderecoEntrega.setText(enderecoEntrega == null ? "" : enderecoEntrega.obterDescricaoExibicao());
    }

    private void preencherPedidoPrincipal(String uniqueIDPedidoPrincipal) {
        Pedido pedidoPrincipal = Util.isEmpty(uniqueIDPedidoPrincipal) ? null : PedidoDAO.getInstance().FindOneByUniqueID(uniqueIDPedidoPrincipal);
        // Shown as the type description, the number label and the order number.
        btnDescPedidoPrincipal.setText(pedidoPrincipal == null ? ""
                : String.format("%s - %s %s", pedidoPrincipal.getDescricaoTipoPedido(), getString(R.string.n), pedidoPrincipal.getNumPedido()));
    }

    @Override
    public void preencherCondicaoPagamento(CondicaoPagamento condicaoPagamento) {
        // The condition and its interest or discount percentage are stored together; null stores
        // 0%.
        PedidoEmEdicao.getInstance().setCondicaoPagamento(condicaoPagamento);
        PedidoEmEdicao.getInstance().setPercDescontoCondicaoPagamento(condicaoPagamento == null ? 0 : condicaoPagamento.getPercJurosDesconto());
        btnDescCondicaoPagamento.setText(condicaoPagamento == null ? "" : condicaoPagamento.getCodigoAndDescricao());
    }

    @Override
    public void limparCondicaoPagamento() {
        // The clear hooks reuse the fillers with null.
        preencherCondicaoPagamento(null);
    }

    @Override
    public void preencherFormaPagamento(FormaPagamento formaPagamento) {
        // Same as the condition, applied to the payment form.
        PedidoEmEdicao.getInstance().setFormaPagamento(formaPagamento);
        PedidoEmEdicao.getInstance().setPercDescontoFormaPagamento(formaPagamento == null ? 0 : formaPagamento.getPercJurosDesconto());
        btnDescFormaPagamento.setText(formaPagamento == null ? "" : formaPagamento.getCodigoAndDescricao());
    }

    @Override
    public void limparFormaPagamento() {
        preencherFormaPagamento(null);
    }

    /**
     * Chamado por PedidoEmEdicao sempre que a política de frete é recalculada (tipo de frete,
     * filial, cliente ou valor dos itens mudaram). A política que trava a transportadora a impõe
     * ao pedido; a que exige redespacho torna o campo obrigatório. Fora isso, os dois campos ficam
     * como a política de campos os deixou.
     */
    public void ajustarCenarioParaPoliticaFrete() {
        PedidoEmEdicao pedidoEmEdicao = PedidoEmEdicao.getInstance();
        PoliticaFrete politicaFrete = pedidoEmEdicao.getPoliticaFrete();
        // politicaFrete is only read when this is true, because the && chains below stop first.
        boolean politicaAplicada = pedidoEmEdicao.isCenarioValidoParaAplicarPoliticaFrete();

        // A policy with bloqueiaTransportadora true and a carrier code imposes that carrier and
        // disables the button; an empty code imposes nothing.
        boolean travaTransportadora = politicaAplicada
                && Boolean.TRUE.equals(politicaFrete.getBloqueiaTransportadora())
                && Util.isNotEmpty(politicaFrete.getCodTransportadora());
        if (travaTransportadora) {
            preencherTransportadora(TransportadoraDAO.getInstance().FindOneByCodigo(politicaFrete.getCodTransportadora()));
        }
        // Enabled only when neither the freight policy, a locked order nor the field policy blocks
        // it.
        btnDescTransportadora.setEnabled(!travaTransportadora && !pedidoEmEdicao.isEdicaoBloqueada()
                && !new UcPoliticaCampo(CampoPedido.TRANSPORTADORA.getValor()).executar().isCampoBloqueado());

        boolean exigeRedespacho = politicaAplicada && Boolean.TRUE.equals(politicaFrete.getExigeTransportadoraRedespacho());
        PoliticaCamposPedido.AcaoCampo redespacho = new UcPoliticaCampo(CampoPedido.REDESPACHO.getValor()).executar();
        // Precedence: if the freight policy or the field policy requires redispatch, it is
        // mandatory. Otherwise, if any field policy exists for it, it is optional. Failing both,
        // the field's own configuration applies.
        btnDescRedespacho.setObrigatoriedade(exigeRedespacho || redespacho.isCampoObrigatorio() ? ObrigatoriedadeCampo.OBRIGATORIO
                : redespacho.isPossuiPolitica() ? ObrigatoriedadeCampo.NAO_OBRIGATORIO
                : ObrigatoriedadeCampo.getObrigatoriedade(this, btnDescRedespacho.getName()), findViewById(R.id.tvRedespacho));
    }

    //endregion

    //region Salvar

    /**
     * Valida o cabeçalho e os campos adicionais, passa a tela para o pedido e salva pela
     * SalvaPedidoTask, que devolve o controle em habilitar() e fecha a tela ao terminar.
     */
    private void salvar() {
        // Disabled at once against a second tap. habilitar re-enables it on failures here, and
        // SalvaPedidoTask receives this screen as its IEnabledHandler.
        btnSalvar.setEnabled(false);
        try {
            validarCabecalho();
            validarCamposAdicionaisNativos();
            // Runs after the native fields have put their JSON into PedidoEmEdicao, so the order
            // takes the validated values.
            preencherPedido();
            // Asynchronous from here on: executarSalvamento only runs from the success callback.
            validarCamposAuxiliaresFlutter(this::executarSalvamento);
        } catch (Exception e) {
            habilitar();
            MetodosBaseActivity.ExibeExceptionAlert(this, e);
        }
    }

    private void validarCabecalho() throws Exception {
        try {
            // Each check throws ERequiredException for an empty required field, naming the field.
            ViewUtils.validarPreenchimentoBotao(btnDescCliente, getString(R.string.Cliente));
            // The type spinner is checked through the other ViewUtils, which also receives the
            // TabHost and tab 0.
            br.com.fennofen.demander.infraestrutura.util.ViewUtils.validarPreenchimentoSpinner(spTipoPedido, getTabHost(), 0,
                    getString(R.string.pedido_cad_tipo_pedido));
            validarPreenchimento(btnDescFilialUnidade, R.id.tvFilialUnidade);
            validarPreenchimento(btnDescSegmento, R.id.tvSegmento);
            validarPreenchimento(btnDescListaPreco, R.id.tvListaPreco);
            validarPreenchimento(btnDescCondicaoPagamento, R.id.tvCondicaoPagamento);
            validarPreenchimento(btnDescFormaPagamento, R.id.tvFormaPagamento);
            validarPreenchimento(btnDescTransportadora, R.id.tvTransportadora);
            validarPreenchimento(btnDescRedespacho, R.id.tvRedespacho);
            validarPreenchimento(spTipoFrete, R.id.tvTipoFrete);
            validarPreenchimento(spTipoDesconto, R.id.tvTipoDesconto);
            validarPreenchimento(btnDescDivisaoVendas, R.id.tvDivisaoVendas);
            validarPreenchimento(btnDescEnderecoEntrega, R.id.tvEnderecoEntrega);
            validarPreenchimento(btnDescPedidoPrincipal, R.id.tvPedidoPrincipal);
            ViewUtils.validarPreenchimentoCampo(edtValorFrete, getString(R.string.Frete));
            ViewUtils.validarPreenchimentoCampo(edtOrdemCompra, getString(R.string.OrdemCompra));
            ViewUtils.validarPreenchimentoCampo(edtPrevisaoEntrega, getString(R.string.PrevisaoEntrega));
            ViewUtils.validarPreenchimentoCampo(edtObservacao, getString(R.string.observacao));
        } catch (ERequiredException e) {
            // Switches back to the header tab so the missing field is visible, then rethrows the
            // error to salvar.
            getTabHost().setCurrentTab(0);
            throw e;
        }

        // The date and empty-order checks come after the required fields, and only the date check
        // switches tabs.
        validarPrevisaoEntrega();
        if (!PedidoEmEdicao.getInstance().temItensAdicionado()) {
            throw new ETryedExceptionSemSentry(getString(R.string.Pedido_esta_vazio));
        }
    }

    /**
     * O tipo de pedido com prazo de entrega padrão sugere a previsão de entrega, em dias úteis.
     */
    private void sugerirPrevisaoEntrega() {
        ConfigTipoPedido configTipoPedido = PedidoEmEdicao.getInstance().getConfigTipoPedido();
        if (configTipoPedido != null && configTipoPedido.sugerirPrazoEntrega()) {
            edtPrevisaoEntrega.setData(DataUtils.somarDiasUteis(Data.Hoje(), configTipoPedido.getPrazoEntregaDefault()));
        }
    }

    /**
     * A previsão de entrega informada fica entre os prazos mínimo e máximo do tipo de pedido.
     */
    private void validarPrevisaoEntrega() throws Exception {
        ConfigTipoPedido configTipoPedido = PedidoEmEdicao.getInstance().getConfigTipoPedido();
        Date previsaoEntrega = edtPrevisaoEntrega.getData();
        // Skipped when there is no type, no date or no valid range.
        if (configTipoPedido == null || previsaoEntrega == null || !configTipoPedido.temIntervaloEntregaValido()) {
            return;
        }
        Date dataMinima = configTipoPedido.obterDataMinimaEntrega();
        Date dataMaxima = configTipoPedido.obterDataMaximaEntrega();
        // Times are dropped from all three dates, so both ends count by day: a date on the last
        // allowed day passes at any hour.
        Date dia = Data.removerTime(previsaoEntrega);
        if (dia.before(Data.removerTime(dataMinima)) || dia.after(Data.removerTime(dataMaxima))) {
            getTabHost().setCurrentTab(0);
            throw new ETryedExceptionSemSentry(getString(R.string.pedido_cad_previsao_entrega_fora_do_prazo,
                    Data.DateToStr(dataMinima), Data.DateToStr(dataMaxima)));
        }
    }

    private void validarPreenchimento(MyButton campo, int idLabel) throws ERequiredException {
        // The label's current text names the field in the error.
        TextView label = findViewById(idLabel);
        ViewUtils.validarPreenchimentoBotao(campo, label.getText().toString());
    }

    /**
     * A aba nativa só pode ser validada depois de aberta; com campos obrigatórios ela precisa ter
     * sido vista.
     */
    private void validarCamposAdicionaisNativos() throws Exception {
        AbaCamposAdicionaisBuilder builder = PedidoEmEdicao.getInstance().getAbaCamposAdicionaisBuilder();
        // A null builder skips this check; adicionarAbaCamposAuxiliares only stores one for the
        // native tab.
        if (builder == null) {
            return;
        }
        if (builder.abaProntaParaExecutarAcao()) {
            actAbaCamposAdicionais.validarCamposObrigatorios(this);
            // The tab's fields become JSON in PedidoEmEdicao, and preencherPedido later copies it
            // into the order.
            PedidoEmEdicao.getInstance().setJsonCamposAuxiliares(actAbaCamposAdicionais.obterJsonDosCampos());
        } else if (builder.temCamposAdicionaisObrigatoriosParaClasse()) {
            // If the tab was never opened and has required fields, the save is blocked with a
            // message.
            throw new ETryedExceptionSemSentry(getString(R.string.existem_campos_obrigatorios_nao_prenchidos_campos_adicionais));
        }
    }

    /**
     * Os campos auxiliares do pedido (aba Flutter) e dos itens são validados pelos motores de
     * validação; só depois de ambos aceitarem o pedido é salvo.
     */
    private void validarCamposAuxiliaresFlutter(Runnable aoValidar) {
        // The chain runs the order fields (only with the Flutter tab), then the item fields, then
        // aoValidar; a failure at either step ends in aoConcluir's failure branch.
        CtrlCamposAuxiliares.OnValidarCamposObrigatoriosCallback validarItens = new CtrlCamposAuxiliares.OnValidarCamposObrigatoriosCallback() {
            @Override
            public void executarOnSucesso() {
                // Item fields are validated even when the order uses the native tab, and their
                // JSON is saved during the check.
                new CtrlCamposAuxiliaresItemPedido(actPedidoCad.this, MyFlutterEngineCache.ENGINE_CAMPOS_AUXILIARES_VALIDACAO_ITEM_PEDIDO)
                        .validarObrigatoriosESalvarJson(PedidoEmEdicao.getInstance().getItensDoPedido(), aoConcluir(aoValidar));
            }

            @Override
            public void executarOnCampoNaoPreenchido(Exception e) {
                aoConcluir(aoValidar).executarOnCampoNaoPreenchido(e);
            }
        };

        if (usaCamposAuxiliaresFlutter()) {
            new CtrlCamposAuxiliaresPedido(this, MyFlutterEngineCache.ENGINE_CAMPOS_AUXILIARES_VALIDACAO_PEDIDO).validarObrigatorios(validarItens);
        } else {
            // Without the Flutter tab, the item step starts at once.
            validarItens.executarOnSucesso();
        }
    }

    private CtrlCamposAuxiliares.OnValidarCamposObrigatoriosCallback aoConcluir(Runnable aoValidar) {
        return new CtrlCamposAuxiliares.OnValidarCamposObrigatoriosCallback() {
            @Override
            public void executarOnSucesso() {
                aoValidar.run();
            }

            @Override
            public void executarOnCampoNaoPreenchido(Exception e) {
                // On failure the save button is re-enabled before the alert.
                habilitar();
                MetodosBaseActivity.ExibeExceptionAlert(actPedidoCad.this, e);
            }
        };
    }

    /**
     * Passa para o pedido o cabeçalho guardado em PedidoEmEdicao. Os cálculos dos itens leem o
     * pedido (tipo, lista, condição...), então isso acontece a cada troca de aba e antes de
     * recalcular os itens, não só ao salvar.
     */
    private void atualizarPedidoOriginal() {
        PedidoEmEdicao pedidoEmEdicao = PedidoEmEdicao.getInstance();
        Pedido pedido = pedidoEmEdicao.getPedidoOriginal();
        Cliente cliente = pedidoEmEdicao.getCliente();

        // Without a client, all the client fields become null together.
        pedido.setUniqueIdCliente(cliente == null ? null : cliente.getUniqueId());
        pedido.setCodCliente(cliente == null ? null : cliente.getCodigo());
        pedido.setCpfCNPJCliente(cliente == null ? null : cliente.getCpfCnpj());
        pedido.setCliente(cliente);
        // Marked as loaded because the client object was set just above.
        pedido.setClienteLoaded(true);
        pedido.setCodTipoPedido(obterCodTipoPedido());
        pedido.setCodFilialUnidade(pedidoEmEdicao.getCodFilialUnidade());
        pedido.setCodListaPreco(pedidoEmEdicao.getCodListaPreco());
        pedido.setCodCondicaoPagamento(pedidoEmEdicao.getCodCondicaoPagamento());
        // Called right after the condition code changes, and likewise for the form below, before
        // calcularPercentualJuros reads the order.
        pedido.limparCondicaoPagamentoLoaded();
        pedido.setCodFormaPagamento(pedidoEmEdicao.getCodFormaPagamento());
        pedido.limparFormaPagamentoLoaded();
        // The interest percentage is computed after both payment codes are set.
        pedido.setPercJurosCondPag(pedido.calcularPercentualJuros());
        // The freight type and the discount type are stored by their codes.
        pedido.setTipoFrete(pedidoEmEdicao.getTipoFrete() == null ? null : pedidoEmEdicao.getTipoFrete().getCodigo());
        pedido.setCodTipoDesconto(pedidoEmEdicao.getTipoDesconto() == null ? null : pedidoEmEdicao.getTipoDesconto().getCodTipoDesconto());
        pedido.setValorFrete(pedidoEmEdicao.getValorFrete());
        // a descarga do cliente (peso líquido x valor por quilo) entra como despesa acessória nos segmentos que a calculam
        pedidoEmEdicao.calcularValorDeDescarga();
        // Read after calcularValorDeDescarga, which may change it.
        pedido.setValorDespesasAcessorias(pedidoEmEdicao.getValorDespesasAcessorias());
        pedido.setIdSegmento(pedidoEmEdicao.getCodSegmento());
        pedido.setCodDivisaoVenda(pedidoEmEdicao.getCodDivisaoVendas());
        pedido.setPercDescontoSobreDesconto(pedidoEmEdicao.getPercDescontoSobreDesconto());
        // The product totals without and with discounts come from PedidoEmEdicao.
        pedido.setValorProdutosSemDescAcres(pedidoEmEdicao.getValorProdutosSemDesconto());
        pedido.setValorProdutosComDescAcres(pedidoEmEdicao.getValorProdutosComDesconto());
    }

    /**
     * Antes de salvar: o cabeçalho e os campos de texto vão para o pedido.
     */
    private void preencherPedido() {
        // The header goes in first, then the values that are only typed on this tab.
        atualizarPedidoOriginal();
        PedidoEmEdicao pedidoEmEdicao = PedidoEmEdicao.getInstance();
        Pedido pedido = pedidoEmEdicao.getPedidoOriginal();
        pedido.setJsonCamposAuxiliares(pedidoEmEdicao.getJsonCamposAuxiliares());
        // Text fields are trimmed before being stored.
        pedido.setNumOrdemCompra(edtOrdemCompra.getText().toString().trim());
        pedido.setPrevisaoEntrega(edtPrevisaoEntrega.getData());
        pedido.setObservacao(edtObservacao.getText().toString().trim());
        pedido.liberarPedidoParaExportacao(cbEnviarPedidoNaProximaSincronizacao.isChecked());
        // The item count comes from PedidoEmEdicao's list.
        pedido.setQtdeItens(pedidoEmEdicao.getItensDoPedido().size());
        pedido.setPrecisaExportar(true);
    }

    private void executarSalvamento() {
        // A duplicate is saved as a new order even if its edit flag is set. On success the caller
        // gets RESULT_OK and the screen closes.
        new SalvaPedidoTask()
                .setActivity(this)
                .setEdicao(PedidoEmEdicao.getInstance().isEdicao() && !PedidoEmEdicao.getInstance().isPedidoEmDuplicacao())
                .setPosicaoGeografica(PedidoEmEdicao.getInstance().getPosicaoGeografica())
                .setIEnabledView(this)
                .setExecutarAoFinalizar(() -> {
                    setResult(RESULT_OK);
                    finish();
                })
                .execute();
    }

    @Override
    public void habilitar() {
        // Called on validation failures and by SalvaPedidoTask through IEnabledHandler.
        btnSalvar.setEnabled(true);
    }

    //endregion

    //region Fechamento da tela (estáticos, chamados pelas abas)

    /**
     * Voltar em qualquer aba: um pedido só visualizado fecha direto; um em edição pede confirmação
     * antes de descartar o que não foi salvo.
     */
    public static void onFecharTelaPedido(Activity activity) {
        // Static so that the tab activities can call it, passing themselves.
        if (PedidoEmEdicao.getInstance().isEdicaoBloqueada()) {
            fecharTela(activity);
            return;
        }
        solicitaConfirmacaoParaFecharTela(activity);
    }

    public static void solicitaConfirmacaoParaFecharTela(Activity activity) {
        Activity tela = obterTelaDoPedido(activity);
        // The dialog opens on the order screen, not on the tab, and answering No does nothing.
        MetodosBaseActivity.ExibeDialogDoisBotoes(tela,
                tela.getString(R.string.atencao),
                tela.getString(R.string.voce_quer_sair_sem_salvar_as_alteracoes),
                tela.getString(R.string.Sim),
                tela.getString(R.string.Nao),
                (dialog, which) -> fecharTela(activity),
                null);
    }

    /**
     * As abas são activities filhas desta; quem fecha é sempre a tela do pedido.
     */
    private static Activity obterTelaDoPedido(Activity activity) {
        return activity.getParent() != null ? activity.getParent() : activity;
    }

    private static void fecharTela(Activity activity) {
        Activity tela = obterTelaDoPedido(activity);
        // The temporary tables and the singleton are cleared before closing so the next order
        // starts empty, and the caller gets RESULT_CANCELED.
        limparDadosTemporarios();
        PedidoEmEdicao.getInstance().limparVariaveis();
        tela.setResult(RESULT_CANCELED);
        tela.finish();
    }

    //endregion
}
