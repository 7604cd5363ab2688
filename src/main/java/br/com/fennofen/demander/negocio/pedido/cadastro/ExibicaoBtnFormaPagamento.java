/*
 * Validates a payment form chosen for the order being edited against the forms allowed for its
 * client, order type and payment condition. It then shows or clears the form through the handler
 * and asks for an order recalculation when the form discount may have changed. The setters
 * configure the instance, and executar runs the sequence, reading shared state from the
 * PedidoEmEdicao singleton. A form rejected while an order type is configured ends as an
 * ETryedExceptionSemSentry shown in a toast; without an order type it is dropped silently.
 */
package br.com.fennofen.demander.negocio.pedido.cadastro;

import android.app.Activity;
import android.view.Gravity;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.DAO.FormaPagamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.FiltroFormaPagamento;
import br.com.fennofen.demander.dominio.sqlite.model.FormaPagamento;
import br.com.fennofen.demander.infraestrutura.interfaces.IHandlerCondicaoFormaPagamento;
import br.com.fennofen.demander.infraestrutura.util.MyToast;
import br.com.fennofen.demander.negocio.global.ConfigGlobais;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.util.List;

public class ExibicaoBtnFormaPagamento {
    private Activity activity;
    private IHandlerCondicaoFormaPagamento iCondicaoFormaPagamento;
    private FormaPagamento formaPagamento;
    /**
     * The order's payment-form discount percentage, taken before any change, is the baseline for
     * isPrecisaRecalcular.
     */
    private double percAnterior;
    private Runnable aoAlterarDados;

    public ExibicaoBtnFormaPagamento setiCondicaoFormaPagamento(IHandlerCondicaoFormaPagamento iCondicaoFormaPagamento) {
        this.iCondicaoFormaPagamento = iCondicaoFormaPagamento;
        return this;
    }

    public ExibicaoBtnFormaPagamento setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public ExibicaoBtnFormaPagamento setFormaPagamento(FormaPagamento formaPagamento) {
        this.formaPagamento = formaPagamento;
        return this;
    }

    public ExibicaoBtnFormaPagamento setAoAlterarDados(Runnable aoAlterarDados) {
        this.aoAlterarDados = aoAlterarDados;
        return this;
    }

    public void executar() throws Exception{
        try{
            // A locked order only redisplays the given form or clears the field; no validation or
            // recalculation follows.
            if(isEdicaoBloqueada()) return;

            // Captured before clearing or filling so the comparison sees the order's old value.
            setarJurosAnterior();

            if(isFormaNaoPermitida()) return;

            // May throw, which ends in the toast with no recalculation, or may set formaPagamento
            // to null when no order type is configured.
            verificarSeFormaEstaRestrita();
            // Reached only after the restriction check dropped the form; that check already
            // cleared the field, so only the recalculation remains.
            if(formaPagamento == null){
                recalcularPedidoSePrecisar();
                return;
            }

            iCondicaoFormaPagamento.preencherFormaPagamento(formaPagamento);

            recalcularPedidoSePrecisar();
        }catch(ETryedExceptionSemSentry e){
            MyToast.longoComFundoPreto(e.getMessage(), Gravity.BOTTOM);
        }
    }

    private void setarJurosAnterior(){
        percAnterior = PedidoEmEdicao.getInstance().getPercDescontoFormaPagamento();
    }
    private boolean isEdicaoBloqueada(){
        if(PedidoEmEdicao.getInstance().isEdicaoBloqueada()){
            if(formaPagamento != null){
                iCondicaoFormaPagamento.preencherFormaPagamento(formaPagamento);
            }else{
                iCondicaoFormaPagamento.limparFormaPagamento();
            }
            return true;
        }
        return false;
    }
    private boolean isFormaNaoPermitida(){
        if(formaPagamento == null || !formaPagamento.getAtivo()){
            iCondicaoFormaPagamento.limparFormaPagamento();
            // Needed here because executar returns right after this method reports true.
            recalcularPedidoSePrecisar();
            return true;
        }
        return false;
    }
    private void verificarSeFormaEstaRestrita() throws Exception{
        // An empty description and false for registroCobranca keep the list from being narrowed
        // further, so the client, order type and current condition define what is allowed.
        FiltroFormaPagamento filtro = new FiltroFormaPagamento()
                .setDescricao("")
                .setCliente(PedidoEmEdicao.getInstance().getCliente())
                .setTipoPedido(PedidoEmEdicao.getInstance().getConfigTipoPedido())
                .setCondicaoPagamento(PedidoEmEdicao.getInstance().getCondicaoPagamento())
                .setSomentePermitidosRegistroCobranca(false);

        List<FormaPagamento> formasPagPermitidas = FormaPagamentoDAO.getInstance().listarFormasPagamento(filtro).getLista();

        // The form is accepted when any allowed form has the same code as the chosen one.
        for (FormaPagamento formaPermitida : formasPagPermitidas) {
            if(formaPermitida.getCodigo().equals(formaPagamento.getCodigo())){
                return;
            }
        }

        iCondicaoFormaPagamento.limparFormaPagamento();

        ConfigTipoPedido ct = PedidoEmEdicao.getInstance().getConfigTipoPedido();
        // With an order type, the rejection names it in the message; without one, the form is just
        // discarded.
        if(ct != null){
            throw new ETryedExceptionSemSentry(String.format(activity.getString(R.string.forma_pagamento_nao_permitida_para_o_tipo_pedido_x),
                    ct.getDescTipoPedido()));
        }
        formaPagamento = null;
    }
    private void recalcularPedidoSePrecisar(){
        if(isPrecisaRecalcular() && aoAlterarDados != null){
            aoAlterarDados.run();
        }
    }
    private boolean isPrecisaRecalcular(){
        // Exceptions are swallowed and yield false; a null form counts as no discount.
        try{
            //se a política de Preço estiver habilitada, precisa recalcular
            if(ConfigGlobais.getInstance().comportamentoModuloPoliticaDePreco().estaHabilitado()){
                return true;
            }
            //qualquer alteração do percentual de desconto que cause impacto nos itens, precisa-se recalcular.
            if((formaPagamento == null ? percAnterior != 0 : percAnterior != formaPagamento.getPercJurosDesconto()) && PedidoEmEdicao.getInstance().temItensAdicionado()){
                return true;
            }
        }catch (Exception e){
            //nao faz nada
        }

        return false;
    }
}
