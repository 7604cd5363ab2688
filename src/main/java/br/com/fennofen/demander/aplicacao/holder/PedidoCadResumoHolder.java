package br.com.fennofen.demander.aplicacao.holder;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.views.MyDoubleEditText;
import br.com.fennofen.demander.dominio.sqlite.model.ObrigatoriedadeCampo;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.framework.util.ViewUtils;

/**
 * Discount views of the order summary tab (pedido_aba_resumo): the order-wide discount, the
 * highlighted discount and the discount over discount (DSD), with their visibility rules. The
 * discount fields report their clicks to the given listener.
 */
public class PedidoCadResumoHolder {
    private final Activity activity;

    public MyDoubleEditText edtValorDescontoDestacado;
    public MyDoubleEditText edtPercentualDescontoDestacado;
    public MyDoubleEditText edtPercDescontoSobreDesconto;
    public TextView tvLinhaValorDescontoDestacado;
    public TextView tvTotalProdutosSemDSD;
    public TextView tvTotalDescontoSobreDesconto;
    public LinearLayout llDescontoGeralPedido;
    public LinearLayout llDescontoDestacado;
    public LinearLayout llDescontoSobreDesconto;

    public PedidoCadResumoHolder(Activity activity, View.OnClickListener onClickListener) {
        this.activity = activity;

        edtValorDescontoDestacado = activity.findViewById(R.id.edtValorDescontoDestacado);
        edtPercentualDescontoDestacado = activity.findViewById(R.id.edtPercentualDescontoDestacado);
        edtPercDescontoSobreDesconto = activity.findViewById(R.id.edtPercentualDescontoSobreDesconto);
        tvLinhaValorDescontoDestacado = activity.findViewById(R.id.tvLinhaValorDescontoDestacado);
        tvTotalProdutosSemDSD = activity.findViewById(R.id.tvTotalProdutosSemDSD);
        tvTotalDescontoSobreDesconto = activity.findViewById(R.id.tvTotalDescontoSobreDesconto);
        llDescontoGeralPedido = activity.findViewById(R.id.llDescontoGeralPedido);
        llDescontoDestacado = activity.findViewById(R.id.llDescontoDestacado);
        llDescontoSobreDesconto = activity.findViewById(R.id.llDescontoSobreDesconto);

        edtValorDescontoDestacado.setOnClickListener(onClickListener);
        edtPercentualDescontoDestacado.setOnClickListener(onClickListener);
        edtPercDescontoSobreDesconto.setOnClickListener(onClickListener);
    }

    /**
     * The order-wide discount shows only for clients that allow it.
     */
    public void ajustaVisibilidadeDesconto() {
        if (Util.getClienteFennofen().isPermitirDescontoGeralPorPedido())
            ViewUtils.exibirView(llDescontoGeralPedido);
        else
            ViewUtils.ocultarView(llDescontoGeralPedido);
    }

    /**
     * The highlighted discount hides when its field is set as not used on this screen.
     */
    public void ajustarVisibilidadeDescontoDestacado() {
        if (ObrigatoriedadeCampo.isCampoNaoUtilizado(activity.getClass().getSimpleName(), "edtValorDescontoDestacado"))
            ViewUtils.ocultarView(llDescontoDestacado);
        else
            ViewUtils.exibirView(llDescontoDestacado);
    }

    /**
     * The DSD lines and field show only with the DSD module on.
     */
    public void ajustarVisibilidadeDescontoSobreDesconto() {
        if (ConfiguracoesAdicionais.isHabilitadoModuloDescontoSobreDesconto())
            ViewUtils.exibirView(llDescontoSobreDesconto);
        else
            ViewUtils.ocultarView(llDescontoSobreDesconto);
    }

    public void habilitarSePodeCamposDescontoDestacado(boolean habilitar) {
        edtValorDescontoDestacado.setEnabled(habilitar);
        edtPercentualDescontoDestacado.setEnabled(habilitar);
    }
}
