package br.com.fennofen.demander.negocio.configuracao;

/**
 * How price policies of the same ranking are chosen: 0 (the default) keeps one sequence per
 * ranking over all rankings; 1 keeps the first ranking's sequences, plus the exception rankings.
 * Any other value selects neither, so no policy applies.
 */
public enum ModoResolucaoPoliticaPreco {
    UMA_SEQUENCIA_MULTI_RANK,
    MULTI_SEQUENCIA_PRIMEIRO_RANK,
    NENHUM;

    public static ModoResolucaoPoliticaPreco converter(Integer modoResolucaoPoliticaPreco) {
        if (modoResolucaoPoliticaPreco == null) {
            return UMA_SEQUENCIA_MULTI_RANK;
        }
        switch (modoResolucaoPoliticaPreco) {
            case 0:
                return UMA_SEQUENCIA_MULTI_RANK;
            case 1:
                return MULTI_SEQUENCIA_PRIMEIRO_RANK;
            default:
                return NENHUM;
        }
    }

    public boolean isModoUmaSequenciaMultiRank() {
        return this == UMA_SEQUENCIA_MULTI_RANK;
    }

    public boolean isModoMultiSequenciaPrimeiroRank() {
        return this == MULTI_SEQUENCIA_PRIMEIRO_RANK;
    }
}
