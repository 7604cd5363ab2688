/*
 * Checks whether the chosen payment condition may be used on an order and throws
 * ETryedExceptionSemSentry with a readable message at the first restriction found. The caller
 * fills the fields through the chained setters and then calls executar, which does nothing without
 * a payment condition. The client lock check runs first. Then, if an additional setting allows it
 * and the condition belongs to the client, the remaining checks are skipped. Otherwise the order
 * type, price list and payment form checks run in that order, and each is skipped when its field
 * is null.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.dominio.realm.model.CondicaoFormaPagamentoRestricao;
import br.com.fennofen.demander.dominio.sqlite.DAO.CondicaoPagamento_RestricoesDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.CondicaoPagamento;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.FormaPagamento;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPreco;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.util.List;

/**
 * Classe responsável por realizar todas as validações necessárias relacionadas a restrições de condição de pagamento.
 * Para isso, devem ser validados cliente, forma de pagamento, tipo de pedido e lista de preço
 */
public class ValidacaoCondPagRestrita {

    /**
     * Any of these fields may stay null, and the check that reads it is then skipped.
     */
    private ConfigTipoPedido configTipoPedido;
    private CondicaoPagamento condicaoPagamento;
    private FormaPagamento formaPagamento;
    private ListaPreco listaPreco;
    private Cliente cliente;

    public ValidacaoCondPagRestrita setConfigTipoPedido(ConfigTipoPedido configTipoPedido) {
        this.configTipoPedido = configTipoPedido;
        return this;
    }

    public ValidacaoCondPagRestrita setCondicaoPagamento(CondicaoPagamento condicaoPagamento) {
        this.condicaoPagamento = condicaoPagamento;
        return this;
    }

    public ValidacaoCondPagRestrita setFormaPagamento(FormaPagamento formaPagamento) {
        this.formaPagamento = formaPagamento;
        return this;
    }

    public ValidacaoCondPagRestrita setListaPreco(ListaPreco listaPreco) {
        this.listaPreco = listaPreco;
        return this;
    }

    public ValidacaoCondPagRestrita setCliente(Cliente cliente) {
        this.cliente = cliente;
        return this;
    }

    /**
     * Verifica se a condição de pagamento selecionada está restrita de acordo com algumas configurações do sistema e se existirem retornará uma exceção.
     *
     * @throws Exception
     */
    public void executar() throws Exception {
        // With no condition there is nothing to compare, so no check runs; this is also why the
        // private checks can dereference condicaoPagamento without testing it.
        if (condicaoPagamento != null) {
            // This runs before the client shortcut below, so a client that locks its condition is
            // enforced even when the setting would let the client's own conditions through.
            verificarCondicaoBloqueadaNoCliente();
            // The shortcut needs both the setting and a match with the client; if either is false,
            // all three restriction checks run.
            if (ConfiguracoesAdicionais.getInstance().podeUsarCondiFormaDoClienteSeRestrita() && isCondicaoDoCliente()) {
                return;
            }
            verificarRestricaoPorTipoPedido();
            verificarRestricaoPorListaPreco();
            verificarRestricaoPorFormaPagamento();
        }
    }

    /**
     * Returns true when the selected code equals the client's main condition code or appears in
     * the client's list of additional conditions; with no client it returns false.
     */
    private boolean isCondicaoDoCliente() {
        if (cliente != null) {
            boolean codigoCondicaoPrincipalDoCliente = Util.isNotEmpty(cliente.getCodCondPagamento()) && cliente.getCodCondPagamento().equals(condicaoPagamento.getCodigo());
            if (codigoCondicaoPrincipalDoCliente) {
                return true;
            }
            // The emptiness test on the raw additional-conditions value comes before the list
            // lookup, so a client without additional conditions is never searched.
            boolean codigoCondicaoAdicionalDoCliente = Util.isNotEmpty(cliente.getCondicoesAdicionais()) && cliente.getListaCondicoesAdicionais().contains(condicaoPagamento.getCodigo());
            if (codigoCondicaoAdicionalDoCliente) {
                return true;
            }
        }
        return false;
    }

    /**
     * Verifica as restrições de condição de pagamento pelo tipo de pedido.
     */
    private void verificarRestricaoPorTipoPedido() throws ETryedExceptionSemSentry {
        if (configTipoPedido != null) {
            CondicaoPagamento_RestricoesDAO dao = CondicaoPagamento_RestricoesDAO.getInstance();

            // For the order type, the DAO returns a list of blocked codes: the check fails only
            // when the selected code is on that list, which is the opposite of the allow-list
            // logic used for the price list and payment form.
            List<String> codigosCondPagRestritoConfigTipoPed =
                    dao.listarCodigosCondPagRestritos(configTipoPedido.getCodTipoPedido());


            // An empty list means the order type restricts nothing.
            if (!codigosCondPagRestritoConfigTipoPed.isEmpty()) {
                if (codigosCondPagRestritoConfigTipoPed.contains(condicaoPagamento.getCodigo())) {
                    throw new ETryedExceptionSemSentry(montarMensagemRestricao("pelo Tipo de Pedido", configTipoPedido.getCodigoAndDescricao()));
                }
            }
        }
    }

    /**
     * Verifica as restrições de condição de pagamento pela lista de preço.
     *
     * @throws ETryedExceptionSemSentry
     */
    private void verificarRestricaoPorListaPreco() throws ETryedExceptionSemSentry {

        if (listaPreco != null) {
            List<String> listaCondicoesAdicionaisDaListaDePreco = listaPreco.getListaCondicoesAdicionais();
            // The price list's additional conditions act as an allow list. If the list is empty,
            // any condition passes; otherwise the code must be in it. Example: list ["001","002"]
            // with "003" selected throws, and with "002" selected it passes.
            if (!listaCondicoesAdicionaisDaListaDePreco.isEmpty() && !listaCondicoesAdicionaisDaListaDePreco.contains(condicaoPagamento.getCodigo())) {
                throw new ETryedExceptionSemSentry(montarMensagemRestricao("pela Lista de Preço", listaPreco.getCodigoAndDescricao()));
            }
        }
    }

    /**
     * Verifica as restrições de condição de pagamento pela forma de pagamento.
     *
     * @throws ETryedExceptionSemSentry
     */
    private void verificarRestricaoPorFormaPagamento() throws ETryedExceptionSemSentry {
        if (formaPagamento != null) {
            // When the restriction table has no rows at all, the lookup is skipped and every
            // condition passes for any payment form.
            boolean nuncaFoiImportadoRestricoes = !CondicaoFormaPagamentoRestricao.existeRegistroNaTabela();
            if (nuncaFoiImportadoRestricoes) {
                return;
            }
            List<String> codigosDeCondicaoDePagamentoLiberadaParaForma = CondicaoFormaPagamentoRestricao
                    .obterCodCondPagLiberadasByFormaPagamento(formaPagamento.getCodigo());
            // This is the same allow-list rule as the price list: an empty list for this form
            // allows everything, and otherwise the selected code must be listed.
            if (!codigosDeCondicaoDePagamentoLiberadaParaForma.isEmpty() &&
                    !codigosDeCondicaoDePagamentoLiberadaParaForma.contains(condicaoPagamento.getCodigo())) {
                throw new ETryedExceptionSemSentry(montarMensagemRestricao("pela Forma de Pagamento", formaPagamento.getCodigoAndDescricao()));
            }
        }
    }

    /**
     * Verifica se a condição de pagamento do cliente está bloqueada e caso esteja lança uma excessão.
     */
    private void verificarCondicaoBloqueadaNoCliente() throws ETryedExceptionSemSentry {

        // The check needs both a client and a selected condition before it can compare anything.
        boolean existeCondicoes = condicaoPagamento != null && cliente != null;
        if (!existeCondicoes) {
            return;
        }

        // A client with no condition of its own cannot block other conditions.
        if(cliente.getCondicaoPagamento() == null) {
            return;
        }

        // A condition is blocked only when the client's lock flag is set and the codes differ.
        // Example: client condition "010" with the lock on and "020" selected throws, while "010"
        // selected passes.
        boolean condSelecionadaEBloqueada = cliente.getBloqueiaCondPagamento()
                && !condicaoPagamento.getCodigo().equals(cliente.getCondicaoPagamento().getCodigo());
        if (condSelecionadaEBloqueada) {
            String mensagem = String.format("A condição %s não pode ser usada no pedido pois o cliente tem a condição %s configurada.", condicaoPagamento.getCodigoAndDescricao(), cliente.getCondicaoPagamento());
            throw new ETryedExceptionSemSentry(mensagem);
        }
    }

    /**
     * Builds the shared restriction message: descItem names the kind of item that restricts, and
     * descItemRestringido gives that item's code and description.
     */
    private String montarMensagemRestricao(String descItem, String descItemRestringido) {
        return String.format("Condição de Pagamento %s está restrita %s %s.", condicaoPagamento.getCodigoAndDescricao(), descItem, descItemRestringido);
    }

}
