/*
 * Screen for creating or editing a customer delivery address, stored as an EnderecoEntrega record
 * in Realm. onCreate binds the views, reads the customer id from the intent and sets which fields
 * are required. On a first run it either loads an existing record for editing or offers to copy
 * the customer's own address into the form. City and map position come back from child activities
 * through onActivityResult and are kept in the city buttons and in the latitude/longitude fields.
 * Saving validates the form in a fixed order, writes the record in one Realm transaction and
 * returns RESULT_OK with a "salvouRegistro" flag.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyActivityV4;
import br.com.fennofen.demander.dominio.realm.model.EnderecoEntrega;
import br.com.fennofen.demander.dominio.sqlite.DAO.CidadeDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cidade;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ObrigatoriedadeCampo;
import br.com.fennofen.demander.infraestrutura.realm.CustomRealmQuerys;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.CnpjAlfanumericoTextWatcher;
import br.com.fennofen.demander.infraestrutura.util.Consts;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.ValidadorCnpjAlfanumerico;
import br.com.fennofen.demander.infraestrutura.util.ViewUtils;
import br.com.fennofen.demander.negocio.ui.MyTipoEnderecoSpinner;
import br.com.fennofen.framework.exceptions.ERequiredException;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.ui.EditTextTelefone;
import br.com.fennofen.framework.ui.MyButton;
import br.com.fennofen.framework.ui.MyEditText;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class actEnderecoEntregaCad extends MyActivityV4
        implements View.OnClickListener {

    TextView tvDescricao;
    MyEditText edtDescricao;
    TextView tvRua;
    MyEditText edtRua;
    TextView tvNumero;
    MyEditText edtNumero;
    TextView tvBairro;
    MyEditText edtBairro;
    MyEditText edtCep;
    TextView tvCep;
    MyEditText edtReferencia;
    TextView tvReferencia;
    TextView tvTipoEndereco;
    TextView tvCpfCnpj;
    MyEditText edtCpfCnpj;
    TextView tvPosicaoGeografica;
    TextView tvContato1;
    TextView tvContato2;
    EditTextTelefone edtTelefone1;
    TextView tvTelefone1;
    EditTextTelefone edtTelefone2;
    TextView tvTelefone2;
    MyButton btnCodCidade;
    MyButton btnDescCidade;
    MyButton btnSalvar;
    MyButton btnCancelar;
    MyButton btnPosicaoGeografica;
    MyEditText edtContato1;
    MyEditText edtContato2;
    TextView tvCidade;
    MyEditText edtLongitude;
    MyEditText edtLatitude;
    /**
     * Static, so it is shared by every instance of this screen. carregaDadosSeForEdicao sets it
     * when editing, and exibirOuOcultarTipoEndereco and getDescricaoBtnCidade read it.
     */
    public static EnderecoEntrega enderecoEntrega;
    /**
     * Read from the "uniqueIdCliente" extra in onCreate. Saving is refused while it is empty, and
     * each saved address is linked to it.
     */
    private String uniqueIdCliente = null;
    /**
     * Request code that marks the result of the city list in onActivityResult. It must differ from
     * REQUEST_ABRIR_MAPA.
     */
    private final int REQUEST_ABRIR_CIDADE = 2;
    MyTipoEnderecoSpinner spTipoEndereco;
    public static final String MODO_EDICAO_NAO_ALTERAVEL = "modoEdicaoNaoAlteravel";
    private final int REQUEST_ABRIR_MAPA = 333;
    /**
     * Sent to the map screen as "contadorPermissaoLocalizacao", then incremented, so the first
     * opening sends 1, the second 2, and so on.
     */
    private int qtdeVezesQueAbriuMapa = 1;
    /**
     * Available address types. With fewer than two entries the type spinner is hidden and not
     * validated.
     */
    List<String> listaTipoEnderecos = new ArrayList<>();
    public static boolean IS_CAD_ENDERECO_ENTREGA;
    /**
     * Position that will be saved. It is kept apart from edtLatitude/edtLongitude, which only
     * display it, and is filled from the record, from the customer or from the map result.
     */
    private String latitude = null;
    private String longitude = null;
    private boolean formatandoCpfCnpj;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the type list must be loaded before MapearCampos hands it to the spinner,
        // and the views must be bound before preencherIdCliente and definirCamposObrigatorios use
        // them.
        super.onCreate(savedInstanceState);
        try {
            ActivityUtils.setContentView(this, R.layout.endereco_entrega_cad);
            inflarCabecalho();

            listaTipoEnderecos = EnderecoEntrega.listaTipoEnderecos();

            MapearCampos();
            preencherIdCliente();
            definirCamposObrigatorios();

            // Loading the record and offering the customer's address happen only when
            // IsPrimeiraExecucao reports true for the saved state. That keeps a recreated screen
            // from running them again.
            if (IsPrimeiraExecucao(savedInstanceState)) {
                carregaDadosSeForEdicao();
                verificarExibicaoDialogPreencherComDadosDoCliente();
            }

            // Runs on every creation, so the spinner stays hidden when there are too few types
            // even when the load step is skipped.
            verificaSePrecisaExibirTipoEndereco();

        } catch (Exception ex) {
            // Any failure during setup is shown as a plain message alert, and the screen stays
            // open.
            ExibeMensagemAlert(ex.getMessage());
        }
    }

    private void preencherIdCliente() {
        uniqueIdCliente = getIntent().getStringExtra("uniqueIdCliente");
    }

    private void verificaSePrecisaExibirTipoEndereco(){
        if (listaTipoEnderecos.size() < 2) {
            // Hides the spinner together with its label.
            Util.setVisibilidade(spTipoEndereco, 3, tvTipoEndereco);
        }
    }

    @Override
    protected void MapearCampos() {
        // The base class binds its own views first. The spinner receives listaTipoEnderecos here,
        // so that list must already be loaded.
        super.MapearCampos();

        tvDescricao = findViewById(R.id.tvDescricao);
        edtDescricao = findViewById(R.id.edtDescricao);
        tvRua = findViewById(R.id.tvRua);
        edtRua = findViewById(R.id.edtRua);
        tvNumero = findViewById(R.id.tvNumero);
        edtNumero = findViewById(R.id.edtNumero);
        tvBairro = findViewById(R.id.tvBairro);
        edtBairro = findViewById(R.id.edtBairro);
        edtCep = findViewById(R.id.edtCep);
        tvCep = findViewById(R.id.tvCep);
        edtReferencia = findViewById(R.id.edtReferencia);
        tvReferencia = findViewById(R.id.tvReferencia);
        edtContato1 = findViewById(R.id.edtContato1);
        tvContato1 = findViewById(R.id.tvContato1);
        edtContato2 = findViewById(R.id.edtContato2);
        tvContato2 = findViewById(R.id.tvContato2);
        edtTelefone1 = findViewById(R.id.edtTelefone1);
        tvTelefone1 = findViewById(R.id.tvTelefone1);
        edtTelefone2 = findViewById(R.id.edtTelefone2);
        tvTelefone2 = findViewById(R.id.tvTelefone2);
        tvTipoEndereco = findViewById(R.id.tvTipoEndereco);
        spTipoEndereco = findViewById(R.id.mySpTipoEndereco);
        spTipoEndereco.setListaValoresString(listaTipoEnderecos);
        edtCpfCnpj = findViewById(R.id.edtCpfCnpj);
        tvCpfCnpj = findViewById(R.id.tvCpfCnpj);

        // Attaches a CnpjAlfanumericoTextWatcher to the document field. It is attached once per
        // view binding.
        CnpjAlfanumericoTextWatcher watcher = new CnpjAlfanumericoTextWatcher(edtCpfCnpj, false);
        watcher.attach();

        tvCidade = findViewById(R.id.tvCidade);
        btnCodCidade = findViewById(R.id.btnCodCidade);
        btnDescCidade = findViewById(R.id.btnDescCidade);
        // The city description button is marked required directly, while the code button gets its
        // requirement in definirCamposObrigatorios.
        btnDescCidade.setRequired(true);
        edtLongitude = findViewById(R.id.edtLongitude);
        edtLatitude = findViewById(R.id.edtLatitude);
        btnSalvar = findViewById(R.id.btnSalvar);
        btnCancelar = findViewById(R.id.btnCancelar);

        tvPosicaoGeografica = findViewById(R.id.tvPosicaoGeografica);
        btnPosicaoGeografica = findViewById(R.id.btnPosicaoGeografica);
        // This activity handles the clicks for the map, city description, save and cancel buttons
        // through onClick.
        btnPosicaoGeografica.setOnClickListener(this);

        btnDescCidade.setOnClickListener(this);
        btnSalvar.setOnClickListener(this);
        btnCancelar.setOnClickListener(this);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    private void exibirOuOcultarTipoEndereco() {
        if (listaTipoEnderecos.size() < 2) {
            // With fewer than two types the spinner is hidden. Otherwise it is set to the type of
            // the loaded record, so enderecoEntrega must already be set.
            Util.setVisibilidade(spTipoEndereco, 3, tvTipoEndereco);
        } else {
            spTipoEndereco.setTipoEnderecoEntrega(String.valueOf(enderecoEntrega.getTipoEndereco()));
        }
    }


    public void definirCamposObrigatorios() {

        // Each field's requirement level is looked up from ObrigatoriedadeCampo by the view's name
        // and shown on its paired label.
        edtReferencia.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(this, edtReferencia.getName()), tvReferencia);
        edtCpfCnpj.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(this, edtCpfCnpj.getName()), tvCpfCnpj);
        edtNumero.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(this, edtNumero.getName()), tvNumero);
        edtBairro.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(this, edtBairro.getName()), tvBairro);
        edtCep.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(this, edtCep.getName()), tvCep);
        edtTelefone1.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(this, edtTelefone1.getName()), tvTelefone1);
        edtTelefone2.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(this, edtTelefone2.getName()), tvTelefone2);
        edtContato1.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(this, edtContato1.getName()), tvContato1);
        edtContato2.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(this, edtContato2.getName()), tvContato2);
        spTipoEndereco.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(this, spTipoEndereco.getName()), tvTipoEndereco);
        edtDescricao.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(this, edtDescricao.getName()), tvDescricao);
        btnPosicaoGeografica.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(this, btnPosicaoGeografica.getName()), tvPosicaoGeografica);

        // Street and city are always given level 1, whatever ObrigatoriedadeCampo says.
        edtRua.setObrigatoriedade(1, tvRua);
        btnCodCidade.setObrigatoriedade(1, tvCidade);
    }

    public void Salvar() {
        try {
            // Validation throws at the first problem, and then nothing is written. The exception
            // is shown as an alert and the screen stays open.
            ValidarPreenchimentoObrigatorio();
            salvarRegistro();
        } catch (Exception ex) {
            ExibeExceptionAlert(ex);
        }
    }

    protected void salvarRegistro() {
        // The Realm is closed when the block ends. Finishing the screen happens only after
        // executeTransaction returns without throwing.
        try (Realm realm = RealmUtils.getRealm()) {

            realm.executeTransaction(tmpRealm -> {
                String stringExtra = getIntent().getStringExtra("uniqueId");
                EnderecoEntrega enderecoEntrega1 = null;

                // Editing is recognised by the "uniqueId" extra. If it is absent or no record
                // matches it, a new record is created instead.
                if (Util.isNotEmpty(stringExtra)) {
                    enderecoEntrega1 = EnderecoEntrega.obterbyUniqueId(tmpRealm, stringExtra);
                }

                if (enderecoEntrega1 == null) {
                    // A new record gets a primary key from Util.gerarUId and a separate uniqueId
                    // from CustomRealmQuerys.gerarUniqueId.
                    enderecoEntrega1 = tmpRealm.createObject(EnderecoEntrega.class, Util.gerarUId());
                    enderecoEntrega1.setPrecisaSincronizar(true);
                    enderecoEntrega1.setUniqueId(CustomRealmQuerys.gerarUniqueId());
                }

                // Description, street, number and district are stored upper-cased. The other text
                // fields are stored exactly as typed.
                enderecoEntrega1.setDescricao(edtDescricao.getTexttoUpper());
                enderecoEntrega1.setRua(edtRua.getTexttoUpper());
                enderecoEntrega1.setNumero(edtNumero.getTexttoUpper());
                enderecoEntrega1.setBairro(edtBairro.getTexttoUpper());
                enderecoEntrega1.setAtivo(true);
                enderecoEntrega1.setUniqueIdCliente(uniqueIdCliente);
                enderecoEntrega1.setCep(edtCep.getText().toString());
                enderecoEntrega1.setTelefone1(edtTelefone1.getText().toString());
                enderecoEntrega1.setTelefone2(edtTelefone2.getText().toString());
                enderecoEntrega1.setContato1(edtContato1.getText().toString());
                enderecoEntrega1.setContato2(edtContato2.getText().toString());
                enderecoEntrega1.setCpfCnpj(edtCpfCnpj.getText().toString());

                // The placeholder entry "selecione uma opção" is stored as a null type rather than
                // as text.
                if (spTipoEndereco.getSelectedItem().toString().equals(getString(R.string.selecione_uma_opcao))) {
                    enderecoEntrega1.setTipoEndereco(null);
                } else {
                    enderecoEntrega1.setTipoEndereco(spTipoEndereco.getSelectedItem().toString());
                }

                enderecoEntrega1.setReferencia(edtReferencia.getText().toString());
                // The city code is parsed from the button text. An empty text leaves idCidade
                // unchanged. Text such as "12A" would throw NumberFormatException, which aborts
                // the transaction and reaches the alert below.
                if (!Util.isEmpty(btnCodCidade.getText().toString()))
                    enderecoEntrega1.setIdCidade(Integer.parseInt(btnCodCidade.getText().toString()));
                enderecoEntrega1.setPrecisaSincronizar(true);

                // Position is written only when both coordinates are known. If only latitude is
                // set, for example, the stored position stays as it was.
                if (latitude != null && longitude != null) {
                    enderecoEntrega1.comLatitude(latitude);
                    enderecoEntrega1.comLongitude(longitude);
                }

                tmpRealm.insertOrUpdate(enderecoEntrega1);
            });

            final Intent intent = getIntent();
            // Lets the caller see that a record was written.
            intent.putExtra("salvouRegistro", true);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception ex) {
            ExibeExceptionAlert(ex);
        }
    }

    private void carregaDadosSeForEdicao() {
        try (Realm realm = RealmUtils.getRealm()) {
            // Runs only for the "modoEdicao" extra. The record is found by the "uniqueId" extra
            // and kept in the static enderecoEntrega.
            if (getIntent().getBooleanExtra("modoEdicao", false)) {
                enderecoEntrega = EnderecoEntrega.obterbyUniqueId(realm, getIntent().getStringExtra("uniqueId"));

                // Each text field is filled only when the stored value is non-null and is not the
                // literal word NULL in any letter case. So a stored "null" leaves the field empty.
                if (enderecoEntrega.getDescricao() != null && !enderecoEntrega.getDescricao().toUpperCase().equals("NULL")) {
                    edtDescricao.setText(String.valueOf(enderecoEntrega.getDescricao()));
                }
                if (enderecoEntrega.getRua() != null && !enderecoEntrega.getRua().toUpperCase().equals("NULL")) {
                    edtRua.setText(String.valueOf(enderecoEntrega.getRua()));
                }
                if (enderecoEntrega.getNumero() != null && !enderecoEntrega.getNumero().toUpperCase().equals("NULL")) {
                    edtNumero.setText(String.valueOf(enderecoEntrega.getNumero()));
                }
                if (enderecoEntrega.getReferencia() != null && !enderecoEntrega.getReferencia().toUpperCase().equals("NULL")) {
                    edtReferencia.setText(String.valueOf(enderecoEntrega.getReferencia()));
                }
                if (enderecoEntrega.getBairro() != null && !enderecoEntrega.getBairro().toUpperCase().equals("NULL")) {
                    edtBairro.setText(String.valueOf(enderecoEntrega.getBairro()));
                }
                if (enderecoEntrega.getCep() != null && !enderecoEntrega.getCep().toUpperCase().equals("NULL")) {
                    edtCep.setText(String.valueOf(enderecoEntrega.getCep()));
                }
                if (enderecoEntrega.getCpfCnpj() != null && !enderecoEntrega.getCpfCnpj().toUpperCase().equals("NULL")) {
                    edtCpfCnpj.setText(String.valueOf(enderecoEntrega.getCpfCnpj()));
                }
                if (enderecoEntrega.getTelefone1() != null && !enderecoEntrega.getTelefone1().toUpperCase().equals("NULL")) {
                    edtTelefone1.setText(String.valueOf(enderecoEntrega.getTelefone1()));
                }
                if (enderecoEntrega.getTelefone2() != null && !enderecoEntrega.getTelefone2().toUpperCase().equals("NULL")) {
                    edtTelefone2.setText(String.valueOf(enderecoEntrega.getTelefone2()));
                }
                if (enderecoEntrega.getContato1() != null && !enderecoEntrega.getContato1().toUpperCase().equals("NULL")) {
                    edtContato1.setText(String.valueOf(enderecoEntrega.getContato1()));
                }
                if (enderecoEntrega.getContato2() != null && !enderecoEntrega.getContato2().toUpperCase().equals("NULL")) {
                    edtContato2.setText(String.valueOf(enderecoEntrega.getContato2()));
                }
                // The spinner is touched only when the record has a type.
                if (enderecoEntrega.getTipoEndereco() != null) {
                    exibirOuOcultarTipoEndereco();
                }
                if (enderecoEntrega.getIdCidade() != null) {
                    btnCodCidade.setText(String.valueOf(enderecoEntrega.getIdCidade()));
                }
                // The city description is shown only for an active city. When its description is
                // null or empty, the "cidade não encontrada" text is shown instead.
                if (enderecoEntrega.getCidade() != null && enderecoEntrega.getCidade().getAtivo()) {
                    if (enderecoEntrega.getCidade().getDescricao() == null || enderecoEntrega.getCidade().getDescricao().isEmpty()) {
                        btnDescCidade.setText(RString.obter(R.string.cidade_nao_encontrada));
                    } else {
                        // The two array items fill both %s, giving for example "Campinas - SP", or
                        // just "Campinas" when the state is empty.
                        btnDescCidade.setText(String.format("%s%s", getDescricaoBtnCidade()));
                    }
                }

                // The stored position is copied into both the fields that are saved and the
                // visible edit texts, so saving without opening the map keeps it.
                latitude = enderecoEntrega.getLatitude();
                longitude = enderecoEntrega.getLongitude();
                PreencherCamposLatitudeLongitude();
                DefineBloqueioDosCampos();

            }
        } catch (Exception ex) {
            ExibeExceptionAlert(ex);
        }
    }

    private Object[] getDescricaoBtnCidade() {
        // Returns the city description and a " - UF" suffix, which is empty when the UF is blank.
        // Both are used by the two-placeholder format.
        return new Object[]{enderecoEntrega.getCidade().getDescricao(), !Util.isEmpty(enderecoEntrega.getCidade().getUf()) ? " - " + enderecoEntrega.getCidade().getUf() : ""};
    }

    private void verificarExibicaoDialogPreencherComDadosDoCliente() {
        // Offered only when the "exibirDialogUtilizarEnderecoCliente" extra is true, the customer
        // id is not empty, and ClienteDAO finds the customer.
        if (getIntent().getBooleanExtra("exibirDialogUtilizarEnderecoCliente", false)) {

            String uniqueIdCliente = getIntent().getStringExtra("uniqueIdCliente");

            if (Util.isEmpty(uniqueIdCliente)) {
                return;
            }

            Cliente cliente = ClienteDAO.getInstance().FindOneByUniqueId(uniqueIdCliente);

            if (cliente != null) {

				AlertDialog.Builder alerta = new AlertDialog.Builder(this);
				alerta.setTitle(RString.obter(this, R.string.preencher_com_endereco_do_cliente));
				alerta.setMessage(RString.obter(this, R.string.gostaria_de_preencher_o_endereco_de_entrega_com_o_endereco_do_cliente));

				alerta.setPositiveButton(RString.obter(this, R.string.sim), exibirDialogEnderecoClienteClickListener(cliente));
				// Answering no just closes the dialog and leaves the form as it is.
				alerta.setNegativeButton(RString.obter(this, R.string.Nao), null);
				alerta.create().show();

			}
		}
	}

	private DialogInterface.OnClickListener exibirDialogEnderecoClienteClickListener(Cliente cliente) {
		// The customer is captured now and copied into the views only if the user confirms.
		return (dialog, which) -> carregarViewsComEnderecoDoCliente(cliente);
	}

	private void carregarViewsComEnderecoDoCliente(Cliente cliente) {
		// Only non-empty customer values overwrite a field. Empty ones leave whatever is already
		// typed.
		if (Util.isNotEmpty(cliente.getEndereco())) {
			edtRua.setText(cliente.getEndereco());
		}

		if (Util.isNotEmpty(cliente.getBairro())) {
			edtBairro.setText(cliente.getBairro());
		}

		if (Util.isNotEmpty(cliente.getCep())) {
			edtCep.setText(cliente.getCep());
		}

		if (Util.isNotEmpty(cliente.getContato())) {
			edtContato1.setText(cliente.getContato());
		}

		if (Util.isNotEmpty(cliente.getTelefone1())) {
			edtTelefone1.setText(cliente.getTelefone1());
		}

		if (Util.isNotEmpty(cliente.getTelefone2())) {
			edtTelefone2.setText(cliente.getTelefone2());
		}

		if (Util.isNotEmpty(cliente.getCpfCnpj())) {
			edtCpfCnpj.setText(cliente.getCpfCnpj());
		}

		// A house number of zero is treated as absent and not copied.
		if (Util.isNotEmptyOrZero(cliente.getNumero())) {
			edtNumero.setText(String.valueOf(cliente.getNumero()));
		}

		// Latitude and longitude are set both in the fields that are saved and in the visible edit
		// texts, so the customer's position is stored on save.
		if (Util.isNotEmpty(cliente.getLatitude())) {
			latitude = String.valueOf(cliente.getLatitude());
			edtLatitude.setText(String.valueOf(cliente.getLatitude()));
		}

		if (Util.isNotEmpty(cliente.getLongitude())) {
			longitude = String.valueOf(cliente.getLongitude());
			edtLongitude.setText(String.valueOf(cliente.getLongitude()));
		}

		// The city is copied only when the customer has a city code and a resolved Cidade. The
		// code button gets that city's getCodigo.
		if (Util.isNotEmpty(cliente.getCodCidade()) && cliente.getCidade() != null) {
			btnCodCidade.setText(String.valueOf(cliente.getCidade().getCodigo()));
			btnDescCidade.setText(cliente.getCidade().getDescricaoComUF());
		}

	}

    private void DefineBloqueioDosCampos() {
        // Only with the MODO_EDICAO_NAO_ALTERAVEL extra. Only the direct children of linearFundo
        // are disabled here, one by one.
        if (getIntent().getBooleanExtra(MODO_EDICAO_NAO_ALTERAVEL, false)) {
            LinearLayout linearFundo = findViewById(R.id.linearFundo);
            for (int i = 0; i < linearFundo.getChildCount(); i++) {
                View view = linearFundo.getChildAt(i);
                view.setEnabled(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When editing, back leaves at once. For a new address it asks first, and only "Sim"
        // finishes the screen.
        if (getIntent().getBooleanExtra("modoEdicao", false)) {
            finish();
        } else {
            AlertDialog.Builder alerta;
            alerta = new AlertDialog.Builder(this);
            alerta.setTitle(RString.obter(R.string.sair_sem_salvar));
            alerta.setMessage(getMensagemSaida());
            alerta.setPositiveButton(R.string.Sim, (dialog, which) -> finish());
            alerta.setNegativeButton(R.string.Nao, null);
            alerta.show();
        }
    }

    /**
     * Message for the leave-without-saving dialog. It is protected, so subclasses can give their
     * own text.
     */
    protected String getMensagemSaida() {
        return RString.obter(R.string.sair_sem_salvar_cadastro_endereco_entrega);
    }

    public void ValidarPreenchimentoObrigatorio() throws Exception {
        // The type spinner is checked only when it is visible, that is, with two or more types.
        if (listaTipoEnderecos.size() > 1) {
            ViewUtils.validarPreenchimentoSpinner(spTipoEndereco, tvTipoEndereco.getText().toString());
        }
        // Checks run in a fixed order and the first failure throws. The user sees one message at a
        // time, in the order the fields are checked.
        br.com.fennofen.framework.util.ViewUtils.validarPreenchimentoCampo(edtDescricao, tvDescricao.getText().toString());
        br.com.fennofen.framework.util.ViewUtils.validarPreenchimentoCampo(edtCpfCnpj, tvCpfCnpj.getText().toString());

        String cpfCnpj = edtCpfCnpj.getText().toString();
        String cpfCnpjLimpo = ValidadorCnpjAlfanumerico.limpar(cpfCnpj);
        // A cleaned value of 12 or more characters is checked as a CNPJ. A shorter one, such as an
        // 11-character value, is not checked here.
        if(Util.isNotEmpty(cpfCnpj) && cpfCnpjLimpo.length() >= 12) {
            if(!ValidadorCnpjAlfanumerico.isCnpjValido(cpfCnpj)) {
                throw new ETryedExceptionSemSentry(RString.obter(R.string.cnpj_invalido));
            }
        }

        br.com.fennofen.framework.util.ViewUtils.validarPreenchimentoCampo(edtRua, tvRua.getText().toString());
        br.com.fennofen.framework.util.ViewUtils.validarPreenchimentoCampo(edtNumero, tvNumero.getText().toString());
        br.com.fennofen.framework.util.ViewUtils.validarPreenchimentoCampo(edtReferencia, tvReferencia.getText().toString());
        br.com.fennofen.framework.util.ViewUtils.validarPreenchimentoCampo(edtBairro, tvBairro.getText().toString());
        br.com.fennofen.framework.util.ViewUtils.validarPreenchimentoCampo(edtCep, tvCep.getText().toString());
        br.com.fennofen.framework.util.ViewUtils.validarPreenchimentoCampo(edtContato1, tvContato1.getText().toString());
        br.com.fennofen.framework.util.ViewUtils.validarPreenchimentoCampo(edtTelefone1, tvTelefone1.getText().toString());
        br.com.fennofen.framework.util.ViewUtils.validarPreenchimentoCampo(edtContato2, tvContato2.getText().toString());
        br.com.fennofen.framework.util.ViewUtils.validarPreenchimentoCampo(edtTelefone2, tvTelefone2.getText().toString());
        br.com.fennofen.framework.util.ViewUtils.validarPreenchimentoBotao(btnCodCidade, tvCidade.getText().toString());

        // Whether a position is required follows from the requirement level given to
        // btnPosicaoGeografica. When it is required, both edit texts must be filled.
        if (btnPosicaoGeografica.isRequired()) {
            if (Util.isEmpty(edtLatitude.getText().toString())) throw new ERequiredException(getString(R.string.posicao_endereco_obrigatoria));
            if (Util.isEmpty(edtLongitude.getText().toString())) throw new ERequiredException(getString(R.string.posicao_endereco_obrigatoria));
        }
        
        // Checked last. A screen opened without the customer id is refused even when every field
        // is filled.
        if(Util.isEmpty(uniqueIdCliente)) {
            throw new ERequiredException("O Identificador \u00c3\u00banico do cliente n\u00c3\u00a3o est\u00c3\u00a1 preenchido. Entre em contato com o suporte informando os passos executados no cadastro deste Endere\u00c3\u00a7o de Entrega.");
        }

    }

    @Override
    public void onClick(View view) {
        // Clicks are dispatched by view id. Any exception from the handlers is shown as an alert.
        try {
            if (view.getId() == R.id.btnSalvar) {
                Salvar();
                return;
            }

            if (view.getId() == R.id.btnCodCidade || view.getId() == R.id.btnDescCidade) {
                abrirListagemCidades();
                return;
            }

            if (view.getId() == R.id.btnCancelar) {
                // Cancel follows the same path as the back key, including the confirmation for a
                // new address.
                onBackPressed();
                return;
            }

            if (view.getId() == R.id.btnPosicaoGeografica) {
                abrirIntentMapa();
            }
        } catch (Exception ex) {
            ExibeExceptionAlert(ex);
        }

    }

    private void abrirListagemCidades() {
        Intent intent = new Intent(getApplicationContext(), actListagemCidades.class);
        // Makes sure the current code is sent as a value and never as null.
        if (btnCodCidade.getText() == null) {
            btnCodCidade.setText("");
        }
        // The static flag is set before the city list opens, and stays true afterwards.
        actEnderecoEntregaCad.IS_CAD_ENDERECO_ENTREGA = true;
        intent.putExtra("cadastroCidade", btnCodCidade.getText());
        intent.putExtra(Consts.USAR_POLITICA_CIDADE_VENDEDOR, true);
        // The choice comes back in onActivityResult under REQUEST_ABRIR_CIDADE.
        ActivityCompat.startActivityForResult(this, intent, REQUEST_ABRIR_CIDADE, null);
    }

    private void abrirIntentMapa() {
        Intent actMapsLocationPicke = new Intent(this, actGoogleMapLocationPicker.class);
        actMapsLocationPicke.putExtra("contadorPermissaoLocalizacao", qtdeVezesQueAbriuMapa);
        // Only filled address parts are sent to the map. The city description is sent only when
        // the code resolves to a Cidade.
        if (Util.isNotEmpty(edtRua.getText().toString()))
            actMapsLocationPicke.putExtra("rua", edtRua.getText().toString());
        if (Util.isNotEmpty(edtNumero.getText().toString()))
            actMapsLocationPicke.putExtra("numero", edtNumero.getText().toString());
        if (Util.isNotEmpty(edtCep.getText().toString()))
            actMapsLocationPicke.putExtra("cep", edtCep.getText().toString());
        if (!br.com.fennofen.framework.util.Util.isEmpty(btnCodCidade.getText().toString())) {
            Cidade cidade = CidadeDAO.getInstance().FindOneByCodigo(btnCodCidade.getText().toString());
            if (cidade != null)
                actMapsLocationPicke.putExtra("cidade", cidade.getDescricao());
        }
        // Stored coordinates are sent as doubles. A text that is not a number throws
        // NumberFormatException, which reaches the alert in onClick.
        if (Util.isNotEmpty(latitude)) {
            double latitudeD = Double.parseDouble(latitude);
            actMapsLocationPicke.putExtra("latitude", latitudeD);
        }
        if (Util.isNotEmpty(longitude)) {
            double longitudeD = Double.parseDouble(longitude);
            actMapsLocationPicke.putExtra("longitude", longitudeD);
        }
        // The counter is increased after it has been put into the intent, so the next opening
        // sends a larger value.
        qtdeVezesQueAbriuMapa++;
        ActivityCompat.startActivityForResult(this, actMapsLocationPicke, REQUEST_ABRIR_MAPA, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are used only with RESULT_OK. Cancelled or other results are ignored here, but
        // the base class still sees every result.
        if (requestCode == REQUEST_ABRIR_CIDADE && resultCode == Activity.RESULT_OK) {
            PreencheDadosCidade(data);
        } else if (requestCode == REQUEST_ABRIR_MAPA && resultCode == Activity.RESULT_OK) {
            // The map returns its coordinates as strings. They replace the saved values and the
            // visible fields, becoming null if an extra is missing.
            latitude = data.getStringExtra("latitude");
            longitude = data.getStringExtra("longitude");
            PreencherCamposLatitudeLongitude();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void PreencherCamposLatitudeLongitude() {
        edtLongitude.setText(longitude);
        edtLatitude.setText(latitude);
    }

    private void PreencheDadosCidade(Intent data) {
        String strResult = data.getStringExtra("descricao");
        String cidadeCodigo = data.getStringExtra("codigo");
        // The returned code is looked up again to get the state. The description text comes
        // straight from the result.
        Cidade cidade = CidadeDAO.getInstance().FindOneByCodigo(cidadeCodigo);

        if (cidade != null) {
            // If the code does not resolve, the description still shows, but btnCodCidade keeps
            // its old code. The old code is what gets saved.
            btnCodCidade.setText(String.valueOf(cidade.getCodigo()));
            // For example, "Campinas" with UF "SP" becomes "Campinas - SP", and a blank UF adds
            // nothing.
            strResult += !Util.isEmpty(cidade.getUf()) ? " - " + cidade.getUf() : "";
        }

        btnDescCidade.setText(strResult);
    }

    @Override
    protected String getTituloTela() {
        return getString(R.string.CadastrarEnderecoEntrega);
    }

    @Override
    protected void AtualizarTelaAposSincronizacao() {
        // The screen restarts with the same intent, so its extras such as modoEdicao apply again.
        // Anything typed and not saved is lost.
        startActivity(getIntent());
        finish();
    }
}
