/*
 * Checks whether the payment form chosen for an order may be used, and throws
 * ETryedExceptionSemSentry with a readable message when it may not. Callers fill the inputs
 * through the chained setters and then call executar. executar first runs the client lock check,
 * may then stop early for the client's own form, and finally applies the order-type denylist and
 * the payment-condition allowlist. An input left null skips only the checks that depend on it,
 * while a null payment form skips everything.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.dominio.realm.model.CondicaoFormaPagamentoRestricao;
import br.com.fennofen.demander.dominio.realm.model.FormaPagamento_Restricoes;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.CondicaoPagamento;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.FormaPagamento;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.util.List;

public class ValidacaoFormaPagRestrita {

    private ConfigTipoPedido configTipoPedido;
    private CondicaoPagamento condicaoPagamento;
    private FormaPagamento formaPagamento;
    private Cliente cliente;

    /**
     * Each setter returns this, so the validation can be built and run in one chained expression.
     */
    public ValidacaoFormaPagRestrita setConfigTipoPedido(ConfigTipoPedido configTipoPedido) {
        this.configTipoPedido = configTipoPedido;
        return this;
    }

    public ValidacaoFormaPagRestrita setCondicaoPagamento(CondicaoPagamento condicaoPagamento) {
        this.condicaoPagamento = condicaoPagamento;
        return this;
    }

    public ValidacaoFormaPagRestrita setFormaPagamento(FormaPagamento formaPagamento) {
        this.formaPagamento = formaPagamento;
        return this;
    }

    public ValidacaoFormaPagRestrita setCliente(Cliente cliente) {
        this.cliente = cliente;
        return this;
    }

    public void executar() throws Exception {

        if (formaPagamento == null) return;

        // This runs before the exemption below, so a client whose form is locked is rejected even
        // when the restricted-form exemption is enabled.
        verificarFormaBloqueadaNoCliente();

        // The exemption needs both the configuration flag and a match between the client's stored
        // form code and the chosen one; it bypasses only the two restriction lists below.
        if (ConfiguracoesAdicionais.getInstance().podeUsarCondiFormaDoClienteSeRestrita() && isFormaDoCliente()) {
            //não valida como restrita se for uma forma utilizada pelo cliente.
            return;
        }

        verificarRestricaoPorTipoPedido();
        verificarRestricaoPorCondicaoPagamento();

    }

    /**
     * Compares the client's stored form code with the chosen form's code; a null client or an
     * empty stored code counts as no match.
     */
    private boolean isFormaDoCliente() {
        if (cliente == null) {
            return false;
        }
        if (Util.isNotEmpty(cliente.getCodFormaPagamento())) {
            return cliente.getCodFormaPagamento().equals(formaPagamento.getCodigo());
        }
        return false;
    }

    private void verificarRestricaoPorTipoPedido() throws ETryedExceptionSemSentry {
        if (configTipoPedido != null) {
            List<String> listaCodigosFormasBloqueadas =
                    FormaPagamento_Restricoes.listarCodigosFormaPagRestritos(configTipoPedido.getCodTipoPedido());
            // The order type's list names blocked forms, so a listed form is rejected and an empty
            // list blocks nothing. Example: with blocked ["05"], form "05" throws and "01" passes.
            if (!listaCodigosFormasBloqueadas.isEmpty()
                    && listaCodigosFormasBloqueadas.contains(formaPagamento.getCodigo())) {
                throw new ETryedExceptionSemSentry(montarMensagemRestricao("pelo Tipo de Pedido",
                        configTipoPedido.getCodigoAndDescricao()));
            }
        }
    }

    private void verificarRestricaoPorCondicaoPagamento() throws ETryedExceptionSemSentry {
        // This check runs only when the condition-to-form table holds at least one record.
        if (condicaoPagamento != null && CondicaoFormaPagamentoRestricao.existeRegistroNaTabela()) {

            List<String> listaCodigosFormasLiberadas =
                    CondicaoFormaPagamentoRestricao
                            .obterCodFormasLiberadasByCondicaoPagamento(condicaoPagamento.getCodigo());
            // Unlike the order-type list, this one names allowed forms. With allowed ["01", "03"],
            // form "02" throws while "03" passes; an empty list for the condition allows every
            // form.
            if (!listaCodigosFormasLiberadas.isEmpty()
                    && !listaCodigosFormasLiberadas.contains(formaPagamento.getCodigo())) {
                throw new ETryedExceptionSemSentry(montarMensagemRestricao(
                        "pela Condição de Pagamento",
                        condicaoPagamento.getCodigoAndDescricao()));
            }

        }

    }

    private void verificarFormaBloqueadaNoCliente() throws ETryedExceptionSemSentry {
        if (formaPagamento == null) {
            return;
        }
        if (cliente == null || cliente.getFormaPagamento() == null) {
            return;
        }
        // Rejects only when the client's lock flag is set and its configured form's code differs
        // from the chosen one; choosing the client's own form passes.
        if (cliente.getBloqueiaFormaPagamento() && !formaPagamento.getCodigo().equals(cliente.getFormaPagamento().getCodigo())) {
            throw new ETryedExceptionSemSentry(
                    String.format("A forma %s não pode ser usada no pedido pois o cliente tem a forma %s configurada.",
                            formaPagamento.getCodigoAndDescricao(),
                            cliente.getFormaPagamento())
            );
        }
    }

    /**
     * Builds the message shared by both restriction checks from the chosen form, the label of the
     * rule that caused it and that rule's code and description.
     */
    private String montarMensagemRestricao(String atributo, String codigoAndDesc) {
        return String.format("Forma de Pagamento %s está restrita %s %s.",
                formaPagamento.getCodigoAndDescricao(),
                atributo,
                codigoAndDesc);
    }

}
