/*
 * Serves as the base for a login screen. Subclasses supply the logo, the version text and the
 * login action. onCreate loads the layout, maps the views, fills in the remembered login and
 * password, and starts the logo animation. When that animation ends, it reveals and fades in the
 * fields and buttons. Both buttons route through onClick. A login click validates the visible
 * fields and calls efetuarLogin, and only if that returns normally does it save the
 * remember-password choice, the login and the password.
 */
package br.com.fennofen.framework.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.fennofen.framework.R;
import br.com.fennofen.framework.configuracao.UsuarioLogado;
import br.com.fennofen.framework.exceptions.ERequiredException;
import br.com.fennofen.framework.mensagem.Mensagem;
import br.com.fennofen.framework.ui.MyButton;
import br.com.fennofen.framework.ui.MyEditText;
import br.com.fennofen.framework.util.Util;
import br.com.fennofen.framework.util.ViewUtils;

public abstract class ActLoginBase extends AppCompatActivity implements View.OnClickListener {
    protected LinearLayout linearCamposAcima;
    // Componentes da tela
    protected MyEditText edtLogin;
    protected MyEditText edtSenha;
    protected ImageView imgLogoLogin;
    protected TextView tvDescricaoSistema;
    protected MyButton btnLogin;
    protected MyButton btnFechar;
    protected LinearLayout linearBotoes;
    protected LinearLayout linearCamposLogin;
    protected Animation animFade;
    protected Animation animBotoes;
    protected Animation animLogo;
    protected CheckBox cbLembrarSenha;
    /**
     * Created with this activity at construction time. Both lembrarDadosDoUsuario and the login
     * click read and write the remembered values through it.
     */
    protected UsuarioLogado usuarioLogado = new UsuarioLogado(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Carregando a tela
            setContentView(R.layout.activity_login);

            // Mapeamento dos componentes da tela
            mapearCampos();

            // mapearCampos must run first, because imgLogoLogin is only assigned there.
            this.imgLogoLogin.setImageResource(obterLogotipo());

            usuarioLogado.setIsMestre(false);

            ajustaVersao();

            this.lembrarDadosDoUsuario();

            IniciarAnimacaoLogo();
        } catch (Exception e) {
            Mensagem.exibirException(this, e);
        }
    }

    protected abstract int obterLogotipo();

    /**
     * The password is filled in only when remember-password was saved, so in that branch the
     * checkbox always ends up checked.
     */
    private void lembrarDadosDoUsuario() {
        //Preenche o último login
        edtLogin.setText(usuarioLogado.getUltimoLogin());

        //Se tiver lembrar senha marcado
        if (usuarioLogado.isLembrarSenha()) {
            //preenche a última senha
            edtSenha.setText(usuarioLogado.getUltimaSenha());
            cbLembrarSenha.setChecked(usuarioLogado.isLembrarSenha()); //Marca a caixa lembrar senha.
        }
    }

    /**
     * Needs setContentView to have run first. It also registers this activity as the click
     * listener for both buttons, which sends them to onClick.
     */
    private void mapearCampos() {
        // Campo Login
        edtLogin = (MyEditText) findViewById(R.id.edtLogin);
        // Campo Senha
        edtSenha = (MyEditText) findViewById(R.id.edtSenha);
        // Logo do sistema
        imgLogoLogin = (ImageView) findViewById(R.id.imgLogoLogin);
        // Versão do sistema
        tvDescricaoSistema = (TextView) findViewById(R.id.tvDescricaoSistema);
        // Botão Login
        btnLogin = (MyButton) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        // Botão Fechar
        btnFechar = (MyButton) findViewById(R.id.btnFechar);
        btnFechar.setOnClickListener(this);
        // Linear usado para exibição dos botões
        linearBotoes = (LinearLayout) findViewById(R.id.linearBotoes);
        // Linear usado para exibição dos campos de login e senha
        linearCamposLogin = (LinearLayout) findViewById(R.id.linearCamposLogin);
        // Animações
        animFade = AnimationUtils.loadAnimation(this, R.anim.fade);
        // Loads the same resource as animFade into a separate Animation object. linearBotoes and
        // tvDescricaoSistema share this one, while linearCamposLogin uses animFade.
        animBotoes = AnimationUtils.loadAnimation(this, R.anim.fade);
        animLogo = AnimationUtils.loadAnimation(this, R.anim.anim_logo_tela_login);
        cbLembrarSenha = (CheckBox) findViewById(R.id.cbLembrarSenha);

        this.linearCamposAcima = findViewById(R.id.linearCamposAcima);
    }

    /**
     * Validates only fields that are visible, so a subclass that hides the password field skips
     * its check.
     */
    protected void validarCampos() throws ERequiredException {
        if (edtLogin.getVisibility() == View.VISIBLE)
            Util.ValidarPreenchimentoCampo(this.edtLogin, this.getString(R.string.Login));

        if (edtSenha.getVisibility() == View.VISIBLE)
            Util.ValidarPreenchimentoCampo(this.edtSenha, this.getString(R.string.Senha));
    }

    /**
     * The fields stay as the layout left them until the logo animation ends, and only then does
     * IniciarAnimacaoCamposLogin reveal them.
     */
    private void IniciarAnimacaoLogo() {
        animLogo.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Exibe toda a interface de login
                IniciarAnimacaoCamposLogin();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        imgLogoLogin.startAnimation(animLogo);
    }

    private void IniciarAnimacaoCamposLogin() {
        ViewUtils.exibirView(linearCamposLogin);
        ViewUtils.exibirView(tvDescricaoSistema);

        linearCamposLogin.startAnimation(animFade);

        linearBotoes.setVisibility(View.VISIBLE);
        linearBotoes.startAnimation(animBotoes);

        tvDescricaoSistema.startAnimation(animBotoes);
    }

    private void eventoCliqueBtnLogin() {
        try {
            // Validando campos da tela
            validarCampos();

            // Efetuando o login
            efetuarLogin(edtLogin.getText().toString(),
                    edtSenha.getText().toString());

            // Reached only when validarCampos and efetuarLogin did not throw, so a failed attempt
            // leaves the saved values unchanged.
            this.usuarioLogado.setLembrarSenha(cbLembrarSenha.isChecked());
            this.usuarioLogado.setUltimoLogin(edtLogin.getText().toString());
            // When the box is unchecked, an empty password is saved, so the next
            // lembrarDadosDoUsuario does not refill it.
            this.usuarioLogado.setUltimaSenha(cbLembrarSenha.isChecked() ? edtSenha.getText().toString() : "");

        } catch (Exception e) {
            Mensagem.exibirException(this, e);
        }
    }

    protected abstract void efetuarLogin(String login, String senha);

    private void eventoCliqueBtnFechar() {
        fechar();
    }

    protected abstract String versaoSistema();

    protected void ajustaVersao() {
        String versao = versaoSistema();

        tvDescricaoSistema.setText(versao);
    }

    protected void fechar() {
        solicitarConfirmacaoAoSair();
    }

    /**
     * Only the positive button finishes the activity. The negative button has no listener, so it
     * just closes the dialog.
     */
    private void solicitarConfirmacaoAoSair() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.SairDoPrograma);
        alert.setMessage(R.string.ConfirmaSairDoPrograma);
        alert.setPositiveButton(R.string.Sim, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alert.setNegativeButton(R.string.Nao, null);
        alert.show();
    }

    @Override
    public void onClick(View v) {
        // Other views that use this listener are ignored, because dispatch is by view id.
        if (v.getId() == R.id.btnLogin) {
            // Login
            eventoCliqueBtnLogin();
        } else if (v.getId() == R.id.btnFechar) {
            // Fechar a aplicação
            eventoCliqueBtnFechar();
        }
    }
}
