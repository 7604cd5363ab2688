package br.com.fennofen.demander.infraestrutura;

import br.com.fennofen.demander.domain.cota_carregamento.ICotaCarregamentoRetorno;
import br.com.fennofen.demander.domain.cota_carregamento.repository.api.RepoApiCotaCarregamentoRetorno;

/**
 * The implementations the domain use cases work with, chosen once at application start.
 */
public class Dependencia {

    public static ICotaCarregamentoRetorno repoCotaCarregamento;

    public static void carregarDependencias() {
        repoCotaCarregamento = new RepoApiCotaCarregamentoRetorno();
    }
}
