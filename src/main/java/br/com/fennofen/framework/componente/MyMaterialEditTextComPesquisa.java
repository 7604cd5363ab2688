/*
 * A search field built as one view: it inflates a layout holding a MaterialEditText, a search
 * button, a hidden "remember" checkbox and a required-marker image, and passes button clicks to
 * the registered IMyMaterialEditTextComPesquisa. A TextWatcher copies every text change into
 * conteudoEdtTexto, which getText returns, and shows or hides the marker. When remembering is
 * turned on, the checkbox state and the typed value are stored in per-activity preferences keyed
 * by the view's resource name. They are read back at construction and when the checkbox is shown,
 * and saved on checkbox clicks or by limparSeNecessario.
 */
package br.com.fennofen.framework.componente;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.com.fennofen.framework.R;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.interfaces.ICampoLimpavel;
import br.com.fennofen.framework.interfaces.ICampoValidavel;
import br.com.fennofen.framework.interfaces.IMyMaterialEditTextComPesquisa;
import br.com.fennofen.framework.mensagem.Mensagem;
import br.com.fennofen.framework.ui.Messages;

import com.rengwuxian.materialedittext.MaterialEditText;

public class MyMaterialEditTextComPesquisa extends RelativeLayout implements ICampoValidavel, ICampoLimpavel {
	private boolean required = false;
	private String textLabel = "Texto";
	private MaterialEditText mEdtTexto;
	/**
	 * Copy of the edit text's contents, refreshed only by afterTextChanged; getText reads this
	 * copy instead of the view.
	 */
	private String conteudoEdtTexto = "";
	private CheckBox cbLembrar;
	private Button btnPesquisar;
	private IMyMaterialEditTextComPesquisa iMyMaterialEditTextComPesquisa = null;

	/**
	 * Rebuilt by iniciarConfiguracaoComponente on every read or write, together with
	 * nomeComponente, which prefixes each preference key.
	 */
	private ConfiguracaoComponente configuracaoComponente;
	private String nomeComponente = "";
	private ImageView ivAsterisco;

	public MyMaterialEditTextComPesquisa(Context context) {
		super(context);
		initializeViews(context);
	}

	public MyMaterialEditTextComPesquisa(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeViews(context);
	}

	public MyMaterialEditTextComPesquisa(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initializeViews(context);
	}
	
	/**
	 * Inflates the views in the layout.
	 * 
	 * @param context
	 *            the current context for the view.
	 */
	private void initializeViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_materialedittext_com_pesquisa_comp, this);
		mEdtTexto = (MaterialEditText) findViewById(R.id.mEdtTexto);
		mEdtTexto.addTextChangedListener(textWatcher);
		mEdtTexto.setSelectAllOnFocus(true);
		mEdtTexto.setHint(textLabel);
		mEdtTexto.setFloatingLabelText(textLabel);
		mEdtTexto.setPrimaryColor(getResources().getColor(R.color.black));
		mEdtTexto.setFloatingLabelTextColor(getResources().getColor(
				R.color.black));

		cbLembrar = (CheckBox) findViewById(R.id.cbLembrar);
		cbLembrar.setVisibility(View.GONE);
		cbLembrar.setOnClickListener(clickCbLembrar);

		btnPesquisar = (Button) findViewById(R.id.btnPesquisar);
		btnPesquisar.setOnClickListener(clickBotaoPesquisa);

		ivAsterisco = (ImageView) findViewById(R.id.ivAsterisco);
		ivAsterisco.setVisibility(View.INVISIBLE);
		
		// Restoring needs an Activity context and a view id. When either is missing, the exception
		// is shown only if the context is an Activity; otherwise the field just starts empty and
		// unchecked.
		try {
			lerConfiguracao();
		} catch (ETryedException e) {
			if (context instanceof Activity) {
				Mensagem.exibirException((Activity) context, e);
			}
		}
	}

	public void ocultarClearButton() {
		mEdtTexto.setShowClearButton(false);
	}

	public void adicionarEventoDeClick(
			IMyMaterialEditTextComPesquisa iMyMaterialEditTextComPesquisa) {
		this.iMyMaterialEditTextComPesquisa = iMyMaterialEditTextComPesquisa;
	}

	/**
	 * Showing the checkbox reloads the stored state. Hiding it uses INVISIBLE, which makes
	 * isLembrar return false even if the box stays checked.
	 */
	public void setLembrarVisivel(boolean visivel) {
		if (visivel == true) {
			try {
				cbLembrar.setVisibility(View.VISIBLE);
				lerConfiguracao();				
			} catch (ETryedException e) {
				Messages.ExibeExceptionAlert(getContext(), e);
			}
		} else {
			cbLembrar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only the text and the button are switched; the checkbox keeps its own state, and isEnabled
	 * reflects the text field alone.
	 */
	public void setEnabled(boolean enabled) {
		mEdtTexto.setEnabled(enabled);
		btnPesquisar.setEnabled(enabled);
	}

	public boolean isEnabled() {
		return mEdtTexto.isEnabled();
	}

	public void limparFoco() {
		clearChildFocus(mEdtTexto);
		clearFocus();
	}

	public boolean isLembrar() {
		return cbLembrar.getVisibility() == View.VISIBLE
				&& cbLembrar.isChecked();
	}

	public void somenteNumeros() {
		mEdtTexto.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	public void setRequired() {
		this.ivAsterisco.setVisibility(View.VISIBLE);
		required = true;
	}

	public boolean isRequired() {
		return required;
	}

	public void setTextLabel(String textLabel) {
		this.textLabel = textLabel;
		mEdtTexto.setHint(textLabel);
		mEdtTexto.setFloatingLabelText(this.textLabel);
	}

	public String getTextLabel() {
		return textLabel;
	}

	public void setText(String texto) {
		mEdtTexto.setText(texto);
	}

	public String getText() {
		return conteudoEdtTexto;
	}
	
	/**
	 * When remembering is off or the checkbox is hidden, the text is cleared. Otherwise the
	 * current value and flag are saved, so lerConfiguracao restores them the next time the field
	 * is built.
	 */
	public void limparSeNecessario() {
		try {
			if (isLembrar() == false) {
				setText("");
			} else {
				gravarConfiguracao();
			}
		} catch (Exception e) {
			Messages.ExibeExceptionAlert(getContext(), e);
		}
	}

	public void setOnFocusChangeListener(OnFocusChangeListener focusChangeListenerLabel) {
		mEdtTexto.setOnFocusChangeListener(focusChangeListenerLabel);		
	}

	public void pedirFocoNoTexto() {
		requestFocus();
		mEdtTexto.requestFocus();
	}

	/**
	 * Only a visible, required field can fail. The check uses the cached text and trims nothing,
	 * so a value of only spaces counts as filled.
	 */
	public boolean isCampoObrigatorioNaoPreenchido(){
		if (isRequired() == false){
			return false;
		}
		
		if (getVisibility() != View.VISIBLE) {
			return false;
		}
		
		if (getText() == null){
			return true;
		}
		if (getText().equals("")){
			return true;
		}
		return false;
	}
	
	private OnClickListener clickBotaoPesquisa = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (iMyMaterialEditTextComPesquisa != null) {
				iMyMaterialEditTextComPesquisa.onPesquisaClick(v);
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Text equal to the nadaconsta resource after trimming disables the edit text. Nothing
			// in the watcher enables it again; only setEnabled(true) does.
			if (s.toString().trim().equals(getResources().getString(R.string.nadaconsta))){
				mEdtTexto.setEnabled(false);
			}
			// The asterisk shows only while the field is empty and required; typing any character
			// hides it.
			if (s.length() > 0) {
				ivAsterisco.setVisibility(View.INVISIBLE);				
			} else {
				if (required) {
					ivAsterisco.setVisibility(View.VISIBLE);
				}
			}

			conteudoEdtTexto = s.toString();

		}
	};

	private OnClickListener clickCbLembrar = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				gravarConfiguracao();
			} catch (Exception e) {
				Messages.ExibeExceptionAlert(getContext(), e);
			}
		}
	};

	private void iniciarConfiguracaoComponente() throws ETryedException {
		String pagina = "";
		if (getContext() instanceof Activity) {
			pagina = ((Activity) getContext()).getLocalClassName();
		}

		// Both parts of the key scope are mandatory. The activity's local class name selects the
		// preference store, and the id's resource name identifies the field.
		if (pagina.equals("") || getId() == View.NO_ID) {
			throw new ETryedException(
					getResources().getString(R.string.configuracao_nao_gravada));
		}

		configuracaoComponente = new ConfiguracaoComponente(pagina, getContext());
		nomeComponente = getResources().getResourceName(getId());
	}

	private void gravarConfiguracao() throws ETryedException {
		iniciarConfiguracaoComponente();
		// Keys are the resource name plus a suffix. For a field whose id resource name is
		// app:id/edtBusca, the keys are app:id/edtBusca:Lembrar and app:id/edtBusca:Valor.
		configuracaoComponente.SavePreference(nomeComponente + ":Lembrar", isLembrar());
		configuracaoComponente.SavePreference(nomeComponente + ":Valor", getText());
	}

	private void lerConfiguracao() throws ETryedException {
		iniciarConfiguracaoComponente();

		cbLembrar.setChecked(configuracaoComponente.getPreferenceAsBoolean(nomeComponente + ":Lembrar", false));
		// The value is restored only when the stored flag is true. setText fires the watcher,
		// which also refreshes conteudoEdtTexto and the asterisk.
		if (cbLembrar.isChecked()) {
			setText(configuracaoComponente.getPreference(nomeComponente + ":Valor"));
		}
	}
}
