/*
 * Validates a payment condition chosen for the order being edited, then shows it through the
 * handler or clears it, and asks for an order recalculation when the discount may have changed.
 * The builder setters supply the activity, handler, condition and callback before executar runs.
 * executar runs a fixed sequence of checks against the shared PedidoEmEdicao singleton. A
 * rejection for the order type is thrown as ETryedExceptionSemSentry and shown as a toast. A
 * payment-form mismatch only raises a flag that later clears the form.
 */
package br.com.fennofen.demander.negocio.pedido.cadastro;

import android.app.Activity;
import android.view.Gravity;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.CondicaoFormaPagamentoRestricao;
import br.com.fennofen.demander.dominio.sqlite.DAO.CondicaoPagamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ListaPrecoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.CondicaoPagamento;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.FormaPagamento;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPreco;
import br.com.fennofen.demander.infraestrutura.interfaces.IHandlerCondicaoFormaPagamento;
import br.com.fennofen.demander.infraestrutura.util.MyToast;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.global.ConfigGlobais;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.util.List;

public class ExibicaoBtnCondicaoPagamento {
    private Activity activity;
    private IHandlerCondicaoFormaPagamento iCondicaoFormaPagamento;
    private CondicaoPagamento condicaoPagamento;
    /**
     * The order's condition discount percentage, captured before any change; isPrecisaRecalcular
     * compares the new condition's percentage against it.
     */
    private double percAnterior;
    /**
     * Set only by the payment-form check; when true the condition is still filled, but the order's
     * payment form is cleared afterwards.
     */
    private boolean precisaLimparFormaPagamento = false;
    /**
     * Callback that recalculates the order; when null, no recalculation happens.
     */
    private Runnable aoAlterarDados;

    public ExibicaoBtnCondicaoPagamento setiCondicaoFormaPagamento(IHandlerCondicaoFormaPagamento iCondicaoFormaPagamento) {
        this.iCondicaoFormaPagamento = iCondicaoFormaPagamento;
        return this;
    }

    public ExibicaoBtnCondicaoPagamento setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }



    public ExibicaoBtnCondicaoPagamento setCondicaoPagamento(CondicaoPagamento condicaoPagamento) {
        this.condicaoPagamento = condicaoPagamento;
        return this;
    }

    public ExibicaoBtnCondicaoPagamento setAoAlterarDados(Runnable aoAlterarDados) {
        this.aoAlterarDados = aoAlterarDados;
        return this;
    }

    public void executar() throws Exception{
        try{
            // On a locked order the given condition is only redisplayed, or the field cleared, and
            // nothing is validated or recalculated.
            if(isEdicaoBloqueada()) return;

            // Must run before any clearing or filling so the previous percentage reflects the
            // order as it was.
            setarJurosAnterior();

            if(isCondicaoNaoPermitida()) return;

            // Throws when the order type does not offer the condition, which skips filling and
            // recalculation and ends in the toast below.
            verificarSeCondicaoEstaPermitidaParaTipoPedido();

            // Does not throw on a mismatch; it only shows a toast and sets the flag that is read
            // after filling.
            verificarSeCondicaoEstaPermitidaParaFormaPag();

            iCondicaoFormaPagamento.preencherCondicaoPagamento(condicaoPagamento);

            if(precisaLimparFormaPagamento){
                iCondicaoFormaPagamento.limparFormaPagamento();
            }

            recalcularPedidoSePrecisar();
        }catch(ETryedExceptionSemSentry e){
            MyToast.longoComFundoPreto(e.getMessage(), Gravity.BOTTOM);
        }
    }

    /**
     *salva o juros anterior que serve pra comparar na 'recalcularPedidoSePrecisar()'
     */
    private void setarJurosAnterior(){
        percAnterior = PedidoEmEdicao.getInstance().getPercDescontoCondicaoPagamento();
    }
    private boolean isEdicaoBloqueada(){
        if(PedidoEmEdicao.getInstance().isEdicaoBloqueada()){
            if(condicaoPagamento != null){
                iCondicaoFormaPagamento.preencherCondicaoPagamento(condicaoPagamento);
            }else{
                iCondicaoFormaPagamento.limparCondicaoPagamento();
            }
            return true;
        }
        return false;
    }
    private boolean isCondicaoNaoPermitida(){
        if(condicaoPagamento == null || !condicaoPagamento.getAtivo()){
            iCondicaoFormaPagamento.limparCondicaoPagamento();
            // Clearing may drop a discount, for example from 2.0 to 0 for a null condition, so
            // recalculation is checked here because executar returns right after.
            recalcularPedidoSePrecisar();
            return true;
        }
        return false;
    }
    private void verificarSeCondicaoEstaPermitidaParaTipoPedido() throws Exception{
        //verifica se a condição pagamento está permitida para o tipo do pedido em questão
        final ConfigTipoPedido configTipoPedido = PedidoEmEdicao.getInstance().getConfigTipoPedido();
        if(configTipoPedido == null) return;

        // The candidate list comes from the order's client, order type and price list, with no
        // text filter; the chosen condition passes if any listed code equals its code.
        ListaPreco listaPreco = ListaPrecoDAO.getInstance().FindOneByCodigo(PedidoEmEdicao.getInstance().getCodListaPreco());
        List<CondicaoPagamento> listaCondicoes = CondicaoPagamentoDAO.getInstance().listar(null, PedidoEmEdicao.getInstance().getCliente(),
                configTipoPedido, listaPreco).getLista();
        for (CondicaoPagamento condPagListada : listaCondicoes) {
            if(condPagListada.getCodigo().equals(condicaoPagamento.getCodigo())){
                return;
            }
        }
        // Cleared before throwing so the screen does not keep a condition the order type rejects.
        iCondicaoFormaPagamento.limparCondicaoPagamento();
        throw new ETryedExceptionSemSentry(String.format(activity.getString(R.string.cond_pag_nao_permitida_para_o_tipo_pedido_x),
                configTipoPedido.getDescTipoPedido()));
    }
    private void verificarSeCondicaoEstaPermitidaParaFormaPag() throws Exception{
        //verifica se a condição pagamento está permitida para a forma pag em questão
        if(!CondicaoFormaPagamentoRestricao.existeRegistroNaTabela()) return;

        // With no restriction records every condition is accepted, and without a payment form on
        // the order there is nothing to compare.
        FormaPagamento formaPagamento = PedidoEmEdicao.getInstance().getFormaPagamento();
        if(formaPagamento == null) return;

        //se o cliente deste pedido estiver bloqueado para a forma de pagamento, é liberado
        Cliente cliente = PedidoEmEdicao.getInstance().getCliente();
        // Also skipped when the client has its own payment form code and the order already uses
        // that same form.
        if(cliente != null && Util.isNotEmpty(cliente.getCodFormaPagamento()) && (cliente.getBloqueiaFormaPagamento()
                || formaPagamento.getCodigo().equals(cliente.getCodFormaPagamento()))
        ){
            return;
        }

        String codFormaPag = formaPagamento.getCodigo();
        String codCondPag = condicaoPagamento.getCodigo();

        // Codes of the payment forms released for this condition; a match with the order's form
        // code accepts the pair.
        List<String> codFormasPagLiberadas =
                CondicaoFormaPagamentoRestricao.obterCodFormasLiberadasByCondicaoPagamento(codCondPag);

        for (String codFormaPagLiberada : codFormasPagLiberadas) {
            if(codFormaPagLiberada.equals(codFormaPag)){
                return;
            }
        }

        // No match: keep the condition, but mark the payment form for clearing and warn, naming
        // both by code and description.
        precisaLimparFormaPagamento = true;

        MyToast.longoComFundoPreto(String.format(RString.obter(R.string.cond_nao_permitida_by_forma_pag), condicaoPagamento.getCodigoAndDescricao(),
                formaPagamento.getCodigoAndDescricao()), Gravity.BOTTOM);
    }
    private void recalcularPedidoSePrecisar(){
        // Runs the callback only when a recalculation is judged needed and a callback was set.
        if(isPrecisaRecalcular() && aoAlterarDados != null){
            aoAlterarDados.run();
        }
    }
    private boolean isPrecisaRecalcular(){
        // Any exception here makes this return false. A null condition counts as a zero percentage.
        try{
            //se a política de Preço estiver habilitada, precisa recalcular
            if(ConfigGlobais.getInstance().comportamentoModuloPoliticaDePreco().estaHabilitado()){
                // An enabled price-policy module forces a recalculation on every call, whatever
                // the percentage.
                return true;
            }

            //qualquer alteração do percentual de desconto que cause impacto nos itens, precisa-se recalcular.
            double percNovo = condicaoPagamento == null ? 0 : condicaoPagamento.getPercJurosDesconto();
            // Example: previous 2.0 and new condition 5.0 on an order with items gives true; the
            // same change with no items, or 2.0 to 2.0, gives false.
            if(percAnterior != percNovo && PedidoEmEdicao.getInstance().temItensAdicionado()){
                return true;
            }
        }catch (Exception e){
            //nao faz nada
        }

        return false;
    }
}
