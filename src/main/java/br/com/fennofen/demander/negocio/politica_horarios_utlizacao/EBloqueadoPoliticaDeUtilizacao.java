package br.com.fennofen.demander.negocio.politica_horarios_utlizacao;

import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

/**
 * Thrown when the usage policy blocks an operation now. The message starts with the company's block
 * message, followed by the reason (server block, blocked day, or the allowed intervals). The
 * operation is named by the caller's check; the message alone tells the seller what is blocked.
 */
public class EBloqueadoPoliticaDeUtilizacao extends ETryedExceptionSemSentry {

    public EBloqueadoPoliticaDeUtilizacao(String motivo, String mensagemBloqueio, BloqueioOperacao operacao) {
        super(mensagemBloqueio + "\n" + motivo);
    }
}
