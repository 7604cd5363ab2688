/*
 * Attaches to each product in a list the observation policy registered for a client. It exits
 * early when the client has none, and otherwise matches the fetched policies to products by code.
 * Both setters must be called before executar.
 */
package br.com.fennofen.demander.negocio.produto;

import br.com.fennofen.demander.dominio.realm.model.PoliticaObservacaoProduto;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;

import java.util.List;
import java.util.stream.Collectors;

public class UcCarregarPoliticaObservacaoProduto {

    private String codCliente;
    private List<Produto> listaProdutos;

    public UcCarregarPoliticaObservacaoProduto setCodCliente(String codCliente) {
        this.codCliente = codCliente;
        return this;
    }

    public UcCarregarPoliticaObservacaoProduto setListaProdutos(List<Produto> listaProdutos) {
        this.listaProdutos = listaProdutos;
        return this;
    }

    public void executar() {
        // When the client has no policy, the products keep whatever policy they already had.
        if(!PoliticaObservacaoProduto.temPoliticaObservacaoParaOCliente(codCliente)) {
            return;
        }

        var listaCodProdutos = listaProdutos.stream().map(Produto::getCodigo).collect(Collectors.toList());

        // Only the listed product codes are asked for.
        var politicas = PoliticaObservacaoProduto.obterPoliticasPorCliente(codCliente, listaCodProdutos);

        // Cria um Map com produtos indexados pelo código (para facilitar a busca)
        var mapaProdutos = listaProdutos.stream()
            .collect(Collectors.toMap(
                Produto::getCodigo,
                produto -> produto
            ));

        // Policies whose product is not in the list are ignored. Products without a policy keep
        // their previous value; they are not cleared.
        for(PoliticaObservacaoProduto politica: politicas) {
            var produtoDaPolitica = mapaProdutos.get(politica.getCodProduto());

            if(produtoDaPolitica != null) {
                produtoDaPolitica.setPoliticaObservacaoProduto(politica);
            }
        }
    }

}
