package br.com.fennofen.demander.aplicacao.activities;

import android.content.Intent;
import android.os.Bundle;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.tasks.AutenticarVendedorTask;
import br.com.fennofen.demander.flutter.negocio.app_demander.actAppDemanderLogin;
import br.com.fennofen.demander.infraestrutura.interfaces.IOnPostExecute;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.autenticacao.enums.ComportamentoAplicativoAndroid;
import br.com.fennofen.demander.negocio.autenticacao.uc.UcIrParaTelaMainOuFlutter;
import br.com.fennofen.framework.login.ActLoginBase;
import br.com.fennofen.framework.mensagem.Mensagem;

/**
 * Tela de entrada do aplicativo: autentica o vendedor no servidor com o e-mail e a senha digitados
 * e segue para a tela principal (ou para o Flutter, quando a migração está liberada). Quando o
 * aplicativo já roda como o Flutter (estrutura Flutter, ou o convite aceito), abre o login do Flutter.
 */
public class actLogin extends ActLoginBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ComportamentoAplicativoAndroid.obterConfiguracaoAtual().deveUsarFlutter()) {
            startActivity(new Intent(this, actAppDemanderLogin.class));
            finish();
        }
    }

    @Override
    protected int obterLogotipo() {
        return R.drawable.logo;
    }

    @Override
    protected String versaoSistema() {
        return getString(R.string.inicio_versao_x, Util.getVersionName());
    }

    @Override
    protected void efetuarLogin(String login, String senha) {
        new AutenticarVendedorTask()
                .setContext(this)
                .setEmail(login)
                .setSenhaDescriptografada(senha)
                .setiOnPostExecute(new IOnPostExecute() {
                    @Override
                    public void onSucess() {
                        new UcIrParaTelaMainOuFlutter().setActivity(actLogin.this).executar();
                    }

                    @Override
                    public void onError(Exception e) {
                        Mensagem.exibirException(actLogin.this, e);
                    }
                })
                .execute();
    }
}
