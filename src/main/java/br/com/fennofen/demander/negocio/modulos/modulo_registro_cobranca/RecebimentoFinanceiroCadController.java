/*
 * Drives the screen that registers a new payment received against a financial title, or edits an
 * existing one. It loads the records from Realm, fills and wires the activity's views, keeps the
 * pending balance current while the paid amount is typed, and writes the record inside a Realm
 * transaction on save. setActivity, setTela and setClickListener must be called before
 * inicializar, because every later step reads activity, tela or clickListener. Edit mode is chosen
 * when the intent's "uid" extra matches a stored receipt; otherwise the "idRetaguarda" extra
 * selects the title for a new receipt. The computed valorTotalPendente is shared by the value
 * field's limit, the summary labels and the text watcher.
 */
package br.com.fennofen.demander.negocio.modulos.modulo_registro_cobranca;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.activities.actFormaPagamentoPes;
import br.com.fennofen.demander.aplicacao.activities.actRecebimentoFinanceiroCad;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.views.MyCampoMoeda;
import br.com.fennofen.demander.dominio.realm.model.RecebimentoFinanceiro;
import br.com.fennofen.demander.dominio.realm.model.TituloFinanceiro;
import br.com.fennofen.demander.dominio.sqlite.DAO.FormaPagamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.FormaPagamento;
import br.com.fennofen.demander.infraestrutura.realm.CustomRealmQuerys;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.recebimento_financeiro.UcValidarPermissaoParaRecebimentoFinanceiro;
import br.com.fennofen.demander.negocio.recebimento_financeiro.UcValidarValorRecebimentoFinanceiro;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.ui.MyButton;
import br.com.fennofen.framework.ui.MyDateBox;
import br.com.fennofen.framework.ui.MyEditText;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.ViewUtils;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.List;

public class RecebimentoFinanceiroCadController {

    private Activity activity;
    private actRecebimentoFinanceiroCad tela;
    private View.OnClickListener clickListener;
    /**
     * Obtained in inicializarAtributos and used afterwards for every query and for the save
     * transaction.
     */
    public Realm realm;
    public TituloFinanceiro tituloFinanceiro;
    /**
     * Detached copy of the receipt being edited, or null in new-record mode; salvar writes it back
     * with copyToRealmOrUpdate.
     */
    public RecebimentoFinanceiro registroCobrancaEdicao;
    /**
     * Other receipts of the same title, excluding the one being edited, used both for the balance
     * and for the list of previous receipts.
     */
    public List<RecebimentoFinanceiro> outrasCobrancas;
    /**
     * Title value with fines and interest minus all other receipts; it is not reduced by the
     * receipt being edited, so that receipt may take up to the whole remaining amount.
     */
    public double valorTotalPendente;

    public RecebimentoFinanceiroCadController setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public RecebimentoFinanceiroCadController setTela(actRecebimentoFinanceiroCad tela) {
        this.tela = tela;
        return this;
    }

    public RecebimentoFinanceiroCadController setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * Order matters: attributes first, because mapping reads valorTotalPendente, and mapping
     * before filling, because the fill methods use the tela fields that mapping assigns.
     */
    public RecebimentoFinanceiroCadController inicializar() throws Exception {
        inicializarAtributos();
        mapearCampos();
        preencherLinearOutrasCobrancas();
        preencherLinearInfoCobranca();
        return this;
    }

    private void inicializarAtributos() throws Exception {
        realm = RealmUtils.getRealm();
        inicializarAttrRegistroCobranca();

        // The mode is decided only by whether the "uid" lookup found a receipt.
        if( registroCobrancaEdicao != null ) {
            inicializarAttrParaEdicao();
        }
        else {
            inicializarAttrParaNovoCadastro();
        }

        // Runs after either branch, since both set tituloFinanceiro and outrasCobrancas, which the
        // total needs.
        calcularValorTotalPendente();
    }

    private void inicializarAttrRegistroCobranca() {
        String uidRegistroCobranca = activity.getIntent().getStringExtra("uid");
        RecebimentoFinanceiro registroCobranca = (RecebimentoFinanceiro) CustomRealmQuerys.obterPrimeiroByColunaValor(realm, RecebimentoFinanceiro.class, "uid", uidRegistroCobranca);

        // When nothing matches the uid, registroCobrancaEdicao stays null and the screen switches
        // to new-record mode.
        if( registroCobranca != null ) {
            // The detached copy can be read and changed freely and is saved back by salvar.
            registroCobrancaEdicao = realm.copyFromRealm(registroCobranca);
        }
    }

    private void inicializarAttrParaEdicao() throws Exception {
        tituloFinanceiro = registroCobrancaEdicao.obterObjTituloFinanceiro(true);

        // Editing a receipt whose title can no longer be found aborts initialisation with a
        // translated message.
        if( tituloFinanceiro == null) throw new Exception(activity.getString(R.string.t_tulo_financeiro_n_o_encontrado));

        outrasCobrancas = RecebimentoFinanceiro.obterTodosExcetoEmEdicaoDoTituloFinanceiro(realm, tituloFinanceiro, registroCobrancaEdicao);
    }

    private void inicializarAttrParaNovoCadastro() throws Exception {
        // A missing extra falls back to id 0; if no title has that id, the check below throws.
        int rmdTituloId = activity.getIntent().getIntExtra("idRetaguarda", 0);
        TituloFinanceiro tituloFinanceiro = (TituloFinanceiro) CustomRealmQuerys.obterPrimeiroByColunaValor(realm, TituloFinanceiro.class, "id", rmdTituloId);

        if( tituloFinanceiro == null) throw new Exception(activity.getString(R.string.t_tulo_financeiro_n_o_encontrado));

        // Kept as a detached copy, like the receipt in edit mode, so later reads do not depend on
        // live Realm data.
        this.tituloFinanceiro = realm.copyFromRealm(tituloFinanceiro);
        // Passing null excludes nothing, so every stored receipt of the title counts as an earlier
        // receipt.
        outrasCobrancas = RecebimentoFinanceiro.obterTodosExcetoEmEdicaoDoTituloFinanceiro(realm, this.tituloFinanceiro, null);
    }

    /**
     * Example: a title of 100 with 10 in fines gives 110; earlier receipts of 30 and 20 leave a
     * pending total of 60.
     */
    private void calcularValorTotalPendente() {
        valorTotalPendente = tituloFinanceiro.obterValorComMultaJuros();

        for (RecebimentoFinanceiro outraCobranca : outrasCobrancas) {
            valorTotalPendente -= outraCobranca.getValor();
        }
    }

    public void onClickFormaPagamento() {
        Intent intent = new Intent(activity, actFormaPagamentoPes.class);
        intent.putExtra("PARAM_NAVEGACAO_SOMENTE_PERMITIDOS_PARA_REGISTRO_COBRANCA", true);
        // The activity must route this code's result to onActivityResultFormaPagamento.
        activity.startActivityForResult(intent, RequestCode.ACT_FORMA_PAGAMENTO_PES);
    }

    public void onActivityResultFormaPagamento(Intent data) {
        // The picker returns only the code, so the full payment form is looked up again before
        // filling the buttons.
        String codigoRetornado = data.getStringExtra("codigo");
        FormaPagamento formaPagamento = FormaPagamentoDAO.getInstance().FindOneByCodigo(codigoRetornado);
        preencherBtnFormaPagamento(formaPagamento);
    }

    private void preencherBtnFormaPagamento(FormaPagamento formaPagamento) {
        // With no matching form, both buttons keep their previous text, and that text is what
        // validation and saving read.
        if( formaPagamento == null) return;

        tela.btnCodFormaPagamento.setText(formaPagamento.getCodigo());
        tela.btnDescFormaPagamento.setText(formaPagamento.getCodigoAndDescricao());
    }

    /**
     * Validation runs first and throws before any write, so an invalid form never opens a
     * transaction.
     */
    public void salvar() throws Exception {
        validarDadosAntesDeSalvar();

        // One-element array because the lambda can only capture effectively final locals; it marks
        // failures already shown to the user.
        final boolean[] falhou = { false };
        try {
        // Realm cancels the transaction when the lambda throws and rethrows the exception, so a
        // failure leaves nothing half written.
        realm.executeTransaction(r -> {
            try {
                RecebimentoFinanceiro recebimentoFinanceiro = registroCobrancaEdicao;
                // Date, title code and instalment are set only on creation; an edit keeps the
                // stored values and changes only the fields below.
                if( recebimentoFinanceiro == null) {
                    recebimentoFinanceiro = RecebimentoFinanceiro.criarNovo(r);
                    recebimentoFinanceiro.setDataRecebimento(tela.edtDataEmissao.getData());
                    recebimentoFinanceiro.setCodTituloFinanceiro(tituloFinanceiro.getCodigo());
                    recebimentoFinanceiro.setNumParcela(tituloFinanceiro.getNumParcela());
                }

                recebimentoFinanceiro.setCodFormaPagamento(tela.btnCodFormaPagamento.getText().toString());
                // A non-numeric seller code makes parseInt throw, which the catch below turns into
                // an alert and a cancelled transaction.
                recebimentoFinanceiro.setCodVendedor(Integer.parseInt(Util.getVendedorLogado().getCodigo()));
                recebimentoFinanceiro.setValor(tela.edtValorPago.getValue());
                recebimentoFinanceiro.setObservacao(tela.edtObservacao.getText().toString());
                recebimentoFinanceiro.setPrecisaExportar(true);
                r.copyToRealmOrUpdate(recebimentoFinanceiro);
            }
            catch (Exception e) {
                falhou[0] = true;
                MetodosBaseActivity.ExibeExceptionAlert(activity, e);
                throw new RuntimeException(e);
            }
        });
        }
        catch (RuntimeException e) {
            // A failure already shown ends salvar quietly and keeps the screen open; any other
            // runtime error from the transaction propagates.
            if( falhou[0] ) return;
            throw e;
        }

        // Reached only after a committed write, returning RESULT_OK with the original intent so
        // the caller can find the same extras.
        activity.setResult(Activity.RESULT_OK, activity.getIntent());
        activity.finish();
    }

    private void validarDadosAntesDeSalvar() throws Exception {
        // The form is looked up from the code button's text, so it reflects the last selection or
        // the edited record's form.
        FormaPagamento formaPagamento = FormaPagamentoDAO.getInstance().FindOneByCodigo(tela.btnCodFormaPagamento.getText().toString());

        new UcValidarPermissaoParaRecebimentoFinanceiro()
                .setTituloFinanceiro(tituloFinanceiro)
                .setFormaPagamento(formaPagamento)
                .executar();

        // A value of exactly zero is refused before the value use case runs.
        if( tela.edtValorPago.getValue() == 0 ) {
            throw new ETryedExceptionSemSentry(activity.getString(R.string.necess_rio_definir_o_valor_da_cobran_a));
        }

        // Gets the realm and the record in edit so it can check the value against the title's
        // other receipts.
        new UcValidarValorRecebimentoFinanceiro()
                .setRealm(realm)
                .setTituloFinanceiro(tituloFinanceiro)
                .setRegistroCobrancaEdicao(registroCobrancaEdicao)
                .setValorRecebimento(tela.edtValorPago.getValue())
                .executar();
    }

    private void alterarValorPendente() {
        // Example: with 60 pending and 45 typed, the field shows 15; it runs on every change
        // through textWatcherValorDaCobranca.
        double valorPendente = valorTotalPendente - tela.edtValorPago.getValue();
        tela.edtValorPendente.setValue(valorPendente);
    }

    private void mapearCampos() {
        mapearCamposLinearTituloFinanceiro();
        mapearCamposLinearInfoCobranca();
        mapearCamposLinearSalvar();
    }

    private void preencherLinearOutrasCobrancas() {
        LinearLayout linearOutrasCobrancas = obterLinearOutrasCobrancas();
        // With no other receipts, the whole section stays in the layout's default state and its
        // totals are not filled.
        if( linearOutrasCobrancas == null) return;

        tela.llOutrasCobrancasRegistradas.setVisibility(View.VISIBLE);
        tela.linearOutrasCobrancas.addView(linearOutrasCobrancas);

        tela.tvValorTotalPendente.setText(obterDescValorPendente());
        // The paid label is the title total minus the pending total, which equals the sum of the
        // other receipts, e.g. 110 - 60 = 50.
        tela.tvValorTotalPago.setText(obterDescValorPago());
    }

    private void preencherLinearInfoCobranca() {
        // Caps the typed value at the pending total computed during initialisation.
        tela.edtValorPago.setarValorMaximoPermitido(valorTotalPendente);
        // The receipt date is never editable: new records take the current time, edited ones show
        // their stored date.
        tela.edtDataEmissao.setEnabled(false);
        tela.btnSalvar.setVisibility(View.VISIBLE);
        tela.btnCancelar.setVisibility(View.VISIBLE);

        if( registroCobrancaEdicao != null ) {
            tela.edtObservacao.setText(registroCobrancaEdicao.getObservacao());
            tela.edtValorPago.setValue(registroCobrancaEdicao.getValor());
            tela.edtDataEmissao.setData(registroCobrancaEdicao.getDataRecebimento());
            preencherBtnFormaPagamento(registroCobrancaEdicao.obterObjFormaPagamento(true));

            // A receipt that may not be edited is shown read-only with no save button, while
            // cancel stays available.
            if( ! registroCobrancaEdicao.isPermitidoEditar() ) {
                bloquearCampos();
            }
        }
        else {
            tela.edtDataEmissao.setData(Data.Agora());
            // A new receipt defaults to paying the full pending amount.
            tela.edtValorPago.setValue(valorTotalPendente);
        }

    }

    private void bloquearCampos() {
        // The date field is not listed because it is already disabled for every receipt.
        tela.edtValorPago.setEnabled(false);
        tela.edtObservacao.setEnabled(false);
        tela.btnCodFormaPagamento.setEnabled(false);
        tela.btnDescFormaPagamento.setEnabled(false);
        tela.btnSalvar.setVisibility(View.GONE);
    }

    /**
     * Mapeia o Linear com as Informações do Título Financeiro
     */
    private void mapearCamposLinearTituloFinanceiro() {
        TextView tvCodigoRazao = activity.findViewById(R.id.tvCodigoRazao);
        TextView tvNomeFantasia = activity.findViewById(R.id.tvNomeFantasia);
        TextView tvDescCodTitulo = activity.findViewById(R.id.tvDescCodTitulo);
        TextView tvDescTipoTitulo = activity.findViewById(R.id.tvDescTipoTitulo);
        TextView tvNumeroDocumento = activity.findViewById(R.id.tvNumeroDocumento);

        TextView tvDescDataTitulo = activity.findViewById(R.id.tvDescDataTitulo);
        TextView tvDescValor = activity.findViewById(R.id.tvDescValor);
        TextView tvDescDataVencimento = activity.findViewById(R.id.tvDescDataVencimento);

        TextView tvValorMulta = activity.findViewById(R.id.tvValorMulta);
        TextView tvValorTotal = activity.findViewById(R.id.tvValorTotal);
        TextView tvDescValorTotal = activity.findViewById(R.id.tvDescValorTotal);
        TextView tvDescValorMulta = activity.findViewById(R.id.tvDescValorMulta);


        Cliente cliente = tituloFinanceiro.getCliente();
        // Without a linked client, the field for code and legal name shows the client's CPF/CNPJ
        // stored on the title and hides the trade name.
        if( cliente != null ) {
            ViewUtils.preencherTextView(tvCodigoRazao, cliente.getCodigoERazaoSocial());
            // The trade name is shown only when it differs from the legal name, to avoid repeating
            // it.
            if( !cliente.IsNomeFantasiaIgualRazaoSocial() ) {
                ViewUtils.preencherTextView(tvNomeFantasia, cliente.getNomeFantasia());
            } else {
                ViewUtils.ocultarView(tvNomeFantasia);
            }
        }
        else {
            ViewUtils.preencherTextView(tvCodigoRazao, tituloFinanceiro.getCpfCnpjCliente());
            ViewUtils.ocultarView(tvNomeFantasia);
        }

        ViewUtils.preencherTextView(tvDescCodTitulo, tituloFinanceiro.getCodTitulo());
        ViewUtils.preencherTextView(tvDescTipoTitulo, tituloFinanceiro.getTipoTitulo());
        ViewUtils.preencherTextView(tvNumeroDocumento, tituloFinanceiro.getNumeroDocumento());
        ViewUtils.preencherTextView(tvDescValor, Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(tituloFinanceiro.getValor()));

        ViewUtils.preencherTextView(tvDescDataTitulo, Data.DateToStr(tituloFinanceiro.getDataTitulo()));
        ViewUtils.preencherTextView(tvDescDataVencimento, Data.DateToStr(tituloFinanceiro.getDataVencimento()));

        // Fine and total rows, with their labels, appear only when fines and interest are
        // positive; the total is value plus fines, e.g. 100 + 10 = 110.
        if( tituloFinanceiro.getValorMultaJuros() > 0 ) {
            ViewUtils.preencherTextView(tvValorMulta, Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(tituloFinanceiro.getValorMultaJuros()));
            ViewUtils.preencherTextView(tvValorTotal, Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(tituloFinanceiro.getValorMultaJuros() + tituloFinanceiro.getValor()));
            ViewUtils.exibirView(tvDescValorTotal);
            ViewUtils.exibirView(tvDescValorMulta);
        }
        else {
            ViewUtils.ocultarView(tvValorMulta);
            ViewUtils.ocultarView(tvValorTotal);
            ViewUtils.ocultarView(tvDescValorTotal);
            ViewUtils.ocultarView(tvDescValorMulta);
        }

        // Stored on tela because preencherLinearOutrasCobrancas fills these views after mapping
        // finishes.
        tela.llOutrasCobrancasRegistradas = activity.findViewById(R.id.llOutrasCobrancasRegistradas);
        tela.linearOutrasCobrancas = activity.findViewById(R.id.linearOutrasCobrancas);
        tela.linearTotalOutrasCobrancas = activity.findViewById(R.id.linearTotalOutrasCobrancas);
        tela.tvValorTotalPendente = activity.findViewById(R.id.tvValorTotalPendente);
        tela.tvValorTotalPago = activity.findViewById(R.id.tvValorTotalPago);
    }

    /**
     * Mapeia o Linear com as Informações da cobrança
     */
    private void mapearCamposLinearInfoCobranca() {
        tela.edtValorPago = activity.findViewById(R.id.edtValorPago);
        // Every change to the paid amount refreshes the pending-balance field through
        // alterarValorPendente.
        tela.edtValorPago.addTextChangedListener(textWatcherValorDaCobranca);

        tela.edtValorPendente = activity.findViewById(R.id.edtValorPendente);

        tela.edtDataEmissao = activity.findViewById(R.id.edtDataEmissao);
        tela.btnCodFormaPagamento = activity.findViewById(R.id.btnCodFormaPagamento);
        tela.btnDescFormaPagamento = activity.findViewById(R.id.btnDescFormaPagamento);
        // Only the description button opens the picker, through the shared listener; the code
        // button only displays the code.
        tela.btnDescFormaPagamento.setOnClickListener(clickListener);

        tela.edtObservacao = activity.findViewById(R.id.edtObservacao);
        tela.llSaldoAposRecebimento = activity.findViewById(R.id.llSaldoAposRecebimento);

        // When partial collection is off, the amount cannot be typed, so it stays at the value set
        // when the fields are filled, and the row showing the balance after payment is hidden.
        if( ! ConfiguracoesAdicionais.getInstance().permitirCobrancaParcial() ) {
            tela.edtValorPago.setEnabled(false);
            tela.edtValorPago.setarValorMaximoPermitido(valorTotalPendente);
            tela.llSaldoAposRecebimento.setVisibility(View.GONE);
        }
    }

    /**
     * Mapeia o Linear do Salvar
     */
    private void mapearCamposLinearSalvar() {
        // The shared context-menu button is hidden on this screen.
        ViewUtils.ocultarView(activity.findViewById(R.id.btnMenuContexto));
        tela.btnSalvar = activity.findViewById(R.id.btnSalvar);
        tela.btnCancelar = activity.findViewById(R.id.btnCancelar);
        // Save and cancel go to the same listener, which must tell them apart by view.
        tela.btnSalvar.setOnClickListener(clickListener);
        tela.btnCancelar.setOnClickListener(clickListener);
    }

    /**
     * Only afterTextChanged acts, so the balance is recalculated once the text has changed.
     */
    private final TextWatcher textWatcherValorDaCobranca = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            alterarValorPendente();
        }
    };

    private LinearLayout obterLinearOutrasCobrancas() {
        // Returns null for an empty list so the caller leaves the section unchanged.
        if( outrasCobrancas.isEmpty() ) return null;

        LinearLayout linear = new LinearLayout(activity);
        linear.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linear.setLayoutParams(layoutParams);

        // One inflated row per receipt, in the order of outrasCobrancas.
        for (RecebimentoFinanceiro outrasCobranca : outrasCobrancas) {
            linear.addView( montarLinhaRegistroCobranca(outrasCobranca) );
        }

        return linear;
    }

    private String obterDescValorPendente() {
        Object [] args = { Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(valorTotalPendente) };
        String descricao = activity.getString(R.string.valor_em_aberto_s);
        // The string resource holds the placeholder that receives the formatted amount.
        return String.format(descricao, args);
    }

    private String obterDescValorPago() {
        Object [] args = { Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(tituloFinanceiro.obterValorComMultaJuros() - valorTotalPendente) };
        String descricao = activity.getString(R.string.valor_recebido_s);
        return String.format(descricao, args);
    }

    private LinearLayout montarLinhaRegistroCobranca(RecebimentoFinanceiro outrasCobranca) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout linha = (LinearLayout) inflater.inflate(R.layout.row_registro_cobranca_cadastro, null);
        TextView tvDataEmissao = linha.findViewById(R.id.tvDataEmissao);
        TextView tvValorPago  = linha.findViewById(R.id.tvValorPago);
        TextView tvFormaPagamento  = linha.findViewById(R.id.tvFormaPagamento);

        // Each row shows the receipt date, its amount in the company's currency format and its
        // payment-form description.
        tvDataEmissao.setText(String.format("%s", Data.DateToStr(outrasCobranca.getDataRecebimento())));
        tvValorPago.setText(String.format("%s", Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(outrasCobranca.getValor())));
        tvFormaPagamento.setText(String.format("%s", outrasCobranca.obterDescFormaPagamento()));

        return linha;
    }
}
