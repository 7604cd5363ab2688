/*
 * Turns an exception caught during a request into the one the caller receives; every branch of
 * executar throws. Sync errors pass through as they are, common network failures become exceptions
 * with user-facing messages, and anything else is reported and then rethrown.
 */
package br.com.fennofen.demander.infraestrutura.requisicoes;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.exceptions.ESincException;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

public class MyValidacaoRequisicao {
    private Exception exception;

    public MyValidacaoRequisicao setException(Exception exception) {
        this.exception = exception;
        return this;
    }

    public void executar() throws Exception {
        // ESincException and its subclasses are rethrown unchanged and are not reported.
        if (exception instanceof ESincException) {
            throw exception;
        }
        // SSLHandshakeException is a subclass of SSLException, so it must be tested before the
        // broader SSLException check to get the signal-quality message.
        if (exception instanceof ConnectException
                || exception instanceof SSLHandshakeException) {
            throw new Exception(RString.obter(R.string.verifique_a_qualidade_do_seu_sinal_de_internet_e_tente_novamente));
        }
        if (exception instanceof SSLException) {
            throw new Exception(RString.obter(R.string.Ocorreu_um_erro_inesperado_em_funcao_de_alguma_instabilidade_na_sua_conexão_com_a_Internet_tente_novamente_em_seguida));
        }
        if (exception instanceof SocketTimeoutException) {
            throw new Exception(RString.obter(R.string.tempo_conexao_exedido_verifique_qualidade_sinal_internet));
        }
        if (exception instanceof UnknownHostException) {
            String mensagem = String.format("%s\n%s", RString.obter(R.string.falha_conexao_webservice), RString.obter(R.string.verifique_conexao_internet));
            throw new ETryedExceptionSemSentry(mensagem);
        }

        // Only exceptions matching none of the types above are reported before they are rethrown.
        MyException.capturarException(exception);
        throw exception;
    }
}
