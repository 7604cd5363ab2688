/*
 * Builds a search field that pairs a code with a description: the edit text shows the code while
 * focused and the description once focus leaves. Text typed while focused is copied into the code;
 * on focus loss the code is handed to the IMyCampoPesquisa listener through onCodigoChanges, and
 * whatever description is stored by then is displayed. A red asterisk marks a required field that
 * is still empty, and isCampoObrigatorioNaoPreenchido reports it for validation. An optional
 * "remember" checkbox saves the code and its checked state in ConfiguracaoComponente under keys
 * built from the host Activity and this view's resource id.
 */
package br.com.fennofen.framework.componente;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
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
import br.com.fennofen.framework.interfaces.IMyCampoPesquisa;
import br.com.fennofen.framework.mensagem.Mensagem;
import br.com.fennofen.framework.ui.Messages;

import com.rengwuxian.materialedittext.MaterialEditText;

public class MyCampoPesquisa extends RelativeLayout implements ICampoValidavel, ICampoLimpavel {

    //Layout do componente

    private MaterialEditText mEdtDescricao;
    private Button btnPesquisar;
    private CheckBox cbLembrar;
    private ImageView ivAsterisco;


    //Listener para quem for utiliza-lo
    private IMyCampoPesquisa iMyCampoPesquisa = null;

    //Gerenciador de configuração
    private ConfiguracaoComponente configuracaoComponente;

    /**
     * Set only by setRequired and never reset here; it both drives the asterisk and gates
     * isCampoObrigatorioNaoPreenchido.
     */
    private boolean required = false;

    private String textLabelCodigo = "Código";
    /**
     * The code is kept apart from the edit text because the edit text holds the description
     * whenever it is unfocused; both strings start empty so length() in
     * definirSeAsteriscoFicaVisivel works before any value is set.
     */
    private String conteudoEdtCodigo = "";
    private String conteudoEdtDescricao = "";
    /**
     * Filled by iniciarConfiguracaoComponente and used as the prefix of both saved keys.
     */
    private String nomeComponente = "";

    //LISTENERS
    private View.OnClickListener clickCbLembrar = new View.OnClickListener() {
        // Saves on every click, checked or not, so unchecking stores false for the flag together
        // with the current code.
        @Override
        public void onClick(View v) {
            try {
                gravarConfiguracao();
            } catch (Exception e) {
                // Errors in saving are shown to the user, not thrown.
                Messages.ExibeExceptionAlert(getContext(), e);
            }
        }
    };

    /**
     * Programmatic setText calls also reach this watcher, but only edits made while focused
     * overwrite the code, so showing the description on focus loss leaves the code intact.
     */
    private TextWatcher textWatcherDescricao = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mEdtDescricao.isFocused()){
                setCodigo(s.toString());
            }

            // Runs after every change, typed or programmatic, so the asterisk follows whatever is
            // currently stored.
            definirSeAsteriscoFicaVisivel();
        }
    };

    private View.OnClickListener clickBotaoPesquisa = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (iMyCampoPesquisa != null) {
                iMyCampoPesquisa.onPesquisaClick(v);
            }
        }
    };

    private View.OnFocusChangeListener focusChangeDescricao = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus){
                // This setText passes through the watcher while focused, which writes the same
                // code back into conteudoEdtCodigo.
                mEdtDescricao.setText(conteudoEdtCodigo);
                mEdtDescricao.selectAll();
            }else{
                // The search runs before setText so a description stored by the listener during
                // onCodigoChanges is the one shown; with code "12" the listener sees "12" and the
                // field then shows the stored description.
                executarPesquisaDeDescricao();
                mEdtDescricao.setText(conteudoEdtDescricao);
                definirSeAsteriscoFicaVisivel();
            }
        }
    };

    //Construtor e inflador por codigo
    public MyCampoPesquisa(Context context) {
        super(context);
        initializeViews(context);
    }

    //Construtor e inflador por XML
    public MyCampoPesquisa(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    //Construtor e inflador por XML
    public MyCampoPesquisa(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews(context);
    }

    /**
     * Inflating into this layout makes the children findable through findViewById; the asterisk
     * stays hidden until setRequired and the remember checkbox stays GONE until
     * setLembrarVisivel(true).
     */
    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.my_campo_pesquisa_comp, this);

        mEdtDescricao = (MaterialEditText) findViewById(R.id.mEdtDescricao);
        btnPesquisar = (Button)findViewById(R.id.btnPesquisa);
        cbLembrar = (CheckBox) findViewById(R.id.cbLembrar);
        ivAsterisco = (ImageView)findViewById(R.id.ivAsterisco);
        ivAsterisco.setVisibility(View.INVISIBLE);

        btnPesquisar.setOnClickListener(clickBotaoPesquisa);

        mEdtDescricao.setHint(textLabelCodigo);
        mEdtDescricao.setFloatingLabelText(textLabelCodigo);
        mEdtDescricao.addTextChangedListener(textWatcherDescricao);
        mEdtDescricao.setOnFocusChangeListener(focusChangeDescricao);

        mEdtDescricao.setPrimaryColor(getResources().getColor(R.color.black));
        mEdtDescricao.setFloatingLabelTextColor(getResources().getColor(R.color.black));
        mEdtDescricao.setSelectAllOnFocus(true);

        cbLembrar.setOnClickListener(clickCbLembrar);
        cbLembrar.setVisibility(GONE);
    }

    //Seter para definir se o checkbox lembrar fica visível ou não
    public void setLembrarVisivel(boolean visivel)
    {
        // Showing the checkbox also restores saved state; failures such as a non-Activity context
        // are shown as an alert, leaving the checkbox visible.
        if (visivel) {
            try {
                cbLembrar.setVisibility(VISIBLE);
                lerConfiguracao();
            } catch (ETryedException e) {
                Messages.ExibeExceptionAlert(getContext(), e);
            }
        }else {
            cbLembrar.setVisibility(GONE);
        }
    }

    //Verifica se a opção de lembrar está ativa ou não
    public boolean isLembrar()
    {
        // Hiding the checkbox disables remembering even if it is still checked.
        return (cbLembrar.getVisibility() == VISIBLE && cbLembrar.isChecked());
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
    public void setTextLabelCodigo(String textLabel) {
        this.textLabelCodigo = textLabel;
        mEdtDescricao.setHint(textLabelCodigo);
        mEdtDescricao.setFloatingLabelText(this.textLabelCodigo);
    }

    @Override
    public String getTextLabel() {
        return this.textLabelCodigo;
    }

    //Do seter e do geter para o codigo
    public void setCodigo(String codigo){
        // Stores the code only: no search is run and the edit text is not updated.
        this.conteudoEdtCodigo = codigo;
    }

    /**
     * Sets the code, lets the listener resolve it, then displays the description.
     */
    public void setCodigoEPesquisaDescricao(String codigo){
        this.conteudoEdtCodigo = codigo;

        //Alimentando o iMyCampoPesquisa com o codigo setado
        executarPesquisaDeDescricao();

        if (mEdtDescricao.isFocused()) {
            // Clearing focus fires the focus-loss branch, which runs the search and shows the
            // description again; the setText below covers the already-unfocused case.
            mEdtDescricao.clearFocus();
        }

        //Exibe a descricao no campo
        mEdtDescricao.setText(conteudoEdtDescricao);

    }

    public String getCodigo(){
        return this.conteudoEdtCodigo;
    }

    //Do seter e do geter para a descricao
    public void setDescricao(String descricao){
        this.conteudoEdtDescricao = descricao;
    }

    /**
     * Trimmed, so a whitespace-only description counts as empty in validation while the code is
     * not trimmed.
     */
    public String getDescricao(){
        String descricao = this.conteudoEdtDescricao;
        return descricao.trim();
    }

    //Listener para quem for utilizar o componente
    public void aoAtualizarCodigo(IMyCampoPesquisa iMyCampoPesquisa)
    {
        this.iMyCampoPesquisa = iMyCampoPesquisa;
    }

    /**
     * Never shows the asterisk unless required; with code "" and description "" on a required
     * field it appears, and it hides as soon as either is non-empty.
     */
    private void definirSeAsteriscoFicaVisivel() {
        //Definir se o asterisco vai ficar visível ou invisível
        if ((conteudoEdtCodigo.length() > 0) || (conteudoEdtDescricao.length() > 0)) {
            ivAsterisco.setVisibility(View.INVISIBLE);
        } else {
            if (required) {
                ivAsterisco.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void limparSeNecessario() {
        try {
            // When not remembering, passing "" also notifies the listener with an empty code
            // before the description is cleared; when remembering, the current code is saved
            // instead.
            if (!isLembrar()){
                setCodigoEPesquisaDescricao("");
                setDescricao("");
                mEdtDescricao.setText("");
            }else{
                gravarConfiguracao();
            }
        } catch (Exception e) {
            Messages.ExibeExceptionAlert(getContext(), e);
        }
    }

    @Override
    public void limparFoco() {
        // Releases focus from the inner edit text, which triggers the focus-loss branch and its
        // search.
        clearChildFocus(mEdtDescricao);
        clearFocus();
    }

    /**
     * The edit text is asked last, so it ends up holding focus and switches to showing the code.
     */
    public void pedirFocoNoTexto(){
        requestFocus();
        btnPesquisar.requestFocus();
        mEdtDescricao.requestFocus();
    }

    /**
     * Only a visible, required field can fail; code "12" with description "" returns true, while
     * code "12" with description "Foo" returns false.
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
        if (getCodigo() == null) {
            return true;
        }
        if (getCodigo().equals("")) {
            return true;
        }
        if (getDescricao().equals("")){
            return true;
        }

        return false;
    }

    /**
     * Does nothing without a listener, so the description stays whatever was last stored.
     */
    protected void executarPesquisaDeDescricao(){
        if (iMyCampoPesquisa != null){
            this.iMyCampoPesquisa.onCodigoChanges(conteudoEdtCodigo);
        }
    }

    //Métodos para gravar configuração

    private void iniciarConfiguracaoComponente() throws ETryedException {
        //Pegando o nome da Activity, os componentes tem o mesmo escopo da activity host.
        String activityName = "";
        // Settings are scoped per Activity, so a context that is not an Activity leaves the name
        // empty and saving is refused.
        if (getContext() instanceof Activity){
            activityName = ((Activity)getContext()).getLocalClassName();
        }

        if (activityName.equals("")){
            throw new ETryedException(getResources().getString(R.string.configuracao_nao_gravada));
        }

        configuracaoComponente = new ConfiguracaoComponente(activityName, getContext());
        try {
            // A view without an id has no resource name and throws, so only views with an id can
            // save settings.
            nomeComponente = getResources().getResourceName(getId());
        } catch (Resources.NotFoundException e) {
            throw new ETryedException(getResources().getString(R.string.configuracao_nao_gravada));
        }
    }

    private void gravarConfiguracao() throws ETryedException {
        iniciarConfiguracaoComponente();

        // Keys take the form "pkg:id/name:Lembrar" and "pkg:id/name:Valor".
        configuracaoComponente.SavePreference(nomeComponente + ":Lembrar", isLembrar());
        configuracaoComponente.SavePreference(nomeComponente + ":Valor", getCodigo());
    }

    private void lerConfiguracao() throws ETryedException {
        iniciarConfiguracaoComponente();

        // The code is restored only when the saved flag is true, and restoring it runs the search.
        cbLembrar.setChecked(configuracaoComponente.getPreferenceAsBoolean(nomeComponente + ":Lembrar", false));
        if (cbLembrar.isChecked()) {
            setCodigoEPesquisaDescricao(configuracaoComponente.getPreference(nomeComponente + ":Valor"));
        }
    }

    /**
     * Enables or disables all four child views together.
     */
    public void setCampoHabilitado(boolean habilitar){
        mEdtDescricao.setEnabled(habilitar);
        ivAsterisco.setEnabled(habilitar);
        btnPesquisar.setEnabled(habilitar);
        cbLembrar.setEnabled(habilitar);
    }
}
