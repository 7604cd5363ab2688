package br.com.fennofen.demander.infraestrutura.exception;

import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

/**
 * The order exceeds the seller's or the company's loading quota.
 */
public class EValidacaoCotaCarregamento extends ETryedExceptionSemSentry {
    public EValidacaoCotaCarregamento(String mensagem) {
        super(mensagem);
    }
}
