/*
 * Warns before an order is issued for a client with overdue titles. executar returns quietly when
 * there is no client or nothing is overdue, and also when the collection-registration module is on
 * and the recorded payments cover the open titles. Otherwise it shows a dialog that cannot be
 * cancelled. Its buttons depend on whether the client may order while in default: proceeding runs
 * executarAoProsseguir, leaving runs executarAoSair, and a third button opens the title listing.
 * executar returns before the user answers, so the outcome only arrives through the callbacks. The
 * activity must be set first, because the dialog and its strings use it.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.RecebimentoFinanceiro;
import br.com.fennofen.demander.dominio.realm.model.TituloFinanceiro;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.titulos.UcAbrirListagemTitulos;
import br.com.fennofen.framework.util.Formatacao;

public class ValidacaoEmissaoPedidoClienteComPendencias {
    private Cliente cliente;
    private Activity activity;
    private boolean podeEmitirInadimplente;
    /**
     * Both callbacks are optional; a click on a button whose callback is null does nothing.
     */
    private Runnable executarAoProsseguir;
    private Runnable executarAoSair;

    public ValidacaoEmissaoPedidoClienteComPendencias setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public ValidacaoEmissaoPedidoClienteComPendencias setCliente(Cliente cliente) {
        this.cliente = cliente;
        return this;
    }

    public ValidacaoEmissaoPedidoClienteComPendencias setExecutarAoProsseguir(Runnable executarAoProsseguir) {
        this.executarAoProsseguir = executarAoProsseguir;
        return this;
    }

    public ValidacaoEmissaoPedidoClienteComPendencias setExecutarAoSair(Runnable executarAoSair) {
        this.executarAoSair = executarAoSair;
        return this;
    }

    public void executar() {
        // A null client counts as having no overdue titles, so no dialog is shown.
        boolean clienteTemTítulosVencidos = cliente != null && new TituloFinanceiro().clienteTemTituloVencido(cliente);
        if(!clienteTemTítulosVencidos) {
            return;
        }

        boolean modoFinanceiroAtivo = ConfiguracoesAdicionais.getInstance().isHabilitadoModuloRegistroCobranca();
        if(modoFinanceiroAtivo) {
            double valorEmRegistroCobranca = RecebimentoFinanceiro.obterValorPagoNosTitulosEmAbertoDoCliente(cliente);
            double valorDeTitulosEmAberto = TituloFinanceiro.obterValorDosTitulosEmAbertoDoCliente(cliente);
            // Example: open titles of 500 with 500 recorded in collection registrations shows no
            // dialog, while 600 against 500 goes on to the dialog.
            if(valorDeTitulosEmAberto <= valorEmRegistroCobranca) {
                return;
            }
        }

        // This is set before obterMensagem runs, because the message's final sentence depends on
        // it.
        podeEmitirInadimplente = cliente.podeEmitirPedidoQuandoInadimplente();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.atencao);
        builder.setMessage(obterMensagem());
        // When ordering is allowed, Yes and No are offered. Otherwise only Exit is offered, and it
        // runs the same exit callback as No.
        if (podeEmitirInadimplente) {
            builder.setPositiveButton(R.string.Sim, criarOnClickListenerSim());
            builder.setNeutralButton(R.string.Nao, criarOnClickListenerNao());
        } else {
            builder.setNeutralButton(R.string.sair, criarOnClickListenerNao());
        }
        // The button for viewing titles appears in both cases.
        builder.setNegativeButton(activity.getString(R.string.visualizar_titulos), criarOnClickListenerVisualizarTitulos());
        // Because the dialog cannot be cancelled, the user has to press a button to dismiss it.
        builder.setCancelable(false);
        builder.show();
    }

    private String obterMensagem() {

        String valorTitulosVencidos = Formatacao.FormatarMoeda(new TituloFinanceiro().ObterValorTitulosVencidos(cliente));
        String valorTitulosPraVencer = Formatacao.FormatarMoeda(new TituloFinanceiro().ObterValorTitulosAVencer(cliente));
        String mensagem = activity.getString(R.string.este_cliente_possui_titulos_aberto) + "\n";
        int qtdeTituloVencido = new TituloFinanceiro().ObterQtdeTitulosVencidos(cliente);
        int qtdeTituloPraVencer = new TituloFinanceiro().ObterQtdeTitulosAVencer(cliente);
        // The overdue line and the due-soon line are each appended only when their count is
        // greater than zero.
        if (qtdeTituloVencido > 0) {
            mensagem += String.format(activity.getString(R.string.total_de_registros_vencidos_x_somando_x), qtdeTituloVencido, valorTitulosVencidos);
        }
        if (qtdeTituloPraVencer > 0) {
            mensagem += "\n" + String.format(activity.getString(R.string.total_de_registros_para_vencer_x_somando_x), qtdeTituloPraVencer, valorTitulosPraVencer);
        }

        // The collection-registration line appears only when the module is on and at least one
        // registration exists.
        if (ConfiguracoesAdicionais.getInstance().isHabilitadoModuloRegistroCobranca()) {

            double valorPago = RecebimentoFinanceiro.obterValorPagoNosTitulosEmAbertoDoCliente(cliente);
            int qtdeRegistros = RecebimentoFinanceiro.obterQtdeRegistrosRecebimentoNosTitulosEmAbertoDoCliente(cliente);
            if (qtdeRegistros > 0) {
                mensagem += "\n" + String.format(RString.obter(R.string.total_registros_cobranca_somando), qtdeRegistros, Formatacao.FormatarMoeda(valorPago));
            }
        }
        if (podeEmitirInadimplente) {
            mensagem += "\n\n" + activity.getString(R.string.deseja_continuar_emissao_pedido);
        } else {
            mensagem += "\n\n" + activity.getString(R.string.nao_possivel_emitir_pedido_cliente_inadimplente);
        }
        return mensagem;
    }

    private DialogInterface.OnClickListener criarOnClickListenerSim() {
        return (dialog, which) -> {
            if (executarAoProsseguir != null) {
                executarAoProsseguir.run();
            }
        };
    }

    private DialogInterface.OnClickListener criarOnClickListenerNao() {
        return (dialog, which) -> {
            if (executarAoSair != null) {
                executarAoSair.run();
            }
        };
    }

    private DialogInterface.OnClickListener criarOnClickListenerVisualizarTitulos() {
        // Opens the title listing for this client with the client button blocked and the
        // inadimplente request code; neither callback runs from this button.
        return (dialog, which) -> new UcAbrirListagemTitulos()
                .setActivity(activity)
                .setCliente(cliente)
                .setBloquearBotaoCLiente()
                .setRequestCode(RequestCode.ACT_TITULO_FINANCEIRO_INADIMPLENTE)
                .executar();
    }

}
