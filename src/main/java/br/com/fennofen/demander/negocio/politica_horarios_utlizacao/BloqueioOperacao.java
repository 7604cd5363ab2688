package br.com.fennofen.demander.negocio.politica_horarios_utlizacao;

/**
 * Operations the usage policy (vendedor.politicaUtilizacao) can block. The policy JSON lists them
 * by name in operacoesBloqueadas.
 */
public enum BloqueioOperacao {
    EnviarPedidoParaWs;

    /**
     * The name as sent by the server, case ignored. An unknown name gives null, so it never matches
     * an operation being checked.
     */
    public static BloqueioOperacao obter(String nome) {
        for (BloqueioOperacao operacao : values()) {
            if (operacao.name().equalsIgnoreCase(nome.trim())) {
                return operacao;
            }
        }
        return null;
    }
}
