package br.com.fennofen.demander.negocio.logs.impressao_portatil;

import br.com.fennofen.demander.negocio.logs.TipoLogFuncionalidade;

/**
 * The functionality logs written by the portable print module, exported together on sync.
 */
public class LogImpressaoPortatilController {

    /** The ids of every portable-print log type. */
    public static Integer[] obterListaIdTopoLog() {
        return new Integer[]{
                TipoLogFuncionalidade.IMPRESSAO_PEDIDO.obterId(),
                TipoLogFuncionalidade.IMPRESSAO_NFE.obterId(),
                TipoLogFuncionalidade.IMPRESSAO_BOLETO.obterId(),
                TipoLogFuncionalidade.IMPRESSAO_RELATORIOS.obterId(),
                TipoLogFuncionalidade.IMPRESSAO_RECIBO_COBRANCA.obterId()
        };
    }
}
