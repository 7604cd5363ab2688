package br.com.fennofen.demander.aplicacao.base;

import android.os.Bundle;

/**
 * What every screen base class offers; each implementation delegates to MetodosBaseActivity with
 * itself as context.
 */
public interface IMetodosBaseActivity {
    void ExibirRunableException(Exception e);

    void inflarCabecalho();

    Boolean IsPrimeiraExecucao(Bundle savedInstanceState);

    void ExibeExceptionAlert(Exception e);

    void ExibeMensagemToast(String mensagem);

    void ExibeMensagemAlert(String title, String mensagem);

    void ExibeMensagemAlert(String mensagem);
}
