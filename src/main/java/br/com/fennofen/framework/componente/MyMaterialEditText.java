/*
 * Wraps a labelled MaterialEditText with extras for form use: a red asterisk for required fields,
 * a "nada consta" checkbox that fills and locks the field, and a "remember" checkbox that saves
 * and restores the text. A TextWatcher keeps a cached copy of the text, runs an optional Runnable
 * on each change, and updates the checkbox and asterisk state. getText and validation read that
 * cache rather than the widget. Saved values go through ConfiguracaoComponente under keys formed
 * from the host Activity and this view's resource name.
 */
package br.com.fennofen.framework.componente;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.com.fennofen.framework.R;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.interfaces.ICampoLimpavel;
import br.com.fennofen.framework.interfaces.ICampoValidavel;
import br.com.fennofen.framework.mensagem.Mensagem;
import br.com.fennofen.framework.ui.Messages;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyMaterialEditText extends RelativeLayout implements ICampoValidavel, ICampoLimpavel{

    //Componentes do layout
    private MaterialEditText mEdtTexto;
    private CheckBox cbLembrar;
    private CheckBox cbNadaConsta;
    private ImageView ivAsterisco;

    //Campos com o valores necessários para o componente funcionar
    private boolean required = false;
    /**
     * Default label until setTextLabel replaces it; used as both the hint and the floating label.
     */
    private String textLabel = "Texto";
    /**
     * Cache of the edit text's content, refreshed by the watcher in both onTextChanged and
     * afterTextChanged.
     */
    private String conteudoEdtTexto = "";
    private String nomeComponente = "";

    //Gerenciador de Configuração
    private ConfiguracaoComponente configuracaoComponente;

    //Definindo o TextChangeListener
    private Runnable onTextChanged = null;

    //Listeners do componente
    private View.OnClickListener clickCbNadaConsta = new View.OnClickListener() {
        // Checking copies the checkbox's own caption into the field and locks it; unchecking
        // clears and unlocks it.
        @Override
        public void onClick(View v) {
            if (cbNadaConsta.isChecked()) {
                mEdtTexto.setText(cbNadaConsta.getText());
                mEdtTexto.setEnabled(false);
            }else {
                mEdtTexto.setText("");
                mEdtTexto.setEnabled(true);
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The cached text is refreshed here, before the Runnable, so getText() inside it
            // returns the new value.
            conteudoEdtTexto = s.toString();
            // The Runnable runs before afterTextChanged, so the "nada consta" and asterisk state
            // it sees are not yet updated for this edit.
            if (MyMaterialEditText.this.onTextChanged != null){
                onTextChanged.run();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Surrounding spaces are ignored, so text that trims to the "nada consta" string also
            // checks the box and locks the field.
            boolean todoTextoEhNadaConsta = s.toString().trim().equals(getResources().getString(R.string.nadaconsta));

            if (todoTextoEhNadaConsta){
                // setChecked does not fire the OnClickListener, so clickCbNadaConsta is not run
                // again from here.
                cbNadaConsta.setChecked(true);
                mEdtTexto.setEnabled(false);
            }

            //Essa logica define se colocamos ou não o simbolo de obrigatório junto ao componente
            if (s.length() > 0) {
                // Hides the asterisk on any text; it is shown again on an empty field only when
                // required.
                ivAsterisco.setVisibility(View.INVISIBLE);
            } else {
                if (required) {
                    ivAsterisco.setVisibility(View.VISIBLE);
                }
            }

            // Stored again after the nada consta and asterisk handling.
            conteudoEdtTexto = s.toString();
        }
    };

    private View.OnClickListener clickCbLembrar = new View.OnClickListener() {
        // Saves on every click, so unchecking stores false together with the current text.
        @Override
        public void onClick(View v) {
            try {
                gravarConfiguracao();
            } catch (Exception e) {
                Messages.ExibeExceptionAlert(MyMaterialEditText.this.getContext(), e);
            }
        }
    };

    //Construtor e inflador por código
    public MyMaterialEditText(Context context) {
        super(context);
        initializeViews(context);
    }

    //Construtor e inflador por XML
    public MyMaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }


    //Construtor e inflador por XML
    public MyMaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews(context);
    }


    //Seter para definir qual o comportamento do text
    protected MyMaterialEditText setOnTextChanged(Runnable onTextChanged){
        this.onTextChanged = onTextChanged;

        return this;
    }

    /**
     * The asterisk starts hidden until setRequired, and both checkboxes start GONE until their
     * setters show them.
     */
    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.my_materialedittext_comp, this);

        //Capturando os componentes do layout
        mEdtTexto = (MaterialEditText) findViewById(R.id.mEdtTexto);
        mEdtTexto.addTextChangedListener(textWatcher);

        cbLembrar = findViewById(R.id.cbLembrar);

        cbNadaConsta = findViewById(R.id.cbNadaConsta);
        cbNadaConsta.setOnClickListener(clickCbNadaConsta);


        ivAsterisco = findViewById(R.id.ivAsterisco);
        ivAsterisco.setVisibility(View.INVISIBLE);

        // Focusing selects the whole text, so typing replaces it.
        mEdtTexto.setSelectAllOnFocus(true);
        mEdtTexto.setHint(textLabel);
        mEdtTexto.setFloatingLabelText(textLabel);

        mEdtTexto.setPrimaryColor(getResources().getColor(R.color.black));
        mEdtTexto.setFloatingLabelTextColor(getResources().getColor(R.color.black));

        cbLembrar.setVisibility(GONE);
        cbLembrar.setOnClickListener(clickCbLembrar);

        cbNadaConsta.setVisibility(GONE);
    }

    //Seter para definir se o checkbox lembrar fica visível ou não
    public void setLembrarVisivel(boolean visivel)
    {
        // Showing the checkbox restores saved state; if the context is not an Activity or the view
        // has no id, an alert is shown and nothing is restored.
        if (visivel) {
            try {
                cbLembrar.setVisibility(View.VISIBLE);
                lerConfiguracao();
            } catch (ETryedException e) {
                Messages.ExibeExceptionAlert(getContext(), e);
            }
        }else {
            // INVISIBLE still reserves the checkbox's space; isLembrar returns false either way.
            cbLembrar.setVisibility(View.INVISIBLE);
        }
    }

    //Setar se o checkBox NadaConsta pode ser visivel
    public void setNadaConstaVisivel(boolean visivel){
        if (visivel) {
            cbNadaConsta.setVisibility(VISIBLE);
        }else{
            cbNadaConsta.setVisibility(GONE);
        }
    }

    //Verifica se a opção de lembrar está ativa ou não
    public boolean isLembrar() {
        // A hidden checkbox counts as not remembering even when checked.
        return cbLembrar.getVisibility() == View.VISIBLE && cbLembrar.isChecked();
    }

    //Setar se o Campo Text será somente numérico
    public void setSomenteNumeros() {
        // Replaces the input type entirely with plain numbers.
        this.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    //Setar o tipo de Input
    public void setInputType(int inputType){
        mEdtTexto.setInputType(inputType);
    }

    //Setar o tamanho máximo do Texto
    public void setTamanhoMaximoTexto(int maxLenght) {
        // Appends a LengthFilter to the existing filters so they keep working; each call adds
        // another one, so with repeated calls every limit applies.
        InputFilter[] filters = this.mEdtTexto.getFilters();
        InputFilter[] InputFilterLength = new InputFilter[1];
        InputFilterLength[0] = new InputFilter.LengthFilter(maxLenght);

        List<InputFilter> listInputFilters = new ArrayList<InputFilter>();
        Collections.addAll(listInputFilters, filters);
        Collections.addAll(listInputFilters, InputFilterLength);

        filters = new InputFilter[listInputFilters.size()];
        filters = listInputFilters.toArray(filters);
        this.mEdtTexto.setFilters(filters);
        // Also sets the character counter shown by MaterialEditText.
        this.mEdtTexto.setMaxCharacters(maxLenght);
    }

    /**
     * Hides the clear button, drops focus and places the cursor at the start before disabling.
     */
    public void desativarEditText (){
        mEdtTexto.setShowClearButton(false);
        mEdtTexto.clearFocus();
        mEdtTexto.setSelection(0);
        mEdtTexto.setEnabled(false);
    }

    public void ativarEditText(){
        mEdtTexto.setEnabled(true);
        mEdtTexto.setShowClearButton(true);
    }

    /**
     * Only the inner edit text changes; the checkboxes and this layout keep their own enabled
     * state, and isEnabled reports the edit text.
     */
    @Override
    public void setEnabled(boolean enable){
        mEdtTexto.setEnabled(enable);
    }

    @Override
    public boolean isEnabled(){
        return mEdtTexto.isEnabled();
    }

    /**
     * The listener is registered on the inner edit text, so it receives that view, not this
     * layout.
     */
    public void setOnFocusChangeEditText(OnFocusChangeListener focusChangeEditText){
        mEdtTexto.setOnFocusChangeListener(focusChangeEditText);
    }

    //Exibir o (*) se quiser que o componente seja obrigatório
    public void setRequired() {
        ivAsterisco.setVisibility(View.VISIBLE);
        this.required = true;
    }

    //Verifica se o é necessário preencher o campo
    public boolean isRequired() {
        return this.required;
    }

    //Seter e geter do texto label
    public void setTextLabel(String textLabel) {
        this.textLabel = textLabel;

        mEdtTexto.setHint(this.textLabel);
        mEdtTexto.setFloatingLabelText(this.textLabel);
    }

    @Override
    public String getTextLabel() {
        return this.textLabel;
    }

    //Do seter e do geter para o conteúdo da edit text
    public void setText(String texto) {
        // Goes through the edit text so the watcher refreshes the cache and asterisk.
        mEdtTexto.setText(texto);
    }

    /**
     * Returns the cache untrimmed, so whitespace-only text counts as filled.
     */
    public String getText() {
        return this.conteudoEdtTexto;
    }

    @Override
    public void limparSeNecessario() {
        try {
            // setChecked(false) does not fire the click listener, so the field is re-enabled here
            // by hand before the checkbox is cleared.
            if (!isLembrar()) {
                setText("");
                if (cbNadaConsta.isChecked()) {
                    mEdtTexto.setEnabled(true);
                }
                cbNadaConsta.setChecked(false);
            } else {
                gravarConfiguracao();
            }
        } catch (Exception e) {
            Messages.ExibeExceptionAlert(getContext(), e);
        }
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener focusChangeListener) {
        mEdtTexto.setOnFocusChangeListener(focusChangeListener);
    }

    public void pedirFocoNoTexto(){
        // Focus ends on the inner edit text, where the select-all on focus applies.
        requestFocus();
        mEdtTexto.requestFocus();
    }

    @Override
    public void limparFoco() {
        clearChildFocus(mEdtTexto);
        clearFocus();
    }

    /**
     * Only a visible, required field can fail; with required set, "" returns true and "abc"
     * returns false.
     */
    @Override
    public boolean isCampoObrigatorioNaoPreenchido() {
        if (!isRequired()) {
            return false;
        }
        if (getVisibility() != View.VISIBLE)
        {
            return false;
        }
        if (getText() == null) {
            return true;
        }
        if (getText().equals("")) {
            return true;
        }
        return false;
    }

    //Métodos para gravar configuração

    private void iniciarConfiguracaoComponente() throws ETryedException {
        //Pegando o nome da Activity, os componentes tem o mesmo escopo da activity host.
        String activityName = "";
        // Settings are scoped per Activity; any other context leaves the name empty and the save
        // is refused.
        if (getContext() instanceof Activity){
            activityName = ((Activity)getContext()).getLocalClassName();
        }

        if (activityName.equals("")){
            throw new ETryedException(getResources().getString(R.string.configuracao_nao_gravada));
        }

        configuracaoComponente = new ConfiguracaoComponente(activityName, getContext());
        try {
            nomeComponente = getResources().getResourceName(getId());
        } catch (Resources.NotFoundException e) {
            throw new ETryedException(getResources().getString(R.string.configuracao_nao_gravada));
        }
    }

    private void gravarConfiguracao() throws ETryedException {
        iniciarConfiguracaoComponente();

        // Keys take the form "pkg:id/name:Lembrar" and "pkg:id/name:Valor"; the text saved is the
        // cached one.
        configuracaoComponente.SavePreference(nomeComponente + ":Lembrar", isLembrar());
        configuracaoComponente.SavePreference(nomeComponente + ":Valor", getText());
    }

    private void lerConfiguracao() throws ETryedException {
        iniciarConfiguracaoComponente();

        // The text is restored only when the saved flag is true, and it goes through setText so
        // the watcher runs.
        cbLembrar.setChecked(configuracaoComponente.getPreferenceAsBoolean(nomeComponente + ":Lembrar", false));
        if (cbLembrar.isChecked()) {
            setText(configuracaoComponente.getPreference(nomeComponente + ":Valor"));
        }
    }
}
