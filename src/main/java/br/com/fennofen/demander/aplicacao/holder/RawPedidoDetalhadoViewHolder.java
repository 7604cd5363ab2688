package br.com.fennofen.demander.aplicacao.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.util.ViewUtils;

/**
 * Modelagem conceitual de um pedido feito na tela "Pedidos Detalhado"
 * Objetivo é fazer uso do ViewHolder para economizar memória e melhorar performance.
 */
public class RawPedidoDetalhadoViewHolder
{
	public TextView tvDescDataEmissao;
	public TextView tvDescNumPedido;
	public TextView tvDescCPFCNPJ;
	public TextView tvNomeFantasia;
	public TextView tvRazaoSocial;
	public TextView tvDescCidade;
	public TextView tvDescDataEntrega;
	public TextView tvDescOrdemCompra;
	public TextView tvDescCondicaoPagamento;
	public TextView tvDescValorTotal;
	public TextView tvDescValorTotalPedidos;
	public TextView tvDescValorFrete;
	public TextView tvDescValorIpiIcmsSt;
	public TextView tvDescFilialUnidade;
	public ImageView imgStatus;
	public TextView tvNumPedidoERP;
    public View layoutStatusPedido;
    public TextView tvDescValorAproxComissao;
	public TextView tvVendedor;
    public TextView tvVendedorEmissaor;
    public ImageView imgPedidoCancelado;
    public TextView tvStatus;
    public View viewCorStatus;
    public View viewCorTipoPedido;
    public ImageView imgOutroVendedor;
    public ImageView imgObservacaoIntegracao;

	/**
	 * This fills the instance it is called on, unlike PedidoRapidoHolder. It does not set the view
	 * tag, so storing the holder is left to the caller.
	 */
	public void carregarHolder(View v)
	{
		viewCorTipoPedido = (View) v.findViewById(R.id.viewCorTipoPedido); /* Cor do fundo indicando o tipo do pedido (bloqueado/devolução/cancelado)  */
		imgObservacaoIntegracao = (ImageView) v.findViewById(R.id.imgObservacaoIntegracao); /* Imagem exibida para observações de integração entre sistemas */
		tvDescValorTotalPedidos = (TextView) v.findViewById(R.id.tvDescValorTotalPedidos); /* Percentual de total dos pedidos. */
		tvDescNumPedido = (TextView) v.findViewById(R.id.tvDescNumPedido); /* Número do pedido. */
		tvRazaoSocial = (TextView) v.findViewById(R.id.tvRazaoSocial); /* Nome do fornecedor. */
		tvDescCidade = (TextView) v.findViewById(R.id.tvDescCidade); /* Cidade do cliente. */
		tvNomeFantasia = (TextView) v.findViewById(R.id.tvNomeFantasia); /* Nome do cliente. */
		tvDescDataEmissao = (TextView) v.findViewById(R.id.tvDescDataEmissao); /* Data de emissão do pedido. */
		tvDescCPFCNPJ = (TextView) v.findViewById(R.id.tvDescCPFCNPJ); /* CPF ou CNPJ do cliente. */
		tvDescDataEntrega = (TextView) v.findViewById(R.id.tvDescDataEntrega); /* Data de entrega do pedido. */
		tvDescCondicaoPagamento = (TextView) v.findViewById(R.id.tvDescCondicaoPagamento); /* Condição de pagamento do pedido. */
		tvDescValorTotal = (TextView) v.findViewById(R.id.tvDescValorTotal); /* Valor total do pedido. */
		tvDescOrdemCompra = (TextView) v.findViewById(R.id.tvDescOrdemCompra); /* Número da ordem de compra (antigo PO). */
		tvDescValorFrete = (TextView) v.findViewById(R.id.tvDescValorFrete); /* Valor do frete do pedido. */
		// This view alone carries no description among the lookups here. It is filled and hidden
		// elsewhere, if at all.
		tvDescValorIpiIcmsSt = (TextView) v.findViewById(R.id.tvDescValorIpiIcmsSt);
        layoutStatusPedido = v.findViewById(R.id.layoutStatusPedido); /* Status do pedido */
        viewCorStatus = (View)v.findViewById(R.id.viewCorStatus);
        tvStatus = (TextView)v.findViewById(R.id.tvStatus);
        imgPedidoCancelado = (ImageView)v.findViewById(R.id.imgPedidoCancelado);
        imgStatus = (ImageView) v.findViewById(R.id.imgStatus); /* Imagem de status */
        imgOutroVendedor = (ImageView) v.findViewById(R.id.imgOutroVendedor); /* Indica que um pedido é de outro vendedor (exibida em Holding). */
        tvDescValorAproxComissao = (TextView) v.findViewById(R.id.tvDescValorAproxComissao); /* Percentual de comissão. */
        tvNumPedidoERP = (TextView) v.findViewById(R.id.tvDescNumPedidoERP); /* Número do Pedido no ERP */
        tvVendedor = (TextView) v.findViewById(R.id.tvVendedor);
		tvVendedorEmissaor = (TextView) v.findViewById(R.id.tvVendedorEmissaor);
        tvDescFilialUnidade = (TextView) v.findViewById(R.id.tvDescFilialUnidade); /* Filial ou unidade do pedido. */
	}

	public void setarIdentificadorPedidoERP(Pedido pedido)
	{

		// The hide branch matters on reused rows. Without it, a row that showed an ERP number for
		// an earlier order would keep showing it. A null pedido throws here.
		if (tvNumPedidoERP != null && Util.isNotEmpty(pedido.getNumPedidoERP()))
			ViewUtils.preencherTextView(tvNumPedidoERP, String.format(RString.obter(R.string.n_mero_do_pedido_no_erp_s), pedido.getNumPedidoERP())); /* Setando o número do pedido do ERP. */
		else
			ViewUtils.ocultarView(tvNumPedidoERP); /* Ocultando campo do número do pedido do ERP */
	}
}
