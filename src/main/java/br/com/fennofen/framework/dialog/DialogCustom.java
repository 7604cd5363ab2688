/*
 * Base class for form dialogs: each constructor sets the subclass's layout and title and wires the
 * save and cancel buttons from resource ids that the subclass supplies. Save first walks
 * linearLayoutPrincipal for required fields left empty and throws ERequiredException listing their
 * labels, so salvar runs only when none are missing. Any exception from either step is shown as a
 * message. Cancel and the back key both go through fechar, and limparComponentesDaTela asks each
 * clearable child to reset itself.
 */
package br.com.fennofen.framework.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import br.com.fennofen.framework.R;
import br.com.fennofen.framework.base.MetodosBaseActivity;
import br.com.fennofen.framework.classes.ValidacaoCamposObrigatorios;
import br.com.fennofen.framework.exceptions.ERequiredException;
import br.com.fennofen.framework.interfaces.ICampoLimpavel;
import br.com.fennofen.framework.interfaces.ICampoValidavel;
import br.com.fennofen.framework.mensagem.Mensagem;

import java.util.ArrayList;
import java.util.List;

public abstract class DialogCustom extends Dialog {

	private Activity activity;
	protected Button btnCancelar;
	protected Button btnSalvar;
	/**
	 * Labels of missing required fields, cleared at the start of every validation so the labels
	 * from earlier save attempts don't build up.
	 */
	private List<String> listaDeCampos = new ArrayList<String>();

	public DialogCustom(Activity activity) {
		super(activity);
		this.activity = activity;
		inicializarDialog();
	}

	protected DialogCustom(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		inicializarDialog();
	}

	public DialogCustom(Context context, int theme) {
		super(context, theme);
		inicializarDialog();
	}

	protected abstract Integer resIdCadastro();

	protected abstract Integer resIdBtnCancelar();

	protected abstract Integer resIdBtnSalvar();

	protected abstract String nomeTela();

	protected abstract LinearLayout linearLayoutPrincipal();

	protected abstract void salvar() throws Exception;

	protected abstract void iniciarTelaParaNovoRegistro() throws Exception;

	private void mapearCampos() {
		btnCancelar = (Button) findViewById(resIdBtnCancelar());		
		btnSalvar = (Button) findViewById(resIdBtnSalvar());

		btnCancelar.setOnClickListener(clickCancelar);
		btnSalvar.setOnClickListener(clickSalvar);
	}

	/**
	 * Runs from the superclass constructor, before subclass fields are assigned, so the abstract
	 * resource-id and title methods must return values that don't depend on subclass instance
	 * state.
	 */
	private void inicializarDialog() {
		setContentView(resIdCadastro());
		setTitle(nomeTela());
		mapearCampos();
	}

	/**
	 * Routed through fechar, so a subclass that overrides fechar changes the back key and the
	 * cancel button alike.
	 */
	@Override
	public void onBackPressed() {
		fechar();
	}

	protected void fechar() {
		this.dismiss();
	}

	/**
	 * Método para mostrar o dialog.
	 */
	public void mostrarDialog() {
		show();
	}

	protected void solicitaConfirmacaoParaFecharTela(final Activity activity, String mensagem) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle("Sair sem salvar");

		// An empty message falls back to a default prompt. Sim dismisses this dialog, while Nao
		// has no listener and only closes the alert.
		if (mensagem.equals("")) {
			mensagem = "Tem certeza que deseja sair sem salvar?";
		}
		alert.setMessage(mensagem);
		alert.setPositiveButton(R.string.Sim, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					dismiss();
				} catch (Exception e) {
					MetodosBaseActivity.ExibeExceptionAlert(activity, e);
				}
			}
		});

		alert.setNegativeButton(R.string.Nao, null);

		alert.show();
	}

	protected View.OnClickListener clickSalvar = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				validacoesObrigatorias();
				DialogCustom.this.salvar();
			} catch (Exception e) {
				Mensagem.exibirException(getContext(), e);
			}
		}
	};

	protected void validacoesObrigatorias() throws Exception {
		listaDeCampos.clear();
		verificarCamposOrigatoriosDaView(linearLayoutPrincipal());
		if (listaDeCampos.size() > 0){
			throw new ERequiredException(listaDeCampos);
		}
	}

	/**
	 * Depth-first search: a nested LinearLayout is searched before the child itself is checked.
	 * Other layout types are not entered, so a validable field must sit under LinearLayouts all
	 * the way down or be the layout child itself. A field counts as missing when its returned
	 * label is non-blank.
	 */
	protected void verificarCamposOrigatoriosDaView(LinearLayout layoutPai) throws ERequiredException {
		View filho;
		for (int i = 0; i < layoutPai.getChildCount(); i++) {
			filho = layoutPai.getChildAt(i);
			if (filho instanceof LinearLayout) {
				verificarCamposOrigatoriosDaView((LinearLayout) filho);
			}
			String campo = "";
			if (filho instanceof ICampoValidavel) {
				campo = ValidacaoCamposObrigatorios.retornarLabelDoCampoSeObrigatorio((ICampoValidavel) filho);
			}

			if (campo.trim().equals("") == false) {
				listaDeCampos.add(campo);
			}
		}
	}

	protected View.OnClickListener clickCancelar = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				DialogCustom.this.fechar();
			} catch (Exception e) {
				Mensagem.exibirException(getContext(), e);
			}
		}
	};

	protected void limparComponentesDaTela() {
		ICampoLimpavel componente;
		LinearLayout linearLayoutPrinicipal = linearLayoutPrincipal();
		// Unlike validation, only direct children are visited, so clearable fields inside nested
		// layouts keep their values.
		for (int i = 0; i < linearLayoutPrinicipal.getChildCount(); i++) {
			if (linearLayoutPrinicipal.getChildAt(i) instanceof ICampoLimpavel) {
				componente = (ICampoLimpavel) linearLayoutPrinicipal.getChildAt(i);
				componente.limparSeNecessario();
			}
		}
	}

	protected void montarCabecalho() {
		setTitle(nomeTela());
	}
}
