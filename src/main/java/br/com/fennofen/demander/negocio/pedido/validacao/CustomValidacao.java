package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.infraestrutura.util.Calculo;

/**
 * Base of the order and item validations that compare money amounts.
 */
public abstract class CustomValidacao {

    public abstract void executar() throws Exception;

    /**
     * Money is compared in cents, so 9.999 and 10.00 count as equal.
     */
    protected double arredondar(double valor) {
        return Calculo.arredondar(valor, 2);
    }
}
