/*
 * Order header fields, each paired with the key string it stands for. Both getValor and toString
 * return that key, so string concatenation yields the key too.
 */
package br.com.fennofen.demander.negocio.pedido;

public enum CampoPedido {
    VENDEDOR("vendedor"),
    CLIENTE("cliente"),
    LISTA_PRECO("listaPreco"),
    TIPO_PEDIDO("tipoPedido"),
    FORMA_PAGAMENTO("formaPagamento"),
    CONDICAO_PAGAMENTO("condicaoPagamento"),
    TIPO_FRETE("tipoFrete"),
    TIPO_DESCONTO("tipoDesconto"),
    SEGMENTO("segmento"),
    FILIAL("filial"),
    TRANSPORTADORA("transportadora"),
    REDESPACHO("redespacho"),
    DIVISAO_VENDAS("divisaoVendas");

    private final String valor;

    CampoPedido(String valor) {
        this.valor = valor;
    }

    public String getValor() {
        return valor;
    }

    @Override
    public String toString() {
        return valor;
    }
}
