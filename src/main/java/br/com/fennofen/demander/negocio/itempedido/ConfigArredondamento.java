package br.com.fennofen.demander.negocio.itempedido;

import br.com.fennofen.demander.infraestrutura.util.Calculo;

import java.math.BigDecimal;

/**
 * The rounding of unit prices while they are calculated: half up at 10 decimal places, enough to
 * drop the noise of double arithmetic (0.1 + 0.2 gives 0.3) and keep the full value. The rounding
 * to the client's product decimals is done where a price is stored.
 */
public class ConfigArredondamento {

    private static final int CASAS_DECIMAIS = 10;

    /**
     * NaN becomes 0, as in Calculo.arredondar.
     */
    public static double getDoubleValue(double valor) {
        return Calculo.arredondar(valor, CASAS_DECIMAIS);
    }

    public static BigDecimal executar(double valor) {
        return BigDecimal.valueOf(getDoubleValue(valor));
    }
}
