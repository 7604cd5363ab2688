/*
 * Screen for creating or editing a client's contact, stored through Realm. onCreate opens a Realm
 * instance, binds the views, reads the client and mode from the intent extras, applies each
 * field's required setting, and in edit mode loads the contact by "idClienteContato". Saving
 * validates the CPF/CNPJ and required fields, then writes the contact in a Realm transaction,
 * flags it for synchronization and returns RESULT_OK with "salvouRegistro". The Realm opened in
 * onCreate is shared by loading and saving and is closed in onDestroy.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyActivityV4;
import br.com.fennofen.demander.dominio.realm.model.ClienteContato;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ObrigatoriedadeCampo;
import br.com.fennofen.demander.infraestrutura.realm.CustomRealmQuerys;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.CnpjAlfanumericoTextWatcher;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.ValidadorCnpjAlfanumerico;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.ui.MyButton;
import br.com.fennofen.framework.ui.MyDateBox;
import br.com.fennofen.framework.ui.MyEditText;
import br.com.fennofen.framework.util.ViewUtils;

import io.realm.Realm;

public class actClienteContatoCad extends
		MyActivityV4 implements
		View.OnClickListener {
	/**
	 * Contact being edited; null while creating a new one, in which case salvarRegistro creates it
	 * inside the save transaction.
	 */
	private ClienteContato obj;

	private MyEditText edtContato;
	private MyEditText edtCpfCnpj;
	private MyEditText edtTipo;
	private MyEditText edtCargo;
	private MyEditText edtDepartamento;
	private MyEditText edtEmail;
	private MyEditText edtObservacoes;
	private MyEditText edtTelefones;
	private MyDateBox edtDataNascimento;

	private TextView tvContato;
	private TextView tvCpfCnpj;
	private TextView tvTipo;
	private TextView tvCargo;
	private TextView tvDepartamento;
	private TextView tvEmail;
	private TextView tvObservacoes;
	private TextView tvTelefones;
	private TextView tvDataNascimento;

	/**
	 * Client link taken from the intent extras; idCliente stays 0 when neither the unique id nor
	 * the code finds a Cliente.
	 */
	private String uniqueIdCliente;
	private int codCliente;
	private int idCliente;

	/**
	 * Read from the "modoEdicao" extra; it decides whether a record is loaded and whether leaving
	 * asks for confirmation.
	 */
	private boolean isEdicao;
	private Realm realm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.setContentView(this,
				br.com.fennofen.demander.R.layout.cliente_contato_cad);
		// The Realm must be open before the record lookups below, since both the edit branch and
		// CarregaDadosEdicao query through it.
		realm = RealmUtils.getRealm();
		inflarCabecalho();
		// Order matters: the views must be bound before ajustarCampos uses them, and the extras
		// must be read before isEdicao is tested.
		MapearCampos();
		obterDadosPutExtras();
		ajustarCampos();
		// Edit fields are filled only on the first execution, so a recreated screen does not
		// overwrite what the user typed; it only reloads the edited record.
		if (IsPrimeiraExecucao(savedInstanceState) && isEdicao) {
			CarregaDadosEdicao();
		} else if (isEdicao) {
			try {
				obj = CustomRealmQuerys.obterPrimeiroByColunaValor(realm,
						ClienteContato.class, "idClienteContato",
						getIntent().getIntExtra("idClienteContato", -1));
			} catch (Exception e) {
				ExibeExceptionAlert(e);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards the case where onCreate stopped before the Realm was obtained.
		if (realm != null)
			realm.close();
	}

	@Override
	protected void MapearCampos() {
		super.MapearCampos();

		ViewUtils
				.ocultarView(findViewById(br.com.fennofen.demander.R.id.btnMenuContexto));
		tvContato = (TextView) findViewById(br.com.fennofen.demander.R.id.tvContato);
		edtContato = (MyEditText) findViewById(br.com.fennofen.demander.R.id.edtContato);

		tvCpfCnpj = (TextView) findViewById(br.com.fennofen.demander.R.id.tvCpfCnpj);
		edtCpfCnpj = (MyEditText) findViewById(br.com.fennofen.demander.R.id.edtCpfCnpj);
		// Attaches the CPF/CNPJ input watcher to the field right after it is found.
		new CnpjAlfanumericoTextWatcher(edtCpfCnpj, false).attach();
		tvTipo = (TextView) findViewById(br.com.fennofen.demander.R.id.tvTipo);
		edtTipo = (MyEditText) findViewById(br.com.fennofen.demander.R.id.edtTipo);

		tvCargo = (TextView) findViewById(br.com.fennofen.demander.R.id.tvCargo);
		edtCargo = (MyEditText) findViewById(br.com.fennofen.demander.R.id.edtCargo);

		tvDepartamento = (TextView) findViewById(br.com.fennofen.demander.R.id.tvDepartamento);
		edtDepartamento = (MyEditText) findViewById(br.com.fennofen.demander.R.id.edtDepartamento);

		tvEmail = (TextView) findViewById(br.com.fennofen.demander.R.id.tvEmail);
		edtEmail = (MyEditText) findViewById(br.com.fennofen.demander.R.id.edtEmail);

		tvObservacoes = (TextView) findViewById(br.com.fennofen.demander.R.id.tvObservacoes);
		edtObservacoes = (MyEditText) findViewById(br.com.fennofen.demander.R.id.edtObservacoes);

		tvTelefones = (TextView) findViewById(br.com.fennofen.demander.R.id.tvTelefones);
		edtTelefones = (MyEditText) findViewById(br.com.fennofen.demander.R.id.edtTelefones);

		tvDataNascimento = (TextView) findViewById(br.com.fennofen.demander.R.id.tvDataNascimento);
		edtDataNascimento = (MyDateBox) findViewById(br.com.fennofen.demander.R.id.edtDataNascimento);

		MyButton btnSalvar = (MyButton) findViewById(br.com.fennofen.demander.R.id.btnSalvar);
		MyButton btnCancelar = (MyButton) findViewById(br.com.fennofen.demander.R.id.btnCancelar);

		btnSalvar.setOnClickListener(this);
		btnCancelar.setOnClickListener(this);
	}

	private void obterDadosPutExtras() {
		uniqueIdCliente = getIntent().getStringExtra("uniqueIdCliente");
		codCliente = getIntent().getIntExtra("codCliente", 0);
		isEdicao = getIntent().getBooleanExtra("modoEdicao", false);

		// The unique id takes precedence; the code is used only when the unique id is empty and
		// the code is non-zero, e.g. a null unique id with codCliente 25 looks up
		// FindOneByCodigo(25).
		if (Util.isNotEmpty(uniqueIdCliente)) {
			Cliente cliente = ClienteDAO.getInstance().FindOneByUniqueId(
					uniqueIdCliente);
			if (cliente != null) {
				idCliente = cliente.getIdRetaguarda();
			}
		} else if (Util.isNotEmptyOrZero(codCliente)) {
			Cliente cliente = ClienteDAO.getInstance().FindOneByCodigo(
					codCliente);
			if (cliente != null) {
				idCliente = cliente.getIdRetaguarda();
			}
		}
	}

	/**
	 * Each field's required setting is looked up by that field's name and tied to its label view.
	 */
	public void ajustarCampos() {
		edtContato.setObrigatoriedade(
				ObrigatoriedadeCampo.getObrigatoriedade(this,
						edtContato.getName()), tvContato);
		edtCpfCnpj.setObrigatoriedade(
				ObrigatoriedadeCampo.getObrigatoriedade(this,
						edtCpfCnpj.getName()), tvCpfCnpj);
		edtTipo.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(
				this, edtTipo.getName()), tvTipo);
		edtCargo.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(
				this, edtCargo.getName()), tvCargo);
		edtDepartamento.setObrigatoriedade(
				ObrigatoriedadeCampo.getObrigatoriedade(this,
						edtDepartamento.getName()), tvDepartamento);
		edtEmail.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(
				this, edtEmail.getName()), tvEmail);
		edtObservacoes.setObrigatoriedade(
				ObrigatoriedadeCampo.getObrigatoriedade(this,
						edtObservacoes.getName()), tvObservacoes);
		edtTelefones.setObrigatoriedade(
				ObrigatoriedadeCampo.getObrigatoriedade(this,
						edtTelefones.getName()), tvTelefones);
		edtDataNascimento.setObrigatoriedade(
				ObrigatoriedadeCampo.getObrigatoriedade(this,
						edtDataNascimento.getName()), tvDataNascimento);
	}

	private void CarregaDadosEdicao() {
		try {
			int idClienteContato = getIntent().getIntExtra("idClienteContato",
					-1);

			obj = CustomRealmQuerys.obterPrimeiroByColunaValor(realm,
					ClienteContato.class, "idClienteContato", idClienteContato);

			if (obj.getContato() != null)
				edtContato.setText(obj.getContato());
			// CPF/CNPJ is copied only when non-empty, while the other text fields are copied
			// whenever they are non-null.
			if (Util.isNotEmpty(obj.getCpfCNPJ())) {
				edtCpfCnpj.setText(obj.getCpfCNPJ());
			}

			if (obj.getTipo() != null) {
				edtTipo.setText(obj.getTipo());
			}

			if (obj.getCargo() != null) {
				edtCargo.setText(obj.getCargo());
			}

			if (obj.getDepartamento() != null) {
				edtDepartamento.setText(obj.getDepartamento());
			}

			if (obj.getEmail() != null) {
				edtEmail.setText(obj.getEmail());
			}

			if (obj.getObservacoes() != null) {
				edtObservacoes.setText(obj.getObservacoes());
			}

			if (obj.getTelefones() != null) {
				edtTelefones.setText(obj.getTelefones());
			}

			if (obj.getDataNascimento() != null) {
				edtDataNascimento.setData(obj.getDataNascimento());
			}

		} catch (Exception e) {
			ExibeExceptionAlert(e);
		}

	}

	/**
	 * Throws on the first failing check; salvar catches it and shows it, so nothing is written.
	 */
	private void validarObrigatoriedadeDeCampos() throws Exception {
		String cpfCnpj = edtCpfCnpj.getText().toString();
		String cpfCnpjLimpo = ValidadorCnpjAlfanumerico.limpar(cpfCnpj);
		// The CNPJ check runs only when the cleaned value has at least 12 characters, so a cleaned
		// value of 11 characters skips it while one of 14 is checked; the raw text, not the
		// cleaned one, is passed to isCnpjValido.
		if (Util.isNotEmpty(cpfCnpj) && cpfCnpjLimpo.length() >= 12)
		{
			if (!ValidadorCnpjAlfanumerico.isCnpjValido(cpfCnpj)) {
				throw new ETryedExceptionSemSentry(
						RString.obter(R.string.cnpj_invalido));
			}
		}
		// These checks run after the CNPJ check, so an invalid CNPJ is reported before any missing
		// field.
		ViewUtils.validarPreenchimentoCampo(edtContato,
				RString.obter(R.string.Contato));
		// The CPF/CNPJ field is named by its label's current text rather than by a string
		// resource.
		ViewUtils.validarPreenchimentoCampo(edtCpfCnpj, tvCpfCnpj.getText()
				.toString());
		ViewUtils.validarPreenchimentoCampo(edtTipo,
				RString.obter(R.string.tipo));
		ViewUtils.validarPreenchimentoCampo(edtCargo,

				RString.obter(R.string.cargo));
		ViewUtils.validarPreenchimentoCampo(edtDepartamento,
				RString.obter(R.string.departamento));
		ViewUtils.validarPreenchimentoCampo(edtEmail,
				RString.obter(R.string.Email));
		ViewUtils.validarPreenchimentoCampo(edtObservacoes,

				RString.obter(R.string.Observacoes));
		ViewUtils.validarPreenchimentoCampo(edtTelefones,
				RString.obter(R.string.telefones));
		ViewUtils.validarPreenchimentoCampo(edtDataNascimento,
				RString.obter(R.string.DataNascimento));
	}

	/**
	 * All field writes happen in one transaction, so a failure leaves the stored contact as it was
	 * and the screen stays open with an alert.
	 */
	private void salvarRegistro() {
		try {
			realm.executeTransaction(new Realm.Transaction() {
				@Override
				public void execute(Realm realm) {
					if (obj == null) {
						obj = ClienteContato.criarNovo(realm);
					}
					// The client id is written only when it was resolved, so an existing link is
					// not replaced by 0.
					if (Util.isNotEmptyOrZero(idCliente)) {
						obj.setId_Cliente(idCliente);
					}
					// The unique id and code are written on every save, even when null or 0.
					obj.setUniqueIdCliente(uniqueIdCliente);
					obj.setCodCliente(codCliente);
					obj.setContato(edtContato.getText().toString());
					obj.setCpfCNPJ(edtCpfCnpj.getText().toString());
					obj.setTipo(edtTipo.getText().toString());
					obj.setCargo(edtCargo.getText().toString());
					obj.setDepartamento(edtDepartamento.getText().toString());
					obj.setEmail(edtEmail.getText().toString());
					obj.setObservacoes(edtObservacoes.getText().toString());
					obj.setTelefones(edtTelefones.getText().toString());
					// Every save marks the contact active and needing synchronization, including
					// edits of records that were already synchronized.
					obj.setAtivo(true);
					obj.setPrecisaSincronizar(true);
					// The birth date is written only when one is set, so clearing the box keeps
					// the previously stored date.
					if (edtDataNascimento.getData() != null
							&& !Util.isEmpty(edtDataNascimento.getData()
									.toString())) {
						obj.setDataNascimento(edtDataNascimento.getData());
					}

					realm.insertOrUpdate(obj);
				}
			});

			// The launching intent is reused as the result, with "salvouRegistro" added; the
			// screen closes only after the transaction succeeded.
			Intent intent = getIntent();
			intent.putExtra("salvouRegistro", true);
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			ExibeExceptionAlert(e);
		}

	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == br.com.fennofen.demander.R.id.btnCancelar) {
				onBackPressed();
			} else if (v.getId() == br.com.fennofen.demander.R.id.btnSalvar) {
				// salvar handles its own exceptions, so the catch here mainly covers the back
				// navigation path.
				salvar();
			}
		} catch (Exception e) {
			ExibeExceptionAlert(e);
		}
	}

	public void salvar() {
		try {
			// Validation must come first so that nothing is written when a field is invalid.
			validarObrigatoriedadeDeCampos();
			salvarRegistro();
		} catch (Exception e) {
			ExibeExceptionAlert(e);
		}
	}

	@Override
	public void onBackPressed() {
		// Editing closes without asking; creating asks for confirmation, where "Sim" closes the
		// screen and "Nao" only dismisses the dialog.
		if (isEdicao) {
			finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(RString.obter(R.string.sair_sem_salvar));
			builder.setMessage(RString
					.obter(R.string.deseja_sair_sem_salvar));
			builder.setPositiveButton(R.string.Sim,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder.setNegativeButton(R.string.Nao, null);
			builder.show();
		}
	}

	@Override
	protected String getTituloTela() {
		return RString.obter(R.string.cadastro_contato);
	}

	@Override
	protected void AtualizarTelaAposSincronizacao() {
		// Restarting with the same intent gives a fresh instance with no saved state, so the
		// first-execution path refills the fields from the stored contact after synchronization.
		startActivity(getIntent());
		finish();
	}

}
