package br.com.fennofen.demander.negocio.logs;

/**
 * Kinds of functionality log (LogFuncionalidadePadrao.idTipoLogFuncionalidade), sent to the server
 * by their id.
 */
public enum TipoLogFuncionalidade {
    IMPRESSAO_PEDIDO(1),
    IMPRESSAO_NFE(2),
    IMPRESSAO_BOLETO(3),
    IMPRESSAO_RELATORIOS(4),
    IMPRESSAO_RECIBO_COBRANCA(5);

    private final int id;

    TipoLogFuncionalidade(int id) {
        this.id = id;
    }

    public int obterId() {
        return id;
    }
}
