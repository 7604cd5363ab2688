/*
 * Computes a client's available credit for the order being edited, then uses it to warn, to block,
 * or to show the figure in a view. Each public entry point first calls inicializar. It reloads the
 * order and client from PedidoEmEdicao, lets naoPrecisaValidar decide whether the limit applies at
 * all, and recomputes open titles, open orders and received payments. calcularValorDisponivel then
 * derives the available amounts for a given value. The results stay in instance fields that the
 * message builders and the info dialog read later, so those must follow a call that ran
 * inicializar.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import android.app.AlertDialog;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.realm.model.RecebimentoFinanceiro;
import br.com.fennofen.demander.dominio.realm.model.TituloFinanceiro;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.exceptions.LimiteDeCreditoException;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.titulos.TituloFinanceiroLimiteCredito;
import br.com.fennofen.framework.util.Formatacao;
import br.com.fennofen.framework.util.ViewUtils;

import io.realm.Realm;

import java.util.List;

public class ValidacaoLimiteDeCredito {
    private Pedido pedido;
    private Cliente cliente;
    private TextView textView;
    private ImageView imageView;

    /**
     * This state is written by inicializar and calcularValorDisponivel and read by the message and
     * view methods; it is kept between calls and never reset.
     */
    private double limiteCreditoCliente;
    private double valorTitulosEmAberto;
    private double valorPedidosEmAberto;
    private double valorRecebimentosFinanceiros;
    /**
     * Open titles plus open orders, minus payments already received on open titles.
     */
    private double valorPedidosAndTitulosEmAberto;
    private double percentualConfigurado;
    private double percentualSobreValorEmAberto;
    /**
     * The limit minus the open amount, before the value being checked is subtracted;
     * valorLimiteDisponivel below also subtracts that value.
     */
    private double valorLimiteTotalDisponivel;
    private double valorLimiteDisponivel;

    private boolean precisaRecalcular;
    private boolean naoPrecisaValidar;

    public ValidacaoLimiteDeCredito setTextView(TextView textView) {
        this.textView = textView;
        return this;
    }

    /**
     * Attaches the click handler that opens the detailed credit dialog, which is what lets that
     * dialog use imageView.
     */
    public ValidacaoLimiteDeCredito setImageView(ImageView imageView) {
        this.imageView = imageView;
        if (this.imageView != null) {
            this.imageView.setOnClickListener(v -> onClickInfoLimiteDeCredito());
        }
        return this;
    }

    /**
     * Static, so it is shared by every instance: repeated alerts update the text of one toast
     * instead of creating a new one each time.
     */
    private static Toast toast;

    /**
     * @param valor, valor a ser considerado sobre o limite de crédito disponível
     */
    public void alertarLimiteComToast(double valor) {

        inicializar();

        if (naoPrecisaValidar) {
            return;
        }

        calcularValorDisponivel(valor);

        // Shows the toast when the percentage derived for this value reaches the configured
        // threshold.
        if (percentualSobreValorEmAberto >= percentualConfigurado) {
            atualizarToast();
        }

    }

    /**
     * @param valor, valor a ser considerado sobre o limite de crédito disponível
     */
    public boolean precisaAlertar(double valor) {

        inicializar();

        if (naoPrecisaValidar) {
            return false;
        }

        calcularValorDisponivel(valor);

        // A configured threshold above 100 turns the alert off, whatever the percentage is.
        if (percentualConfigurado > 100d) {
            return false;
        }

        return percentualSobreValorEmAberto >= percentualConfigurado;
    }

    /**
     * @param valor, valor a ser considerado sobre o limite de crédito disponível
     */
    public void precisaBloquear(double valor) throws Exception {

        inicializar();

        if (naoPrecisaValidar) {
            return;
        }

        calcularValorDisponivel(valor);

        // Blocks when the available total is less than the value. Example: with a limit of 1000
        // and 700 open, 300 is available, so a value of 400 throws LimiteDeCreditoException while
        // 300 passes.
        if (!(valorLimiteTotalDisponivel >= valor)) {
            // Negative availability is reported as zero in the message; the clamp happens only on
            // this path, after the comparison.
            if (valorLimiteTotalDisponivel < 0) {
                valorLimiteTotalDisponivel = 0;
            }
            String msg = montarMensagemBloqueio(valor);
            throw new LimiteDeCreditoException(msg, null);
        }

    }

    public void atualizarTextview() {

        inicializar();

        // Uses a value of 0 because only the available total is displayed; the view is hidden when
        // the limit does not apply.
        calcularValorDisponivel(0);

        if (naoPrecisaValidar) {
            ocultarTextView();
        } else {
            exibirTextView();
        }

    }

    private void inicializar() {

        // Must run first: it reloads pedido and cliente and sets percentualConfigurado and
        // limiteCreditoCliente, which the steps below depend on.
        naoPrecisaValidar = naoPrecisaValidar();

        if (naoPrecisaValidar) {
            return;
        }

        // Replaces the limit for the client whose code is "0" with a configured value. This must
        // come after naoPrecisaValidar, which sets limiteCreditoCliente from the client record.
        if (cliente.getCodigo().equals("0")) {
            limiteCreditoCliente = ConfiguracoesAdicionais.getInstance().obterValorLimiteCreditoParaClienteDeCodigoZero();
        }

        if (!precisaRecalcular) {
            return;
        }

        // Received payments are subtracted only when isHabilitadoModuloRegistroCobranca is true;
        // otherwise they count as 0, and the open amount is just titles plus orders.
        if (ConfiguracoesAdicionais.getInstance().isHabilitadoModuloRegistroCobranca()) {
            valorRecebimentosFinanceiros =
                    RecebimentoFinanceiro.obterValorPagoNosTitulosEmAbertoDoCliente(cliente);
        } else {
            valorRecebimentosFinanceiros = 0;
        }

        valorTitulosEmAberto = TituloFinanceiroLimiteCredito.obterValorTitulosEmAbertoDoCliente(cliente);
        PedidoEmEdicao.getInstance().inserirLogFuncionalidadePedido("limite_credito: valorTitulosEmAberto",
                String.valueOf(valorTitulosEmAberto));

        valorPedidosEmAberto = PedidoDAO.getInstance().obterValorDosPedidosEmAbertoNoLimiteDeCredito(pedido);
        PedidoEmEdicao.getInstance().inserirLogFuncionalidadePedido("limite_credito: valorPedidosEmAberto",
                String.valueOf(valorPedidosEmAberto));

        // Example: titles of 300, orders of 500 and payments of 100 give 700 open.
        valorPedidosAndTitulosEmAberto = valorTitulosEmAberto + valorPedidosEmAberto
                - valorRecebimentosFinanceiros;

        PedidoEmEdicao.getInstance().inserirLogFuncionalidadePedido("limite_credito: valorPedidosAndTitulosEmAberto",
                String.valueOf(valorPedidosAndTitulosEmAberto));
    }

    /**
     * Returns true, meaning every check is skipped, when there is no order or client, when the
     * alert percentage is 0, or when the payment form, payment condition or order type says the
     * limit does not apply. Along the way it fills pedido, cliente, percentualConfigurado and
     * limiteCreditoCliente.
     */
    private boolean naoPrecisaValidar() {

        // pedido and cliente are reloaded from PedidoEmEdicao on every call, including after the
        // client was switched.
        if (trocouCliente()) {
            pedido = PedidoEmEdicao.getInstance().getPedidoOriginal();
            cliente = PedidoEmEdicao.getInstance().getCliente();
            precisaRecalcular = true;
        } else {
            pedido = PedidoEmEdicao.getInstance().getPedidoOriginal();
            cliente = PedidoEmEdicao.getInstance().getCliente();
            precisaRecalcular = true;
        }

        if (pedido == null) {
            return true;
        }

        if (cliente == null) {
            return true;
        }

        // An order with no client set is given the current client's code before the checks below
        // read from it.
        if (pedido.getCliente() == null) {
            pedido.setCodCliente(cliente.getCodigo());
        }

        percentualConfigurado =
                ConfiguracoesAdicionais.getInstance().obterPercentualLimiteCreditoParaAlertar();
        // Each input to the decision is written to the order's functionality log as a label and
        // value pair.
        PedidoEmEdicao.getInstance().inserirLogFuncionalidadePedido("limite_credito: percentualConfigurado chave valor",
                String.valueOf(percentualConfigurado));

        limiteCreditoCliente = cliente.getLimiteCredito();
        PedidoEmEdicao.getInstance().inserirLogFuncionalidadePedido("limite_credito: limite do cliente",
                String.valueOf(limiteCreditoCliente));

        boolean formaConsideraLimite = podeValidarPelaFormaDePagamento();
        PedidoEmEdicao.getInstance().inserirLogFuncionalidadePedido("limite_credito: formaPagConsideraLimite",
                String.valueOf(formaConsideraLimite));

        boolean condicaoConsideraLimite = podeValidarPelaCondicaoDePagamento();
        PedidoEmEdicao.getInstance().inserirLogFuncionalidadePedido("limite_credito: condicaoPagConsideraLimite",
                String.valueOf(condicaoConsideraLimite));

        boolean tipoPedidoConsideraLimite = tipoPedidoConsideraLimite();
        PedidoEmEdicao.getInstance().inserirLogFuncionalidadePedido("limite_credito: tipoPedidoConsideraLimite",
                String.valueOf(tipoPedidoConsideraLimite));

        // Any one of these conditions turns validation off. The defaults differ: a missing order
        // type turns it off, while a missing form or condition leaves it on.
        return percentualConfigurado == 0
                || !formaConsideraLimite
                || !condicaoConsideraLimite
                || !tipoPedidoConsideraLimite;
    }

    /**
     * Reports a switch only when the stored client and the one in PedidoEmEdicao both have a
     * non-empty uniqueId and those ids differ; on the first call cliente is still null, so it
     * returns false.
     */
    private boolean trocouCliente() {

        if (PedidoEmEdicao.getInstance().getCliente() != null
                && !Util.isEmpty(PedidoEmEdicao.getInstance().getCliente().getUniqueId())) {
            if (cliente != null
                    && !Util.isEmpty(cliente.getUniqueId())) {
                return !cliente.getUniqueId()
                        .equals(PedidoEmEdicao.getInstance().getCliente().getUniqueId());
            }
        }

        return false;
    }

    private void calcularValorDisponivel(double valor) {

        valorLimiteTotalDisponivel = limiteCreditoCliente
                - valorPedidosAndTitulosEmAberto;

        valorLimiteDisponivel = limiteCreditoCliente
                - valorPedidosAndTitulosEmAberto
                - valor;

        // Calculo derives the percentage from the available total and the value being checked, and
        // the alert methods compare it with percentualConfigurado.
        percentualSobreValorEmAberto =
                Calculo.obterPercentualByValor(valorLimiteTotalDisponivel, valor);
    }

    private String getMensagemValorDisponivel() {
        return String.format(RString.obter(R.string.limite_de_credito_disponivel_x),
                Formatacao.FormatarMoeda(valorLimiteDisponivel));
    }

    /**
     * Public, and it reads only the stored fields, so call it after precisaAlertar or
     * alertarLimiteComToast with the same value; the payments line is left empty when the module
     * flag is off.
     */
    public String montarMensagemAlerta(double valor) {
        return String.format("%1$s%2$s%3$s%4$s%5$s",
                String.format(RString.obter(R.string.perc_limite_credito_atingido),
                        Formatacao.FormatarMoeda(valor),
                        Formatacao.FormatarPercentual(percentualSobreValorEmAberto),
                        Formatacao.FormatarMoeda(valorLimiteTotalDisponivel)),
                String.format(RString.obter(R.string.limite_credito_pedidos_em_aberto),
                        Formatacao.FormatarMoeda(valorPedidosEmAberto)),
                String.format(RString.obter(R.string.limite_credito_titulos_em_aberto),
                        Formatacao.FormatarMoeda(valorTitulosEmAberto)),
                ConfiguracoesAdicionais.getInstance().isHabilitadoModuloRegistroCobranca() ?
                        String.format(RString.obter(R.string.limite_credito_recebimentos_financeiros),
                                Formatacao.FormatarMoeda(valorRecebimentosFinanceiros)) : "",
                RString.obter(R.string.isto_so_aviso)
        );
    }

    /**
     * Called after the clamp in precisaBloquear, so the available line never shows a negative
     * amount.
     */
    private String montarMensagemBloqueio(double valor) {
        return String.format("%1$s%2$s%3$s%4$s%5$s",
                String.format(RString.obter(R.string.sem_limite_disponivel),
                        Formatacao.FormatarMoeda(valor)),
                String.format(RString.obter(R.string.limite_credito_disponivel),
                        Formatacao.FormatarMoeda(valorLimiteTotalDisponivel)),
                String.format(RString.obter(R.string.limite_credito_pedidos_em_aberto),
                        Formatacao.FormatarMoeda(valorPedidosEmAberto)),
                String.format(RString.obter(R.string.limite_credito_titulos_em_aberto),
                        Formatacao.FormatarMoeda(valorTitulosEmAberto)),
                ConfiguracoesAdicionais.getInstance().isHabilitadoModuloRegistroCobranca() ?
                        String.format(RString.obter(R.string.limite_credito_recebimentos_financeiros),
                                Formatacao.FormatarMoeda(valorRecebimentosFinanceiros)) : ""
        );
    }

    /**
     * The order's own configuration is checked before the one in PedidoEmEdicao; with neither
     * present, the limit is treated as not applying.
     */
    private boolean tipoPedidoConsideraLimite() {
        if (pedido.getConfigTipoPedido() != null) {
            return pedido.tipoPedidoConsideraLimiteDeCredito();
        } else if (PedidoEmEdicao.getInstance().getConfigTipoPedido() != null) {
            return PedidoEmEdicao.getInstance().getConfigTipoPedido().isConsideraLimiteCredito();
        } else {
            return false;
        }
    }

    /**
     * Uses the same lookup order as the order type, but when no condition is set anywhere the
     * limit still applies.
     */
    private boolean podeValidarPelaCondicaoDePagamento() {
        if (pedido.getCondicaoPagamento() != null) {
            return pedido.condicaoConsideraLimiteDeCredito();
        } else if (PedidoEmEdicao.getInstance().getCondicaoPagamento() != null) {
            return PedidoEmEdicao.getInstance().getCondicaoPagamento().isConsideraLimiteCredito();
        } else {
            return true;
        }
    }

    /**
     * Also defaults to true when no payment form is set on the order or in PedidoEmEdicao.
     */
    private boolean podeValidarPelaFormaDePagamento() {
        if (pedido.getFormaPagamento() != null) {
            return pedido.formaConsideraLimiteDeCredito();
        } else if (PedidoEmEdicao.getInstance().getFormaPagamento() != null) {
            return PedidoEmEdicao.getInstance().getFormaPagamento().isConsideraLimiteCredito();
        } else {
            return true;
        }
    }

    /**
     * setText changes the existing toast's text in place; the gravity is set again on each call
     * before the toast is shown.
     */
    private void atualizarToast() {
        if (toast != null) {
            toast.setText(getMensagemValorDisponivel());
        } else {
            toast = Toast.makeText(MyApplication.getContext(), getMensagemValorDisponivel(), Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void ocultarTextView() {
        if (textView != null) {
            ViewUtils.ocultarView(textView);
        }
        if (imageView != null) {
            ViewUtils.ocultarView(imageView);
        }
    }

    private void exibirTextView() {
        if (textView != null) {
            ViewUtils.preencherTextView(textView,
                    String.format(RString.obter(R.string.cr_dito_dispon_vel_s), Formatacao.FormatarMoeda(valorLimiteTotalDisponivel)));
            PedidoEmEdicao.getInstance().inserirLogFuncionalidadePedido(
                    String.format("limite_credito: dispon\u00c3\u00advel do cliente %s",
                    cliente.getUniqueId()),
                    String.valueOf(valorLimiteTotalDisponivel));
            ViewUtils.exibirView(textView);
        }
        if (imageView != null) {
            ViewUtils.exibirView(imageView);
        }
    }

    /**
     * Reuses the limit, available total and open sums left by the last inicializar call. Only the
     * lists of titles and orders are fetched here, so the header sums and the listed items come
     * from separate queries.
     */
    private void onClickInfoLimiteDeCredito() {

        List<TituloFinanceiro> listaTitulosEmAberto;
        // try-with-resources closes the Realm instance as soon as the title list is loaded.
        try (Realm context = RealmUtils.getRealm()) {
            listaTitulosEmAberto = TituloFinanceiroLimiteCredito.obterTitulosEmAbertoDoCliente(context, cliente);
        }

        List<Pedido> listaPedidosEmAberto =
                PedidoDAO.getInstance().obterPedidosEmAbertoNoLimiteDeCredito(pedido);

        String mensagem = "";

        mensagem += String.format(RString.obter(R.string.l_mite_de_cr_dito_s_),
                Formatacao.FormatarMoeda(limiteCreditoCliente));

        mensagem += String.format(RString.obter(R.string.cr_dito_dispon_vel_s_),
                Formatacao.FormatarMoeda(valorLimiteTotalDisponivel));

        mensagem += "\n";

        if (!listaTitulosEmAberto.isEmpty()) {
            mensagem += "\n";
            mensagem += "\n";
            mensagem += String.format(RString.obter(R.string.t_tulos_abertos_s_s_),
                    Formatacao.FormatarMoeda(valorTitulosEmAberto),
                    listaTitulosEmAberto.size());
            for (TituloFinanceiro titulo : listaTitulosEmAberto) {
                mensagem += "\n";
                mensagem += String.format("* %s - %s",
                        titulo.getCodigo(),
                        Formatacao.FormatarMoeda(titulo.getValor() + titulo.getValorMultaJuros())
                        );
            }
        }

        if (!listaPedidosEmAberto.isEmpty()) {
            mensagem += "\n";
            mensagem += "\n";
            mensagem += String.format(RString.obter(R.string.pedidos_abertos_s_s__),
                    Formatacao.FormatarMoeda(valorPedidosEmAberto),
                    listaPedidosEmAberto.size());
            for (Pedido pedido : listaPedidosEmAberto) {
                mensagem += "\n";
                mensagem += String.format("* %s - %s",
                        pedido.getNumPedido(),
                        Formatacao.FormatarMoeda(pedido.getValorTotalPedido())
                );
            }
        }

        // imageView is set here, because setImageView attaches this listener only to a non-null
        // view.
        AlertDialog.Builder builder = new AlertDialog.Builder(imageView.getContext());
        builder.setMessage(mensagem);
        builder.setTitle(RString.obter(R.string.limite_de_cr_dito));
        builder.setPositiveButton(RString.obter(R.string.ok), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
