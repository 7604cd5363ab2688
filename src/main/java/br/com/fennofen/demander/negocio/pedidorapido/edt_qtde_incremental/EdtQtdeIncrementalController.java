/*
 * Drives the quantity editor for one product on the quick-order screen, showing plus and minus
 * buttons, a grade button or a blocked button depending on the product. Callers set it up through
 * the fluent setters and then call inicializar, which wires the buttons and loads any saved
 * quantity from Realm. Button taps and typed text all end in atualizarQtde. That method updates
 * the label and queues a save on AsyncTask's serial executor. The save creates, updates or deletes
 * the ItemPedido, and then onPostExecute notifies each registered OnAlterarQtdeIncremental and the
 * OnAlterarPedidoRapido. The itemPedido field is shared between the UI thread and the background
 * save.
 */
package br.com.fennofen.demander.negocio.pedidorapido.edt_qtde_incremental;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.activities.actPedidoRapido;
import br.com.fennofen.demander.aplicacao.adapter.OnAbrirGradeDoProduto;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.views.MyDoubleEditText;
import br.com.fennofen.demander.dominio.realm.model.ItemPedidoRealmModel;
import br.com.fennofen.demander.dominio.realm.model.TributacaoConfig;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.realm.CustomRealmQuerys;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.historico_compras.services.ServiceAlertaHistoricoCompras;
import br.com.fennofen.demander.negocio.itempedido.alertas.AlertaQuebraQtdeEmabalagem;
import br.com.fennofen.demander.negocio.itempedido.novo.CriacaoNovoItemPedidoRapido;
import br.com.fennofen.demander.negocio.itempedido.validacao.ValidacaoSaldoEstoqueInsuficiente;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.pedidorapido.CenarioAlteracaoItemPedido;
import br.com.fennofen.demander.negocio.pedidorapido.ChaveItemPedido;
import br.com.fennofen.demander.negocio.pedidorapido.OnAlterarPedidoRapido;
import br.com.fennofen.demander.negocio.pedidorapido.OnAlterarQtdeIncremental;
import br.com.fennofen.demander.negocio.produto.CtrlPoliticaRestricaoProduto;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.Formatacao;
import br.com.fennofen.framework.util.NumberKeyDecimalListener;
import br.com.fennofen.framework.util.NumberKeyIntegerListener;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class EdtQtdeIncrementalController {

    public EdtQtdeIncrementalController()
    {

    }
    /**
     * The rootView must contain btnMais, btnMenos, btnBloqueado and btnAdicionarGrade. The realm
     * given here is used for restoring and for prefixed-price item creation, while the background
     * save opens its own instance.
     */
    public EdtQtdeIncrementalController(Realm realm, View rootView, MyDoubleEditText tvQtde)
    {
        this.rootView = rootView;
        this.tvQtde = tvQtde;
        this.realm = realm;
    }

    private View rootView;
    /**
     * Public because EdtQtdeIncrementalTextWatcher compares it with the focused view.
     */
    public MyDoubleEditText tvQtde;
    public Activity contexto;
    private Button btnMenos;
    private Button btnMais;
    private Button btnAdicionarGrade;
    private ChaveItemPedido chave;
    public OnAlterarPedidoRapido onAlterarPedidoRapido;
    /**
     * restaurarQtde notifies only the first entry, so at least one listener must be added before
     * inicializar whenever a saved item exists.
     */
    private final List<OnAlterarQtdeIncremental> onAlteraQuantidade = new ArrayList<>();
    private Produto produto;
    private ItemPedido itemPedido;
    /**
     * Stays 0 unless comTelaModoListagem (1) or comTelaModoFolhar (2) is called; it is copied onto
     * the item at each save.
     */
    private int tipoTelaEmissao;
    private TributacaoConfig tributacaoConfig;
    private OnAbrirGradeDoProduto onAbrirGradeDoProduto = null;
    private boolean listagemDeGrade = false;
    /**
     * Created in inicializar; used to post exception alerts from the background save back to the
     * UI thread.
     */
    private Handler mHandler;
    private Realm realm;
    /**
     * Dereferenced by restaurarQtde and onPostExecute with no null check, so it must be set before
     * inicializar.
     */
    private CenarioAlteracaoItemPedido cenarioAlteracaoItemPedido;
    private Button btnBloqueado;

    public EdtQtdeIncrementalController comContexto(Activity contexto) {
        this.contexto = contexto;
        return this;
    }

    public EdtQtdeIncrementalController comChave(ChaveItemPedido chave) {
        this.chave = chave;
        return this;
    }

    public EdtQtdeIncrementalController setCenarioAlteracaoItemPedido(CenarioAlteracaoItemPedido cenarioAlteracaoItemPedido) {
        this.cenarioAlteracaoItemPedido = cenarioAlteracaoItemPedido;
        return this;
    }


    public EdtQtdeIncrementalController comProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    public EdtQtdeIncrementalController comTelaModoListagem() {
        tipoTelaEmissao = 1;
        return this;
    }

    public EdtQtdeIncrementalController comTelaModoFolhar() {
        tipoTelaEmissao = 2;
        return this;
    }

    public EdtQtdeIncrementalController setOnAlterarPedidoRapido(OnAlterarPedidoRapido onAlterarPedidoRapido) {
        this.onAlterarPedidoRapido = onAlterarPedidoRapido;
        return this;
    }

    public EdtQtdeIncrementalController adicionarNaListaDeEventos(OnAlterarQtdeIncremental event) {
        this.onAlteraQuantidade.add(event);
        return this;
    }

    public void marcarComoListagemDeGrade() {
        this.listagemDeGrade = true;
    }

    public EdtQtdeIncrementalController comOnAbrirGrade(OnAbrirGradeDoProduto onAbrirGradeDoPedido) {
        this.onAbrirGradeDoProduto = onAbrirGradeDoPedido;
        return this;
    }

    /**
     * Views are first reset to the default two-button layout, so a blocked or grade layout applied
     * earlier to the same rootView does not carry over. A restriction policy takes precedence over
     * grade and returns before any quantity is restored.
     */
    public void inicializar() throws Exception {
        mHandler = new Handler();
        btnMais = (Button) rootView.findViewById(R.id.btnMais);
        btnMenos = (Button) rootView.findViewById(R.id.btnMenos);
        btnBloqueado = (Button) rootView.findViewById(R.id.btnBloqueado);
        btnAdicionarGrade = (Button) rootView.findViewById(R.id.btnAdicionarGrade);

        btnMais.setVisibility(View.VISIBLE);
        btnMenos.setVisibility(View.VISIBLE);
        tvQtde.setVisibility(View.VISIBLE);
        tvQtde.setClickable(true);
        tvQtde.setEnabled(true);
        btnBloqueado.setVisibility(View.GONE);
        btnAdicionarGrade.setVisibility(View.GONE);
        btnMais.setEnabled(true);
        btnMenos.setEnabled(true);

        if(this.produto.getPoliticaRestricaoBloqueio() != null) {
            exibeBtnBloqueado();
            return;
        }

        if (produto.isGrade())
        {
            exibeBtnAdicionar();
        } else {
            // Products sold in fractions accept decimal input; all others accept integer keys
            // only.
            if (produto.getListaPrecoProduto().getPermiteVendaFracionaria())
                tvQtde.setKeyListener(new NumberKeyDecimalListener());
            else
                tvQtde.setKeyListener(new NumberKeyIntegerListener());
            
            ajustaView2Btn();
            criarBotaoMenos();
            criarBotaoMais();
        }
        // Runs for grade products as well, so a saved quantity still shows in tvQtde next to the
        // grade button.
        restaurarQtde();
    }

    private void exibeBtnAdicionar() {

        btnMenos.setVisibility(View.GONE);
        btnMais.setVisibility(View.GONE);
        btnBloqueado.setVisibility(View.GONE);

        btnAdicionarGrade.setVisibility(View.VISIBLE);
        // Clears any touch listener left on the button so only the click handler below reacts.
        btnAdicionarGrade.setOnTouchListener(null);

        btnAdicionarGrade.setOnClickListener(view -> abrirListagemGradeOuTelaItem(this.produto));
    }

    private void exibeBtnBloqueado() {
        btnMenos.setVisibility(View.GONE);
        btnMais.setVisibility(View.GONE);
        btnAdicionarGrade.setVisibility(View.GONE);

        CtrlPoliticaRestricaoProduto.definirLeiauteBloqueado(contexto, btnBloqueado, tvQtde, produto);
    }


    /**
     * Matrix-grade products open the item screen when already inside a grade listing; otherwise
     * they go to the grade callback, and nothing happens if none was given. Non-matrix grade
     * products always open the item screen.
     */
    private void abrirListagemGradeOuTelaItem(Produto produto) {
        if (produto.temGradePorMatriz()) {
            if (this.listagemDeGrade) {
                actPedidoRapido.abrirTelaItemPedido(this.contexto, produto);
            } else {
                if (this.onAbrirGradeDoProduto != null) {
                    this.onAbrirGradeDoProduto.abrirGradeDoProduto(produto);
                }
            }
        } else {
            actPedidoRapido.abrirTelaItemPedido(this.contexto, produto);
        }
    }

    /**
     * Creates the item with a chosen prefixed price and sets its quantity to 1 through
     * atualizarQtde, which does not run validarQuantidade. With fewer than two options the first
     * one is used without asking.
     */
    private void solicitarPrecoPrefixado() {
        final List<String> listaPrecos = this.produto.getListaPrecoProduto().getValoresPreFixadosFormatados();
        CharSequence[] cs = listaPrecos.toArray(new CharSequence[listaPrecos.size()]);

        //sem opção de escolha (qual preço usar)
        if (listaPrecos.size() < 2) {
            try {
                Double valorPreFixado = Formatacao.obterDoubleDaString(listaPrecos.get(0));

                // A product without a locked price gets 0.0 so the builder receives a number.
                if (!produto.getListaPrecoProduto().temPrecoTravado())
                    this.produto.getListaPrecoProduto().setPrecoTravado(0.0);

                itemPedido = new CriacaoNovoItemPedidoRapido()
                        .setProduto(produto)
                        .setNumOpcaoPrefixado(0)
                        .setValorTravado(this.produto.getListaPrecoProduto().getPrecoTravado())
                        .setValorPreFixado(valorPreFixado)
                        .setRealm(realm)
                        .executar();

                atualizarQtde(1, true);

            } catch (Exception e) {
                MetodosBaseActivity.ExibeExceptionAlert(contexto, e);
            }

        } else { //precisa escolher um preço da lista
            AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
            // The tapped index selects the price and is also stored as numOpcaoPrefixado on the
            // new item.
            builder.setTitle(RString.obter(R.string.escolha_o_preco)).setItems(cs, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Double valorPreFixado = Formatacao.obterDoubleDaString(listaPrecos.get(which));

                        if (!produto.getListaPrecoProduto().temPrecoTravado())
                            produto.getListaPrecoProduto().setPrecoTravado(0.0);

                        itemPedido = new CriacaoNovoItemPedidoRapido()
                                .setProduto(produto)
                                .setNumOpcaoPrefixado(which)
                                .setValorTravado(produto.getListaPrecoProduto().getPrecoTravado())
                                .setValorPreFixado(valorPreFixado)
                                .setRealm(realm)
                                .executar();

                        atualizarQtde(1, true);
                    } catch (Exception e) {
                        MetodosBaseActivity.ExibeExceptionAlert(contexto, e);
                    }
                }
            });
            builder.create().show();
        }
    }

    /**
     * Acts only when btnMenos is hidden: it shows it again and restores the "+" label at 24sp.
     */
    private void ajustaView2Btn() {
        if (btnMenos.getVisibility() != View.GONE)
            return;

        btnMenos.setVisibility(View.VISIBLE);
        btnMais.setText("+");
        btnMais.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
    }

    /**
     * Reloads itemPedido from the database by product code, starting from the current item.
     */
    public EdtQtdeIncrementalController restaurarItemPedido() throws Exception {
        itemPedido = ItemPedidoRealmModel.resturarItemDoBanco(realm,itemPedido, produto.getCodigo());
        return this;
    }

    /**
     * Requires itemPedido to be non-null. It switches the item to discount, zeroes any surcharge
     * and sets the taxed unit price to the sale price. Nothing is persisted until the next save.
     */
    public EdtQtdeIncrementalController setDescontoItemPedido(double valorDescontoUnitario, double percentualDesconto)
    {
        this.itemPedido.setAcrescimoDesconto(ItemPedido.TipoDescontoAcrescimo.Desconto);
        this.itemPedido.setPercentualDesconto(percentualDesconto);
        this.itemPedido.setValorDescontoUnitario(valorDescontoUnitario);

        this.itemPedido.setPercentualAcrescimo(0.0);
        this.itemPedido.setValorAcrescimoUnitario(0.0);

        this.itemPedido.setValorUnitarioComImpostos(this.itemPedido.getValorUnitarioDeVenda());
        return this;
    }


    /**
     * Loads the saved item and writes its quantity to the label, notifying the first listener. The
     * "0.##" format with commas replaced by dots keeps the text readable by Double.parseDouble in
     * obterQtdeDoLabel; for example, 2.5 shows as "2.5" and 3.0 as "3".
     */
    private void restaurarQtde() throws Exception {

        itemPedido = ItemPedidoRealmModel.resturarItemDoBanco(realm, itemPedido, this.produto.getCodigo());

        String realQtde = "0";

        if (itemPedido != null) {
            realQtde = Formatacao.FormatDouble("0.##", itemPedido.getQuantidade()).replace(",", ".");
            this.produto.setItemPedido(itemPedido);
            cenarioAlteracaoItemPedido.setProduto(this.produto);
            cenarioAlteracaoItemPedido.setItem(itemPedido);
            this.onAlteraQuantidade.get(0).alterouItem(cenarioAlteracaoItemPedido);
        }

        // An existing item whose quantity is 0 still enables the minus button; only a missing item
        // disables it.
        if (!(realQtde.equals("0")) || itemPedido != null) {
            setTextQtde(realQtde);
            btnMenos.setEnabled(true);
        } else {
            setTextQtde("0");
            btnMenos.setEnabled(false);
        }

    }

    private void setTextQtde(String text) {
        tvQtde.setText(text);
    }

    private void criarBotaoMais() {
        btnMais.setOnClickListener(view -> {
            try {
                aumentarUmaQtde();
            } catch (Exception e) {
                MetodosBaseActivity.ExibirRunableException(contexto, e, mHandler);
            }
        });
    }

    private void aumentarUmaQtde() throws Exception {
        double quantidade = obterNovaQuantidade(obterQtdeDoLabel());
        aumentarQtde(quantidade);
    }

    /**
     * Normally adds 1; when the client increments by package, ProdutoDAO computes the next value
     * from the package size instead.
     */
    private double obterNovaQuantidade(double quantidade) {
        double novaQuantidade = quantidade + 1;

        if (Util.getClienteFennofen().isIncrementarQtdePorEmbalagem())
            novaQuantidade = ProdutoDAO.IncrementarQtdeProduto(quantidade, produto.getListaPrecoProduto().getQtdeEmbalagemOuUm());

        return novaQuantidade;
    }

    private void criarBotaoMenos() {
        btnMenos.setOnClickListener(view -> {
            try {
                diminuirUmaQtde();
            } catch (Exception e) {
                MetodosBaseActivity.ExibirRunableException(contexto, e, mHandler);
            }
        });
    }

    /**
     * From an empty or "0" label this yields -1, which diminuirUmaQtde(double) treats as removing
     * the item.
     */
    private void diminuirUmaQtde() {
        double quantidade = obterQtdeDoLabel();
        double novaQuantidade = quantidade - 1;

        if (Util.getClienteFennofen().isIncrementarQtdePorEmbalagem())
            novaQuantidade = ProdutoDAO.DiminuiQtdeProduto(quantidade, produto.getListaPrecoProduto().getQtdeEmbalagemOuUm());

        try {
            diminuirUmaQtde(novaQuantidade);
        } catch (Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(contexto, e);
        }
    }

    /**
     * The first add of a product that has valid prefixed prices and no locked price opens the
     * price choice instead; the computed quantity is dropped and the item starts at 1. Otherwise
     * validation runs first, so an exception from a validator stops the save.
     */
    private void aumentarQtde(double quantidade) throws Exception {

        if (itemPedido == null && produto.getListaPrecoProduto().temValoresPreFixadosValidos() && !produto.getListaPrecoProduto().temPrecoTravado()) {
            solicitarPrecoPrefixado();
            return;
        }

        validarQuantidade(quantidade);
        atualizarQtde(quantidade, true);
    }

    /**
     * A value of -1 clears itemPedido and saves 0, so excluirItemDoRealm finds no item and does
     * nothing. Zero or positive values are saved. Validation here runs after the save has been
     * queued, unlike on increase.
     */
    private void diminuirUmaQtde(double quantidade) throws Exception {
        if (quantidade == -1) {
            itemPedido = null;
            atualizarQtde(0, true);
        }

        if (quantidade >= 0) {
            atualizarQtde(quantidade, true);
        }

        validarQuantidade(quantidade);
    }

    /**
     * Handles typed input without validation. It passes false so the field is not rewritten while
     * the user types, which would fire the text watcher again. An empty field saves 0.
     */
    public boolean alterarQuantidade(String novoTexto) {
        try {
            if (novoTexto.isEmpty())
                atualizarQtde(0, false);
            else
                atualizarQtde(Formatacao.obterDoubleDaString(novoTexto), false);

            return true;

        } catch (Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(contexto, e);
            return false;
        }
    }

    /**
     * Order matters: stock is checked first, then package breakage, then credit limit, and the
     * first exception thrown stops the rest.
     */
    private void validarQuantidade(double quantidade) throws Exception {
        validarEstoque(quantidade);
        validarQtdeEmbalagem(quantidade);
        validarLimiteDeCredito(quantidade);
    }

    /**
     * Re-enables both buttons; atualizarLabelQtde disables minus again when the quantity is 0.
     */
    private void atualizarQtde(double quantidade, boolean modificarTextView) throws Exception {

        btnMenos.setEnabled(true);
        btnMais.setEnabled(true);

        if (modificarTextView)
            atualizarLabelQtde(quantidade);

        executarTaskParaSalvar(quantidade);
    }

    private void validarQtdeEmbalagem(double quantidade) throws Exception {

        AlertaQuebraQtdeEmabalagem alertaQtde = new AlertaQuebraQtdeEmabalagem().setProduto(produto).setmTimerHandler(mHandler).setQuantidadeComparacao(quantidade);
        alertaQtde.executar();
    }

    private void validarEstoque(double quantidade) throws Exception {
        ValidacaoSaldoEstoqueInsuficiente validacaoEstoque = new ValidacaoSaldoEstoqueInsuficiente().setProduto(produto).setQuantidadeComparacao(quantidade).setEdtQuantidade(tvQtde);
        validacaoEstoque.executar();
    }

    /**
     * Projects the order total as the other items plus display price times quantity. For example,
     * 100.0 elsewhere plus 12.5 × 4 gives 150.0 for the credit check.
     */
    private void validarLimiteDeCredito(double quantidade) throws Exception {
        double totalDaSacola = ItemPedidoRealmModel.valorTotalComImpostosSemEsseItem(this.produto.getCodigo());
        double totalItem = produto.getPrecoVendaExibicao() * quantidade;
        double totalDaSacolaComItemAcrescendado = totalDaSacola + totalItem;

        PedidoEmEdicao.getInstance().getValidacaoLimiteDeCredito().precisaBloquear(totalDaSacolaComItemAcrescendado);
    }

    private void atualizarLabelQtde(double quantidade) {
        if (quantidade == 0) {
            btnMenos.setEnabled(false);
            setTextQtde("0");
        } else {
            setTextQtde(Formatacao.FormatDouble("0.##", quantidade).replace(",", "."));
            btnMenos.setEnabled(true);
        }
    }

    /**
     * SERIAL_EXECUTOR runs saves one at a time in tap order, so rapid taps cannot interleave. The
     * finally block clears the saving flags on actPedidoRapido even when the save throws.
     */
    private void executarTaskParaSalvar(final double qtde) {

        // salva fora da thread de UI e notifica os ouvintes ao terminar
        new AsyncTask<Void , Void , Void>()
        {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    actPedidoRapido.estaSalvando = true;
                    actPedidoRapido.setSalvando(true);
                    salvarQtdeNoRealm(qtde);
                }
                finally {
                    actPedidoRapido.estaSalvando = false;
                    actPedidoRapido.setSalvando(false);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // Every listener receives the same scenario object, refreshed with the current
                // product and item before each call.
                for (OnAlterarQtdeIncremental event : onAlteraQuantidade) {

                    produto.setItemPedido(itemPedido);
                    cenarioAlteracaoItemPedido.setProduto(produto);
                    cenarioAlteracaoItemPedido.setItem(itemPedido);
                    event.alterouItem(cenarioAlteracaoItemPedido);
                }

                if (onAlterarPedidoRapido != null)
                    onAlterarPedidoRapido.atualizarTela();

                super.onPostExecute(aVoid);
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Public and also runs on the background thread. Zero deletes the item and any other value
     * creates or updates it. The purchase history alert is then given the current itemPedido,
     * which is null after a -1 decrease. Exceptions are posted to the UI thread through mHandler.
     */
    public void salvarQtdeNoRealm(double quantidade) {
        try {
            if (quantidade == 0) {
                excluirItemDoRealm();
            } else {
                atualizarItemNoRealm(quantidade);
            }
            ServiceAlertaHistoricoCompras.alertar(this.contexto, itemPedido);
        } catch (Exception e) {
            MetodosBaseActivity.ExibirRunableException(contexto, e, mHandler);
        }
    }

    /**
     * Opens its own Realm because Realm instances are confined to the thread that opened them, and
     * try-with-resources closes it after the save. With redespacho enabled the existing item is
     * forcibly reloaded first. A missing item is created without a prefixed price.
     */
    private void atualizarItemNoRealm(double quantidade) throws Exception {

        try( Realm realm = RealmUtils.getRealm()){
            if (this.itemPedido != null && ConfiguracoesAdicionais.getInstance().utilizarRedespacho())
                itemPedido = ItemPedidoRealmModel.forcarResturauracaoDoItemDoBanco(realm, itemPedido, this.produto.getCodigo());
            if (itemPedido == null)
                itemPedido = new CriacaoNovoItemPedidoRapido()
                        .setProduto(this.produto)
                        .setNumOpcaoPrefixado(0)
                        .setValorTravado(produto.getListaPrecoProduto().getPrecoTravado())
                        .setValorPreFixado(null)
                        .setRealm(realm)
                        .executar();
            // Stored before the calculator is built from this controller; callers read it through
            // getAtualTributacaoConfig.
            tributacaoConfig = TributacaoConfig.obter(realm, PedidoEmEdicao.getInstance().getPedidoOriginal(), this.produto);
            itemPedido.setQuantidade(quantidade);
            itemPedido.setPrecisaExportar(true);
            itemPedido.setDataHoraCadastro(Data.Agora());
            itemPedido.setTipoTelaEmissao(tipoTelaEmissao);
            // The taxed unit price is captured before recalculation. When taxes and reverse
            // calculation are enabled, a previous positive value replaces the recalculated one.
            double valorUnitarioComImpostos = itemPedido.getValorUnitarioComImpostos();
            new EdtQtdeIncrementalCalculo(this).recalcularValoresDoItem(itemPedido, PedidoEmEdicao.getInstance().getConfigTipoPedido());

            if (valorUnitarioComImpostos > 0 && Util.getClienteFennofen().isCalcularImpostos() && Util.getClienteFennofen().isFazerCalculoReversivo())
                itemPedido.setValorUnitarioComImpostos(valorUnitarioComImpostos);

            if (Util.getClienteFennofen().isHabilitarModuloComissionamento())
                itemPedido.recalcularValorDaComissaoDoItem(PedidoEmEdicao.getInstance().getPedidoOriginal());

            ItemPedidoRealmModel.converterESalvarItemPedidoNoRealmDB(realm, itemPedido);
            PedidoEmEdicao.getInstance().adicionarItemPedido(itemPedido);
        }
    }

    /**
     * The quantity is zeroed before the item is removed from the order. Then every Realm row with
     * this product code is deleted, not only this item's.
     */
    private void excluirItemDoRealm() throws Exception {
        if (this.itemPedido == null)
            return;

        this.itemPedido.setQuantidade(0);

        PedidoEmEdicao.getInstance().excluirItemPedidoSQLIte(this.itemPedido);
        
        CustomRealmQuerys.excluirTodosByColunaValor(ItemPedidoRealmModel.class, "codProduto", this.itemPedido.getCodProduto());
    }

    /**
     * An empty field gives 0, and text that fails to parse also silently gives 0.
     */
    private double obterQtdeDoLabel() {
        double quantidade = 0;

        try {
            String str_quantidade = tvQtde.getText().toString();
            if (Util.isEmpty(str_quantidade))
                return 0;

            quantidade = Double.parseDouble(str_quantidade);

        } catch (Exception e) {
        }

        return quantidade;
    }

    /**
     * Returns the product from chave, not the produto field, so comChave must have been called.
     */
    public Produto getProduto() {
        return this.chave.getProduto();
    }

    public TributacaoConfig getAtualTributacaoConfig() {
        return tributacaoConfig;
    }

}
