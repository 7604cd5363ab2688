/*
 * Runs the customer form from creation to save. onCreate loads the client named by the intent (or
 * none), maps the views, applies each field's requirement, builds the tabs, then fills the form
 * either from that client or with new-registration defaults, and only after that applies the edit
 * permission and the document-lookup display. estadoConsulta holds the lookup state across calls;
 * every decision about it goes through a GerenciadorComportamentoConsultaDocumento that is rebuilt
 * from that state, the edit flag and the checked person type. A save click runs validation, copies
 * the form into the client, stores it, records the registration update and order changes for an
 * edit, and returns the client's unique id.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyActivityV4;
import br.com.fennofen.demander.aplicacao.views.MyCampoEmail;
import br.com.fennofen.demander.dominio.realm.model.TipoCliente;
import br.com.fennofen.demander.dominio.sqlite.DAO.CidadeDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cidade;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ObrigatoriedadeCampo;
import br.com.fennofen.demander.infraestrutura.realm.CustomRealmQuerys;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.AbaCamposAdicionaisBuilder;
import br.com.fennofen.demander.infraestrutura.util.Consts;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.ValidadorCnpjAlfanumerico;
import br.com.fennofen.demander.infraestrutura.util.ViewUtils;
import br.com.fennofen.demander.negocio.atualizacao_cadastral.model.AtualizacaoCadastral;
import br.com.fennofen.demander.negocio.atualizacao_cadastral.model.ConfigAtualizacaoCadastral;
import br.com.fennofen.demander.negocio.atualizacao_cadastral.uc.UcObterConfigAtualizacaoCadastralValida;
import br.com.fennofen.demander.negocio.atualizacao_cadastral.uc.UcPrecisaExibirMsgPreAtualizacaoCadastral;
import br.com.fennofen.demander.negocio.cliente.consulta_documento_pessoa.CampoConsultaDocumentoCliente;
import br.com.fennofen.demander.negocio.cliente.consulta_documento_pessoa.DadosCamposClienteConsultaDocumento;
import br.com.fennofen.demander.negocio.cliente.consulta_documento_pessoa.DocumentoSefaz;
import br.com.fennofen.demander.negocio.cliente.consulta_documento_pessoa.EstadoConsultaDocumentoCliente;
import br.com.fennofen.demander.negocio.cliente.consulta_documento_pessoa.FluxoConsultaDocumentoPessoaOnline;
import br.com.fennofen.demander.negocio.cliente.consulta_documento_pessoa.GerenciadorComportamentoConsultaDocumento;
import br.com.fennofen.demander.negocio.cliente.consulta_documento_pessoa.OnConsultarDocumentoPessoaOnline;
import br.com.fennofen.demander.negocio.cliente.consulta_documento_pessoa.RetornoConsultaDocumentoCliente;
import br.com.fennofen.demander.negocio.cliente.consulta_documento_pessoa.ValidadorConsultaDocumentoClienteAntesDeSalvar;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.global.UcObtemJsonSoComAlteracoes;
import br.com.fennofen.demander.negocio.ui.MyTipoClienteTribSpinner;
import br.com.fennofen.framework.exceptions.ERequiredException;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.ui.EditTextCpfCnpj;
import br.com.fennofen.framework.ui.EditTextTelefone;
import br.com.fennofen.framework.ui.MyButton;
import br.com.fennofen.framework.ui.MyCheckBox;
import br.com.fennofen.framework.ui.MyDateBox;
import br.com.fennofen.framework.ui.MyEditText;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.ValidaCpfCnpj;

import io.realm.Realm;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registers a customer (or a prospect, where the company prospects) or edits one ("modoEdicao"
 * with "uniqueIdCliente"). The "Dados" tab holds the registration fields, whose requirement comes
 * from ObrigatoriedadeCampo ("actClienteCad.<view id>"); the additional-fields tab appears when the
 * class has CamposAuxiliares. A new CPF/CNPJ is looked up online (FluxoConsultaDocumentoPessoaOnline)
 * and fills the fields it returns, locking them when the company says so. Saving flags the client
 * for export and returns RESULT_OK with "uniqueIdCliente"; an edit during a registration-update
 * campaign is recorded as an AtualizacaoCadastral. Without edit permission the form only shows
 * the client. An existing client's contacts open from the form (actClienteContatoListagem).
 */
public class actClienteCad extends MyActivityV4 implements View.OnClickListener, OnConsultarDocumentoPessoaOnline {

    /**
     * The client being edited; null on a new registration. The additional-fields tab reads its
     * JSON.
     */
    public static Cliente clienteEdicao;
    /**
     * The edited client's unique id, or "" on a new registration until obterOuGerarUniqueIdCliente
     * generates one.
     */
    public static String UNIQUE_ID_CLIENTE;

    /**
     * Person-type codes given to the lookup flow and its manager; the stored client uses "F" or
     * "J" instead (preencherCliente).
     */
    private static final int TIPO_PESSOA_JURIDICA = 0;
    private static final int TIPO_PESSOA_FISICA = 1;
    /**
     * Tag of the data tab, which validarAntesDeSalvar brings to the front so that a failing field
     * is visible.
     */
    private static final String TAG_ABA_DADOS = "aba_dados_cliente";
    /**
     * The request codes tell the results of the city list, the client-type search and the map
     * apart in onActivityResult.
     */
    private static final int REQUEST_CIDADE = 1;
    private static final int REQUEST_TIPO_CLIENTE = 2;
    private static final int REQUEST_MAPA = 3;

    /**
     * Comes from the "modoEdicao" extra and defaults to false. It decides whether a client is
     * loaded, whether leaving the document field triggers a lookup, whether Back asks for
     * confirmation, and which title is shown.
     */
    private boolean modoEdicao;
    /**
     * Starts true, so a new registration is always editable. Only definirPermissaoEdicao lowers
     * it, and it gates the lookup, the lookup button and the field locking.
     */
    private boolean edicaoPermitida = true;
    /**
     * Sent as "contadorPermissaoLocalizacao" and then incremented: the first map opening sends 1,
     * the second sends 2, and so on.
     */
    private int qtdeVezesQueAbriuMapa = 1;
    /**
     * Hosts the activities shown inside tabs. Its lifecycle is driven by hand from this activity's
     * onCreate, onResume, onPause, onStop and onDestroy.
     */
    private LocalActivityManager gerenciadorAbas;
    private TabHost tabHost;
    /**
     * Kept so that saving and validation can ask whether the additional-fields tab was ever
     * opened.
     */
    private AbaCamposAdicionaisBuilder abaCamposAdicionaisBuilder;
    /**
     * The single holder of the lookup outcome, the consulted documents, the filled fields and the
     * errors. Views and the save validator read it only through gerenciadorConsulta.
     */
    private final EstadoConsultaDocumentoCliente estadoConsulta = new EstadoConsultaDocumentoCliente();

    private RadioButton rbPessoaJuridica;
    private RadioButton rbPessoaFisica;
    private EditTextCpfCnpj edtCpfCnpj;
    private MyButton btnConsultarDocumento;
    private TextView tvConsultaDocumentoPendente;
    private MyEditText edtNomeRazao;
    private MyEditText edtNomeFantasia;
    private MyEditText edtRgIE;
    private MyEditText edtInscMunicipal;
    private MyDateBox edtDataNascimento;
    private EditTextTelefone edtTelefone1;
    private EditTextTelefone edtTelefone2;
    private MyEditText edtContato;
    private MyCampoEmail edtEmailComprador;
    private MyCampoEmail edtEmailNfe;
    private MyCampoEmail edtEmailFinanceiro;
    private MyEditText edtCep;
    private MyEditText edtEndereco;
    private MyEditText edtNumero;
    private MyEditText edtComplemento;
    private MyEditText edtBairro;
    private MyButton btnCodCidade;
    private MyButton btnDescCidade;
    private MyTipoClienteTribSpinner spTipoClienteTributario;
    private MyButton btnCodTipoCliente;
    private MyButton btnDescTipoCliente;
    private MyEditText edtLatitude;
    private MyEditText edtLongitude;
    private MyButton btnPosicaoGeografica;
    private MyEditText edtObservacao;
    private MyCheckBox cbAtivo;
    private MyCheckBox cbProspecto;
    private MyButton btnSalvar;
    /**
     * The text fields with their labels, in screen order: their requirement is applied and checked
     * in this order.
     */
    private final Map<MyEditText, TextView> camposTexto = new LinkedHashMap<>();

    /**
     * The unique id of the client on the form, generated (and kept) on the first call of a new
     * registration.
     */
    public static String obterOuGerarUniqueIdCliente() {
        // Util.isEmpty covers both the "" left by carregarCliente and the null left by onDestroy.
        // A new form therefore generates its id on the first call, and later calls return that
        // same id.
        if (Util.isEmpty(UNIQUE_ID_CLIENTE))
            UNIQUE_ID_CLIENTE = Cliente.gerarUniqueId();
        return UNIQUE_ID_CLIENTE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager must exist and have its create dispatched before montarAbas hands it to
        // TabHost.setup.
        gerenciadorAbas = new LocalActivityManager(this, false);
        gerenciadorAbas.dispatchCreate(savedInstanceState);
        // If any step fails, for example an unknown client in carregarCliente, the rest of the
        // setup is skipped and the error goes to ExibeExceptionAlert.
        try {
            ActivityUtils.setContentView(this, R.layout.cliente_cad);
            modoEdicao = getIntent().getBooleanExtra("modoEdicao", false);
            carregarCliente();

            inflarCabecalho();
            // MapearCampos fills camposTexto, which definirCamposObrigatorios then walks, so the
            // mapping must come first.
            MapearCampos();
            definirCamposObrigatorios();
            // The statics above are set first: the additional-fields tab reads them when built.
            montarAbas();

            // An edit always has a client here, because carregarCliente throws when the id is not
            // found and so never gets this far.
            if (clienteEdicao != null)
                preencherCampos(clienteEdicao);
            else
                preencherPadroesNovoCadastro();

            // Runs after the fields are filled, and before the lookup display, which reads
            // edicaoPermitida when deciding whether to unlock fields.
            definirPermissaoEdicao();
            atualizarConsultaDocumentoNaTela();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    private void carregarCliente() throws ETryedExceptionSemSentry {
        // The statics survive earlier instances of the form, so they are reset on every creation
        // before anything reads them.
        clienteEdicao = null;
        UNIQUE_ID_CLIENTE = "";
        if (!modoEdicao)
            return;

        // The client is looked up by the "uniqueIdCliente" extra of the launching intent.
        clienteEdicao = ClienteDAO.getInstance().FindOneByUniqueId(getIntent().getStringExtra("uniqueIdCliente"));
        if (clienteEdicao == null)
            throw new ETryedExceptionSemSentry(getString(R.string.Cliente_nao_foi_encontrado));
        UNIQUE_ID_CLIENTE = clienteEdicao.getUniqueId();
    }

    @Override
    protected void MapearCampos() {
        super.MapearCampos();

        rbPessoaJuridica = findViewById(R.id.rbPessoaJuridica);
        rbPessoaFisica = findViewById(R.id.rbPessoaFisica);
        edtCpfCnpj = findViewById(R.id.edtCpfCnpj);
        btnConsultarDocumento = findViewById(R.id.btnConsultarDocumento);
        tvConsultaDocumentoPendente = findViewById(R.id.tvConsultaDocumentoPendente);
        edtNomeRazao = mapearCampoTexto(R.id.edtNomeRazao, R.id.tvNomeRazao);
        edtNomeFantasia = mapearCampoTexto(R.id.edtNomeFantasia, R.id.tvNomeFantasia);
        edtRgIE = mapearCampoTexto(R.id.edtRgIE, R.id.tvRgIE);
        edtInscMunicipal = mapearCampoTexto(R.id.edtInscMunicipal, R.id.tvInscMunicipal);
        edtDataNascimento = mapearCampoTexto(R.id.edtDataNascimento, R.id.tvDataNascimento);
        edtTelefone1 = mapearCampoTexto(R.id.edtTelefone1, R.id.tvTelefone1);
        edtTelefone2 = mapearCampoTexto(R.id.edtTelefone2, R.id.tvTelefone2);
        edtContato = mapearCampoTexto(R.id.edtContato, R.id.tvContato);
        edtEmailComprador = mapearCampoTexto(R.id.edtEmailComprador, R.id.tvEmailComprador);
        edtEmailNfe = mapearCampoTexto(R.id.edtEmailNfe, R.id.tvEmailNfe);
        edtEmailFinanceiro = mapearCampoTexto(R.id.edtEmailFinanceiro, R.id.tvEmailFinanceiro);
        edtCep = mapearCampoTexto(R.id.edtCep, R.id.tvCep);
        edtEndereco = mapearCampoTexto(R.id.edtEndereco, R.id.tvEndereco);
        edtNumero = mapearCampoTexto(R.id.edtNumero, R.id.tvNumero);
        edtComplemento = mapearCampoTexto(R.id.edtComplemento, R.id.tvComplemento);
        edtBairro = mapearCampoTexto(R.id.edtBairro, R.id.tvBairro);
        edtObservacao = mapearCampoTexto(R.id.edtObservacao, R.id.tvObservacao);
        btnCodCidade = findViewById(R.id.btnCodCidade);
        btnDescCidade = findViewById(R.id.btnDescCidade);
        spTipoClienteTributario = findViewById(R.id.spTipoClienteTributario);
        btnCodTipoCliente = findViewById(R.id.btnCodTipoCliente);
        btnDescTipoCliente = findViewById(R.id.btnDescTipoCliente);
        edtLatitude = findViewById(R.id.edtLatitude);
        edtLongitude = findViewById(R.id.edtLongitude);
        btnPosicaoGeografica = findViewById(R.id.btnPosicaoGeografica);
        cbAtivo = findViewById(R.id.cbAtivo);
        cbProspecto = findViewById(R.id.cbProspecto);
        btnSalvar = findViewById(R.id.btnSalvar);

        // A single listener serves all these buttons, and onClick tells them apart by view id.
        for (int id : new int[]{R.id.btnSalvar, R.id.btnCancelar, R.id.btnCodCidade, R.id.btnDescCidade,
                R.id.btnCodTipoCliente, R.id.btnDescTipoCliente, R.id.btnPosicaoGeografica, R.id.btnConsultarDocumento, R.id.btnContatos})
            findViewById(id).setOnClickListener(this);

        // The field masks a CPF or a CNPJ as typed; the document is checked for the person type
        // on save (validarDocumento).
        edtCpfCnpj.naoValidarCpfCnpj();
        edtCpfCnpj.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The error state is updated on every change of the text, so an error recorded for
                // one document does not stick to another.
                estadoConsulta.atualizarErroConsultaConformeDocumentoDigitado(s.toString());
                // Another document than the one looked up no longer counts as looked up.
                if (!gerenciadorConsulta().documentoFoiConsultadoComSucessoParaDocumentoAtual(s.toString()))
                    estadoConsulta.limparStatusConsultaConcluida();
                atualizarConsultaDocumentoNaTela();
            }
        });
        // A new document is looked up as soon as the seller leaves the field.
        edtCpfCnpj.setOnFocusChangeListener((v, hasFocus) -> {
            // Only new registrations are looked up on focus loss. A document already looked up
            // successfully is not queried again just because the field loses focus.
            if (!hasFocus && !modoEdicao && !gerenciadorConsulta().documentoFoiConsultadoComSucessoParaDocumentoAtual(edtCpfCnpj.getText().toString()))
                consultarDocumento();
        });
        ((RadioGroup) findViewById(R.id.rgTipoPessoa)).setOnCheckedChangeListener((group, checkedId) -> atualizarConsultaDocumentoNaTela());
    }

    /**
     * The view type is inferred from the assignment. Each field is registered with its label, and
     * LinkedHashMap keeps the order of these calls.
     */
    private <T extends MyEditText> T mapearCampoTexto(int idCampo, int idLabel) {
        T campo = findViewById(idCampo);
        camposTexto.put(campo, findViewById(idLabel));
        return campo;
    }

    private void definirCamposObrigatorios() {
        // The requirement is looked up by the field's name, one entry per field.
        for (Map.Entry<MyEditText, TextView> campo : camposTexto.entrySet())
            campo.getKey().setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(this, campo.getKey().getName()), campo.getValue());
        // Fields outside camposTexto get their requirement one by one. The two fixed requirements
        // below come last, so they override whatever the configuration gave the name field in the
        // loop.
        edtCpfCnpj.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(this, edtCpfCnpj.getName()), findViewById(R.id.tvCpfCnpj));
        spTipoClienteTributario.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(this, spTipoClienteTributario.getName()), findViewById(R.id.tvTipoClienteTributario));
        btnCodTipoCliente.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(this, btnCodTipoCliente.getName()), findViewById(R.id.tvTipoCliente));
        btnPosicaoGeografica.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(this, btnPosicaoGeografica.getName()), findViewById(R.id.tvPosicaoGeografica));

        // The name and the city are always required: the export and the back office need them.
        edtNomeRazao.setObrigatoriedade(ObrigatoriedadeCampo.OBRIGATORIO, findViewById(R.id.tvNomeRazao));
        btnCodCidade.setObrigatoriedade(ObrigatoriedadeCampo.OBRIGATORIO, findViewById(R.id.tvCidade));
    }

    private void montarAbas() {
        // TabHost.setup looks up its tab widget and content by the platform's fixed ids, so the
        // host must use android.R.id.tabhost.
        tabHost = findViewById(android.R.id.tabhost);
        // Setting up with the LocalActivityManager lets a tab host an activity as its content.
        tabHost.setup(gerenciadorAbas);
        tabHost.addTab(tabHost.newTabSpec(TAG_ABA_DADOS)
                .setIndicator(getString(R.string.dados_cliente))
                .setContent(R.id.abaDadosCliente));

        // Only an edited prospect uses the prospect class name. A new registration always uses
        // ACT_CLIENTE, whatever the prospect box shows.
        boolean prospecto = clienteEdicao != null && clienteEdicao.isProspecto();
        abaCamposAdicionaisBuilder = new AbaCamposAdicionaisBuilder()
                .comTabHost(tabHost)
                .comContext(this)
                .comNomeClasse(prospecto ? actAbaCamposAdicionais.ACT_PROSPECTO : actAbaCamposAdicionais.ACT_CLIENTE);
        abaCamposAdicionaisBuilder.adicionarAbaNoTabHost();
        // Each tab change is passed to the builder, which is how abaProntaParaExecutarAcao later
        // knows whether the additional-fields tab was opened.
        tabHost.setOnTabChangedListener(abaCamposAdicionaisBuilder::setAbriuAbaCamposAdicionais);
    }

    /**
     * Copies the stored client into the views once, at creation. Null or zero values leave their
     * views as the layout has them.
     */
    private void preencherCampos(Cliente cliente) {
        (cliente.isPessoaFisica() ? rbPessoaFisica : rbPessoaJuridica).setChecked(true);
        // Masked first: the field reads 14 bare digits as a CPF being typed.
        edtCpfCnpj.setText(Util.obterMascaraCpfCnpj(cliente.getCpfCnpj()));
        edtNomeRazao.setText(cliente.getNomeRazao());
        edtNomeFantasia.setText(cliente.getNomeFantasia());
        edtRgIE.setText(cliente.getRgIE());
        edtInscMunicipal.setText(cliente.getInscMunicipal());
        // A null date leaves the date box empty.
        if (cliente.getDataNascimento() != null)
            edtDataNascimento.setData(cliente.getDataNascimento());
        edtTelefone1.setText(cliente.getTelefone1());
        edtTelefone2.setText(cliente.getTelefone2());
        edtContato.setText(cliente.getContato());
        edtEmailComprador.setText(cliente.getEmailComprador());
        edtEmailNfe.setText(cliente.getEmailNfe());
        edtEmailFinanceiro.setText(cliente.getEmailFinanceiro());
        edtCep.setText(cliente.getCep());
        edtEndereco.setText(cliente.getEndereco());
        // Zero stands for "no number", matching preencherCliente, which stores 0 for an empty
        // field. So the field stays blank rather than showing "0".
        if (cliente.getNumero() != 0)
            edtNumero.setText(String.valueOf(cliente.getNumero()));
        edtComplemento.setText(cliente.getComplemento());
        edtBairro.setText(cliente.getBairro());
        if (cliente.getCidade() != null)
            preencherCidade(cliente.getCidade());
        if (Util.isNotEmpty(cliente.getCodTipoClienteTributario()))
            spTipoClienteTributario.setCodTipoClienteTributarioSelecionado(cliente.getCodTipoClienteTributario());
        if (Util.isNotEmpty(cliente.getCodTipoCliente())) {
            btnCodTipoCliente.setText(cliente.getCodTipoCliente());
            // The description comes from the Realm copy of the client type. If that code is
            // unknown, only the code is shown.
            TipoCliente tipoCliente = CustomRealmQuerys.copiarPrimeiroByColunaValor(TipoCliente.class, "codigo", cliente.getCodTipoCliente());
            if (tipoCliente != null)
                btnDescTipoCliente.setText(tipoCliente.getDescricao());
        }
        edtLatitude.setText(cliente.getLatitude());
        edtLongitude.setText(cliente.getLongitude());
        edtObservacao.setText(cliente.getObservacao());
        cbAtivo.setChecked(cliente.getAtivo());
        cbProspecto.setChecked(cliente.isProspecto());
        // The prospect flag cannot be changed once saved. The box is shown only to say that the
        // client is a prospect.
        cbProspecto.setEnabled(false);
        if (cliente.isProspecto())
            cbProspecto.setVisibility(View.VISIBLE);
        // Contacts are offered only for an existing client, because abrirContatos reads
        // clienteEdicao's code.
        findViewById(R.id.btnContatos).setVisibility(View.VISIBLE);
    }

    private void preencherPadroesNovoCadastro() {
        // The person type most of the seller's clients have.
        ("F".equals(ClienteDAO.getInstance().ObterPadraoTipoPessoa()) ? rbPessoaFisica : rbPessoaJuridica).setChecked(true);
        // New clients start active.
        cbAtivo.setChecked(true);
        // The prospect box is shown only when the company enables prospection. Otherwise it stays
        // as the layout has it, and criarNovoCliente reads its state as it is.
        if (Util.getClienteFennofen().isHabilitarProspeccao())
            cbProspecto.setVisibility(View.VISIBLE);
    }

    private void preencherCidade(Cidade cidade) {
        // The code button's text is the city value read back by preencherCliente, obterDadosAtuais
        // and abrirMapa. The description button is for display.
        btnCodCidade.setText(cidade.getCodigo());
        btnDescCidade.setText(cidade.getDescricaoComUF());
    }

    /**
     * An existing client can be changed only when both the company and the seller allow editing
     * clients; otherwise the form only shows it.
     */
    private void definirPermissaoEdicao() {
        if (!modoEdicao)
            return;
        // Both the company flag and the seller flag must allow editing.
        edicaoPermitida = Util.getClienteFennofen().isPermiteEdicaoCliente() && Util.getVendedorSelecionado().isPermiteEdicaoCliente();
        if (!edicaoPermitida) {
            // Every view under linearFundo is disabled, including nested ones, and the save button
            // is removed.
            desabilitar((ViewGroup) findViewById(R.id.linearFundo));
            btnSalvar.setVisibility(View.GONE);
        }
    }

    private void desabilitar(ViewGroup grupo) {
        // Depth-first, disabling each group itself as well as its children.
        for (int i = 0; i < grupo.getChildCount(); i++) {
            View filho = grupo.getChildAt(i);
            filho.setEnabled(false);
            if (filho instanceof ViewGroup)
                desabilitar((ViewGroup) filho);
        }
    }

    //region Consulta do documento

    private int obterTipoPessoa() {
        // Anything but the physical-person radio counts as a legal person.
        return rbPessoaFisica.isChecked() ? TIPO_PESSOA_FISICA : TIPO_PESSOA_JURIDICA;
    }

    private GerenciadorComportamentoConsultaDocumento gerenciadorConsulta() {
        // Rebuilt on each call, so it always reflects the current radio choice and state. The
        // second argument is true for a new registration.
        return new GerenciadorComportamentoConsultaDocumento(estadoConsulta, !modoEdicao, obterTipoPessoa());
    }

    private void consultarDocumento() {
        String documento = edtCpfCnpj.getText().toString();
        GerenciadorComportamentoConsultaDocumento gerenciador = gerenciadorConsulta();
        // There is no lookup for an empty document, when the lookup behaviour is inactive, or on a
        // read-only form.
        if (Util.isEmpty(documento) || !gerenciador.isConsultaDocumentoAtiva() || !edicaoPermitida)
            return;

        // The outcome comes back through this activity's OnConsultarDocumentoPessoaOnline
        // callbacks: sucessoCPF or sucessoCNPJ, clienteExistenteNaBase, erro and the rest.
        new FluxoConsultaDocumentoPessoaOnline()
                .setContext(this)
                .setDocumentoPessoa(documento)
                .setTipoPessoa(obterTipoPessoa())
                .setComportamento(gerenciador.obterComportamento())
                .setOnConsultarDocumentoPessoaOnline(this)
                .executar();
    }

    /**
     * Shows the pending-lookup notice and the lookup button as the behaviour asks, and locks the
     * fields the lookup filled when it forbids editing them.
     */
    private void atualizarConsultaDocumentoNaTela() {
        // Returns early when the views have not been mapped yet.
        if (edtCpfCnpj == null)
            return;
        String documento = edtCpfCnpj.getText().toString();
        GerenciadorComportamentoConsultaDocumento gerenciador = gerenciadorConsulta();

        tvConsultaDocumentoPendente.setVisibility(gerenciador.deveExibirTextoConsultaDocumentoPendente(documento) ? View.VISIBLE : View.GONE);
        // In edit mode the button shows whenever the lookup is active. For a new registration it
        // shows only when the manager allows the current document to be looked up again.
        boolean exibirBotao = edicaoPermitida && (modoEdicao
                ? gerenciador.isConsultaDocumentoAtiva()
                : gerenciador.deveExibirBotaoConsultarDocumentoNovamente(documento));
        btnConsultarDocumento.setVisibility(exibirBotao ? View.VISIBLE : View.GONE);

        // A read-only form keeps everything disabled; the pass below would otherwise re-enable
        // fields that are not locked.
        if (!edicaoPermitida)
            return;
        for (CampoConsultaDocumentoCliente campo : CampoConsultaDocumentoCliente.values()) {
            View view = obterViewDoCampo(campo);
            if (view != null)
                view.setEnabled(!gerenciador.isCampoBloqueadoPorConsultaDocumento(campo));
        }
        // CIDADE maps only to the description button, so the code button copies its state.
        btnCodCidade.setEnabled(btnDescCidade.isEnabled());
    }

    /**
     * Returns null for lookup fields that have no view here, and the locking loop skips those.
     */
    private View obterViewDoCampo(CampoConsultaDocumentoCliente campo) {
        switch (campo) {
            case RAZAO_SOCIAL_OU_NOME:
                return edtNomeRazao;
            case NOME_FANTASIA:
                return edtNomeFantasia;
            case IE:
                return edtRgIE;
            case DATA_FUNDACAO_NASCIMENTO:
                return edtDataNascimento;
            case ATIVO:
                return cbAtivo;
            case TELEFONE1:
                return edtTelefone1;
            case EMAIL_COMPRADOR:
                return edtEmailComprador;
            case ENDERECO:
                return edtEndereco;
            case NUMERO:
                return edtNumero;
            case COMPLEMENTO:
                return edtComplemento;
            case BAIRRO:
                return edtBairro;
            case CEP:
                return edtCep;
            case CIDADE:
                return btnDescCidade;
            case TIPO_CLIENTE_TRIBUTARIO:
                return spTipoClienteTributario;
            default:
                return null;
        }
    }

    @Override
    public void sucessoCNPJ(DocumentoSefaz documentoSefaz, JSONObject jsonRetorno) {
        preencherComConsulta(documentoSefaz, jsonRetorno);
    }

    @Override
    public void sucessoCPF(DocumentoSefaz documentoSefaz, JSONObject jsonRetorno) {
        preencherComConsulta(documentoSefaz, jsonRetorno);
    }

    /**
     * Fills the fields the lookup returned and remembers them, with the document consulted.
     */
    private void preencherComConsulta(DocumentoSefaz documento, JSONObject jsonRetorno) {
        // The consulted document is the text in the field when the callback arrives.
        String documentoConsultado = edtCpfCnpj.getText().toString();
        // The marks from an earlier lookup are cleared, so the locks and the stored return reflect
        // only this lookup.
        estadoConsulta.limparCamposPreenchidos();
        estadoConsulta.limparErroConsultaDocumento();
        // Stored as a CPF or a CNPJ according to the person type checked now.
        if (obterTipoPessoa() == TIPO_PESSOA_FISICA)
            estadoConsulta.setCpfConsultado(documentoConsultado);
        else
            estadoConsulta.setCnpjConsultado(documentoConsultado);
        estadoConsulta.setConsultaDocumentoConcluidaComSucesso(true);

        // With no document data, the lookup still counts as successful but no field is filled or
        // locked.
        if (documento != null) {
            preencherTextoConsultado(edtNomeRazao, documento.getRazaoSocial(), CampoConsultaDocumentoCliente.RAZAO_SOCIAL_OU_NOME);
            preencherTextoConsultado(edtNomeFantasia, documento.getNomeFantasia(), CampoConsultaDocumentoCliente.NOME_FANTASIA);
            preencherTextoConsultado(edtRgIE, documento.getIe(), CampoConsultaDocumentoCliente.IE);
            if (documento.getDataNascimento() != null) {
                edtDataNascimento.setData(documento.getDataNascimento());
                estadoConsulta.registrarCampoPreenchido(CampoConsultaDocumentoCliente.DATA_FUNDACAO_NASCIMENTO);
            }
            if (documento.isAtivo() != null) {
                cbAtivo.setChecked(documento.isAtivo());
                estadoConsulta.registrarCampoPreenchido(CampoConsultaDocumentoCliente.ATIVO);
            }
            preencherTextoConsultado(edtEndereco, documento.getLogradouro(), CampoConsultaDocumentoCliente.ENDERECO);
            // A null number is skipped; any other value is written as its decimal text.
            if (documento.getNumero() != null)
                preencherTextoConsultado(edtNumero, String.valueOf(documento.getNumero()), CampoConsultaDocumentoCliente.NUMERO);
            preencherTextoConsultado(edtComplemento, documento.getComplemento(), CampoConsultaDocumentoCliente.COMPLEMENTO);
            preencherTextoConsultado(edtBairro, documento.getBairro(), CampoConsultaDocumentoCliente.BAIRRO);
            preencherTextoConsultado(edtCep, documento.getCep(), CampoConsultaDocumentoCliente.CEP);
            if (documento.getCodCidade() != null) {
                // An active city the seller's city policy allows, as the city picker lists.
                Cidade cidade = CidadeDAO.getInstance().obterPorCodigo(documento.getCodCidade());
                // An unknown city code leaves the city as it was and does not lock it.
                if (cidade != null) {
                    preencherCidade(cidade);
                    estadoConsulta.registrarCampoPreenchido(CampoConsultaDocumentoCliente.CIDADE);
                }
            }
            if (Util.isNotEmpty(documento.getCodClienteTributario())) {
                spTipoClienteTributario.setCodTipoClienteTributarioSelecionado(documento.getCodClienteTributario());
                estadoConsulta.registrarCampoPreenchido(CampoConsultaDocumentoCliente.TIPO_CLIENTE_TRIBUTARIO);
            }
        }

        // The raw JSON, the parsed document and the list of filled fields are kept together, and
        // ValidadorConsultaDocumentoClienteAntesDeSalvar receives them on save.
        estadoConsulta.setRetornoConsultaDocumento(new RetornoConsultaDocumentoCliente(jsonRetorno, documento, estadoConsulta.getCamposPreenchidosPorConsultaDocumento()));
        atualizarConsultaDocumentoNaTela();
    }

    private void preencherTextoConsultado(MyEditText campo, String valor, CampoConsultaDocumentoCliente campoConsulta) {
        // An empty value leaves the field's current text and does not mark the field as filled.
        if (Util.isEmpty(valor))
            return;
        campo.setText(valor);
        estadoConsulta.registrarCampoPreenchido(campoConsulta);
    }

    @Override
    public void clienteExistenteNaBase(Cliente res) {
        // The message names the existing client by its code and company name.
        ExibeMensagemAlert(getString(R.string.cliente_cad_cliente_existente_outro_vendedor_x, res.getCodigoERazaoSocial()));
    }

    @Override
    public void sucessoClienteExiste(JSONObject jsonCliente) {
        // When "cliente" is absent, the message shows an empty name.
        JSONObject cliente = jsonCliente.optJSONObject("cliente");
        String nome = cliente != null ? cliente.optString("nomeRazao") : "";
        ExibeMensagemAlert(getString(R.string.cliente_cad_cliente_ja_cadastrado_na_empresa_x, nome));
    }

    @Override
    public void consultaIgnoradaSemInternet() {
        ExibeMensagemToast(getString(R.string.cliente_cad_consulta_ignorada_sem_internet));
    }

    @Override
    public void erro(Exception e) {
        // The error is tied to the document currently typed, which the TextWatcher compares
        // against as the text changes.
        estadoConsulta.marcarErroConsultaDocumento(edtCpfCnpj.getText().toString());
        atualizarConsultaDocumentoNaTela();
        ExibeExceptionAlert(e);
    }

    @Override
    public void exibirDialog(String message) {
        ExibeMensagemAlert(message);
    }

    @Override
    public void exibirToast(String message) {
        ExibeMensagemToast(message);
    }

    //endregion

    //region Salvar

    private void salvar() throws Exception {
        // Validation throws at the first failure, before anything is written, and onClick shows
        // that exception.
        validarAntesDeSalvar();

        // The client as stored, before the form's values: the registration update sends what changed.
        Cliente clienteAntes = modoEdicao ? ClienteDAO.getInstance().FindOneByUniqueId(UNIQUE_ID_CLIENTE) : null;
        // In an edit the loaded object itself is overwritten with the form's values.
        Cliente cliente = clienteEdicao != null ? clienteEdicao : criarNovoCliente();
        preencherCliente(cliente);
        // The additional-fields JSON is replaced only when that tab was opened; otherwise the
        // client keeps the JSON it has.
        if (abaCamposAdicionaisBuilder.abaProntaParaExecutarAcao())
            cliente.setJsonCamposAuxiliares(actAbaCamposAdicionais.obterJsonDosCampos());
        // Every save flags the client for export, new or edited.
        cliente.setPrecisaExportar(true);
        ClienteDAO.getInstance().salvar(cliente);

        if (modoEdicao) {
            registrarAtualizacaoCadastral(clienteAntes, cliente);
            // The orders of a client not yet exported find it by its document: they follow an edited one.
            PedidoDAO.getInstance().AtualizaCpfCNPJDosPedidos(clienteAntes.getCpfCnpj(), cliente.getCpfCnpj());
        }

        // The launching intent is reused, so the caller gets its own extras back together with
        // "uniqueIdCliente".
        Intent dados = getIntent();
        dados.putExtra("uniqueIdCliente", cliente.getUniqueId());
        setResult(RESULT_OK, dados);
        finish();
    }

    /**
     * Checks run in screen order and stop at the first failure: required fields, document, e-mails,
     * city, types, position, the document lookup, then the additional fields.
     */
    private void validarAntesDeSalvar() throws Exception {
        // The data tab is brought forward first, so the field named in a failure is on screen.
        tabHost.setCurrentTabByTag(TAG_ABA_DADOS);
        for (Map.Entry<MyEditText, TextView> campo : camposTexto.entrySet())
            br.com.fennofen.framework.util.ViewUtils.validarPreenchimentoCampo(campo.getKey(), campo.getValue().getText().toString());
        br.com.fennofen.framework.util.ViewUtils.validarPreenchimentoCampo(edtCpfCnpj, getString(R.string.cpf_cnpj));
        validarDocumento();

        edtEmailComprador.validarEmail(getString(R.string.cliente_cad_email_comprador));
        edtEmailNfe.validarEmail(getString(R.string.cliente_cad_email_nfe));
        edtEmailFinanceiro.validarEmail(getString(R.string.cliente_cad_email_financeiro));

        br.com.fennofen.framework.util.ViewUtils.validarPreenchimentoBotao(btnCodCidade, getString(R.string.Cidade));
        // Index 0 is the data tab, the first one added in montarAbas.
        ViewUtils.validarPreenchimentoSpinner(spTipoClienteTributario, tabHost, 0, getString(R.string.cliente_cad_tipo_cliente_tributario));
        br.com.fennofen.framework.util.ViewUtils.validarPreenchimentoBotao(btnCodTipoCliente, getString(R.string.cliente_cad_tipo_cliente));
        // The position is required by the map button's requirement, and both coordinates must be
        // filled.
        if (btnPosicaoGeografica.isRequired() && (Util.isEmpty(edtLatitude.getText().toString()) || Util.isEmpty(edtLongitude.getText().toString())))
            throw new ERequiredException(getString(R.string.posicao_geografica));

        String documento = edtCpfCnpj.getText().toString();
        GerenciadorComportamentoConsultaDocumento gerenciador = gerenciadorConsulta();
        // Receives both the typed document and the one looked up, the lookup's success and return,
        // and the form's current values to compare with that return, plus the error flags.
        new ValidadorConsultaDocumentoClienteAntesDeSalvar(
                this,
                gerenciador.obterComportamento(),
                documento,
                gerenciador.obterDocumentoConsultado(),
                estadoConsulta.isConsultaDocumentoConcluidaComSucesso(),
                !modoEdicao,
                estadoConsulta.getRetornoConsultaDocumento(),
                obterDadosAtuais(),
                estadoConsulta.isDocumentoComErroNaConsulta(documento),
                estadoConsulta.possuiErroConsultaDocumentoPendente())
                .executar();

        // Comes last, so it switches to the additional-fields tab only after every data-tab check
        // has passed.
        validarCamposAdicionais();
    }

    /**
     * A filled document must be a valid CPF or CNPJ for the person type. A new client may not
     * repeat one already registered, unless the company lets an existing client be registered
     * again for another seller.
     */
    private void validarDocumento() throws ETryedExceptionSemSentry {
        String documento = edtCpfCnpj.getText().toString();
        if (Util.isEmpty(documento))
            return;

        boolean pessoaFisica = obterTipoPessoa() == TIPO_PESSOA_FISICA;
        // The CPF is checked on its digits only: "123.456.789-09" becomes "12345678909". The CNPJ
        // validator is given the text as typed.
        if (pessoaFisica && !ValidaCpfCnpj.validarCPF(Util.removerCaracteresNaoNumerais(documento)))
            throw new ETryedExceptionSemSentry(RString.obter(R.string.cpf_invalido));
        if (!pessoaFisica && !ValidadorCnpjAlfanumerico.isCnpjValido(documento))
            throw new ETryedExceptionSemSentry(RString.obter(R.string.cnpj_invalido));

        // The duplicate check runs only for a new registration and uses the unmasked document.
        if (!modoEdicao
                && !ConfiguracoesAdicionais.getInstance().isPermiteVincularClienteVendedor()
                && ClienteDAO.getInstance().ExisteClienteComCpfCnpj(edtCpfCnpj.getCleanText()))
            throw new ETryedExceptionSemSentry(RString.obter(pessoaFisica
                    ? R.string.ops_ja_existe_um_cliente_cadastrado_com_esse_cpf
                    : R.string.ops_ja_existe_um_cliente_cadastrado_com_esse_cnpj));
    }

    private DadosCamposClienteConsultaDocumento obterDadosAtuais() {
        Integer codCidade = null;
        try {
            // An empty or non-numeric button text throws here and leaves codCidade null: "" gives
            // null, "3550308" gives 3550308.
            codCidade = Integer.valueOf(btnCodCidade.getText().toString());
        } catch (NumberFormatException e) {
            // No city chosen, or a code the lookup could not have returned: nothing to compare.
        }
        return new DadosCamposClienteConsultaDocumento(
                edtNomeRazao.getText().toString(),
                edtNomeFantasia.getText().toString(),
                edtRgIE.getText().toString(),
                edtDataNascimento.getText().toString(),
                cbAtivo.isChecked(),
                edtEndereco.getText().toString(),
                edtNumero.getText().toString(),
                edtComplemento.getText().toString(),
                edtBairro.getText().toString(),
                edtCep.getText().toString(),
                codCidade,
                spTipoClienteTributario.getCodigoTipoClienteTribSelecionado());
    }

    /**
     * The additional fields are checked once their tab has been opened; if it never was and some
     * of them are required, the tab is shown so they can be filled.
     */
    private void validarCamposAdicionais() throws Exception {
        // Once the tab has been opened, its own required-field check applies.
        if (abaCamposAdicionaisBuilder.abaProntaParaExecutarAcao()) {
            actAbaCamposAdicionais.validarCamposObrigatorios(this);
        } else if (abaCamposAdicionaisBuilder.temCamposAdicionaisObrigatoriosParaClasse()) {
            // The tab is shown before the exception, so the alert appears over the fields still to
            // be filled.
            tabHost.setCurrentTabByTag(AbaCamposAdicionaisBuilder.TAG_ABA_CAMPOS_ADICIONAIS);
            throw new ERequiredException(getString(R.string.existem_campos_obrigatorios_nao_prenchidos_campos_adicionais));
        }
    }

    /**
     * A new client is "0" until the back office gives it a code on export.
     */
    private Cliente criarNovoCliente() {
        Cliente cliente = new Cliente();
        cliente.setCodigo("0");
        // The back-office id also starts at 0.
        cliente.setIdRetaguarda(0);
        cliente.setUniqueId(obterOuGerarUniqueIdCliente());
        cliente.setCodVendedor(Integer.valueOf(Util.getVendedorSelecionado().getCodigo()));
        cliente.setDataInsercao(Data.Agora());
        cliente.setLimiteCredito(0.0);
        // The prospect flag is fixed here from the box and is never changed on a later edit.
        cliente.setProspecto(cbProspecto.isChecked());
        return cliente;
    }

    private void preencherCliente(Cliente cliente) {
        // The client stores the person type as "F" or "J".
        cliente.setTipoPessoa(obterTipoPessoa() == TIPO_PESSOA_FISICA ? "F" : "J");
        // The document is stored without its mask.
        cliente.setCpfCnpj(edtCpfCnpj.getCleanText());
        cliente.setNomeRazao(edtNomeRazao.getText().toString().trim());
        cliente.setNomeFantasia(edtNomeFantasia.getText().toString().trim());
        cliente.setRgIE(edtRgIE.getText().toString().trim());
        cliente.setInscMunicipal(edtInscMunicipal.getText().toString().trim());
        cliente.setDataNascimento(edtDataNascimento.getData());
        // The phones are stored untrimmed, unlike the text fields.
        cliente.setTelefone1(edtTelefone1.getText().toString());
        cliente.setTelefone2(edtTelefone2.getText().toString());
        cliente.setContato(edtContato.getText().toString().trim());
        cliente.setEmailComprador(edtEmailComprador.getText().toString().trim());
        cliente.setEmailNfe(edtEmailNfe.getText().toString().trim());
        cliente.setEmailFinanceiro(edtEmailFinanceiro.getText().toString().trim());
        cliente.setCep(edtCep.getText().toString().trim());
        cliente.setEndereco(edtEndereco.getText().toString().trim());
        // An empty field gives 0 and anything else is parsed after trimming: "" gives 0, "12"
        // gives 12.
        cliente.setNumero(Util.isEmpty(edtNumero.getText().toString()) ? 0 : Integer.parseInt(edtNumero.getText().toString().trim()));
        cliente.setComplemento(edtComplemento.getText().toString().trim());
        cliente.setBairro(edtBairro.getText().toString().trim());
        cliente.setCodCidade(btnCodCidade.getText().toString());
        // The state comes from the local city table. An unknown code leaves the client's state as
        // it was.
        Cidade cidade = CidadeDAO.getInstance().FindOneByCodigo(btnCodCidade.getText().toString());
        if (cidade != null)
            cliente.setUf(cidade.getUf());
        cliente.setCodTipoClienteTributario(spTipoClienteTributario.getCodigoTipoClienteTribSelecionado());
        cliente.setCodTipoCliente(btnCodTipoCliente.getText().toString());
        cliente.setLatitude(edtLatitude.getText().toString());
        cliente.setLongitude(edtLongitude.getText().toString());
        cliente.setObservacao(edtObservacao.getText().toString().trim());
        cliente.setAtivo(cbAtivo.isChecked());
    }

    /**
     * An edit made while a registration-update campaign runs counts as the client's update in it
     * (once), to be exported on the next sync with the fields it changed ("atual" and "novo" of each).
     */
    private void registrarAtualizacaoCadastral(Cliente clienteAntes, Cliente cliente) throws Exception {
        // Nothing is recorded unless the use case reports that this client is in a
        // registration-update campaign.
        if (!new UcPrecisaExibirMsgPreAtualizacaoCadastral().setCliente(cliente).executar())
            return;
        ConfigAtualizacaoCadastral config = new UcObterConfigAtualizacaoCadastralValida().executar();
        // Only the columns that differ go into the JSON; the export flag and the city object
        // fields are left out.
        String jsonAlteracoes = new UcObtemJsonSoComAlteracoes()
                .setObjAtual(clienteAntes)
                .setObjNovo(cliente)
                .setColunasNaoUsadas(Arrays.asList("precisaExportar", "cidadeLoaded", "cidade"))
                .executar()
                .toString();

        // The Realm instance is closed by try-with-resources. The insert runs in one transaction,
        // which is rolled back if the lambda throws.
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(r -> {
                AtualizacaoCadastral atualizacao = new AtualizacaoCadastral();
                // Each record gets a fresh uid.
                atualizacao.setUid(Util.gerarUId());
                atualizacao.setIdConfigAtualizacaoCadastral(config.getId());
                atualizacao.setUniqueIdCliente(cliente.getUniqueId());
                atualizacao.setCodCliente(cliente.getCodigo());
                atualizacao.setDataAtualizacao(Data.Agora());
                atualizacao.setJsonAlteracoes(jsonAlteracoes);
                atualizacao.setPrecisaExportar(true);
                r.insertOrUpdate(atualizacao);
            });
        }
    }

    //endregion

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            // Any exception from a branch, including a failed validation in salvar, is caught
            // below and shown as an alert. The form only closes when salvar reaches finish.
            if (id == R.id.btnSalvar) {
                salvar();
            } else if (id == R.id.btnCancelar) {
                onBackPressed();
            } else if (id == R.id.btnCodCidade || id == R.id.btnDescCidade) {
                Intent intent = new Intent(getApplicationContext(), actListagemCidades.class);
                // The current city code goes to the list as "cadastroCidade".
                intent.putExtra("cadastroCidade", btnCodCidade.getText().toString());
                // Asks the list to apply the seller's city policy.
                intent.putExtra(Consts.USAR_POLITICA_CIDADE_VENDEDOR, true);
                startActivityForResult(intent, REQUEST_CIDADE);
            } else if (id == R.id.btnCodTipoCliente || id == R.id.btnDescTipoCliente) {
                startActivityForResult(new Intent(getApplicationContext(), actPesquisaTipoDeCliente.class), REQUEST_TIPO_CLIENTE);
            } else if (id == R.id.btnPosicaoGeografica) {
                abrirMapa();
            } else if (id == R.id.btnConsultarDocumento) {
                consultarDocumento();
            } else if (id == R.id.btnContatos) {
                abrirContatos();
            }
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    /**
     * The contacts of the client being edited (its code, when the back office gave it one).
     */
    private void abrirContatos() {
        // The contact list gets both the unique id and the code parsed as an int. The button is
        // shown only for an existing client.
        Intent intent = new Intent(this, actClienteContatoListagem.class);
        intent.putExtra("uniqueIdCliente", UNIQUE_ID_CLIENTE);
        intent.putExtra("codCliente", Integer.parseInt(clienteEdicao.getCodigo()));
        startActivity(intent);
    }

    /**
     * The map gets the address typed so far and the current position, when there is one.
     */
    private void abrirMapa() {
        Intent intent = new Intent(this, actGoogleMapLocationPicker.class);
        // Post-increment: this opening sends the current count, and the next one sends one more.
        intent.putExtra("contadorPermissaoLocalizacao", qtdeVezesQueAbriuMapa++);
        intent.putExtra("rua", edtEndereco.getText().toString());
        intent.putExtra("numero", edtNumero.getText().toString());
        intent.putExtra("cep", edtCep.getText().toString());
        Cidade cidade = CidadeDAO.getInstance().FindOneByCodigo(btnCodCidade.getText().toString());
        if (cidade != null)
            intent.putExtra("cidade", cidade.getDescricao());
        try {
            // Both coordinates must parse before either is put, so a single filled coordinate
            // sends neither.
            double latitude = Double.parseDouble(edtLatitude.getText().toString());
            double longitude = Double.parseDouble(edtLongitude.getText().toString());
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
        } catch (NumberFormatException e) {
            // No position yet: the map starts at the address.
        }
        startActivityForResult(intent, REQUEST_MAPA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result changes nothing on the form.
        if (resultCode != RESULT_OK)
            return;
        try {
            if (requestCode == REQUEST_CIDADE) {
                // The chosen city is read again by its returned "codigo". An unknown code leaves
                // the form's city as it was.
                Cidade cidade = CidadeDAO.getInstance().FindOneByCodigo(data.getStringExtra("codigo"));
                if (cidade != null)
                    preencherCidade(cidade);
            } else if (requestCode == REQUEST_TIPO_CLIENTE) {
                Util.PreencheCodigoDescricao(btnCodTipoCliente, btnDescTipoCliente, data);
            } else if (requestCode == REQUEST_MAPA) {
                // The map returns the coordinates as strings, and they are shown as they come.
                edtLatitude.setText(data.getStringExtra("latitude"));
                edtLongitude.setText(data.getStringExtra("longitude"));
            }
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    /**
     * An edit closes at once; a new registration asks before discarding what was typed.
     */
    @Override
    public void onBackPressed() {
        if (modoEdicao) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // "Nao" has no listener, so it only closes the dialog and keeps the form open.
        new AlertDialog.Builder(this)
                .setTitle(R.string.sair_sem_salvar)
                .setMessage(R.string.cliente_cad_sair_sem_salvar)
                .setPositiveButton(R.string.Sim, (dialog, which) -> {
                    setResult(RESULT_CANCELED);
                    finish();
                })
                .setNegativeButton(R.string.Nao, null)
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The hosted tab activities follow the host's lifecycle only through these dispatch calls.
        gerenciadorAbas.dispatchResume();
    }

    @Override
    protected void onPause() {
        // Passing isFinishing lets the manager know whether its activities are being finished for
        // good.
        gerenciadorAbas.dispatchPause(isFinishing());
        super.onPause();
    }

    @Override
    protected void onStop() {
        gerenciadorAbas.dispatchStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The manager is destroyed before the statics are cleared. A destruction without
        // finishing, such as a configuration change, keeps them.
        gerenciadorAbas.dispatchDestroy(isFinishing());
        // The client stays out of other screens once the form is closed.
        if (isFinishing()) {
            clienteEdicao = null;
            UNIQUE_ID_CLIENTE = null;
        }
        super.onDestroy();
    }

    @Override
    protected String getTituloTela() {
        // The title follows the mode, which is set in onCreate from the intent.
        return getString(modoEdicao ? R.string.cliente_cad_titulo_edicao : R.string.cliente_cad_titulo_novo);
    }

    /**
     * Nothing on this form is refreshed after a sync.
     */
    @Override
    protected void AtualizarTelaAposSincronizacao() {
    }
}
