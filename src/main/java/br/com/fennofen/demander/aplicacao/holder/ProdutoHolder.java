package br.com.fennofen.demander.aplicacao.holder;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.fennofen.demander.aplicacao.tasks.AlertaVencimentoLoteTask;
import br.com.fennofen.demander.aplicacao.tasks.CarregaHistoricoComprasTask;
import br.com.fennofen.demander.aplicacao.tasks.ProdutoClienteLoadTask;

/**
 * Modelagem conceitual do produto.
 * Objetivo é fazer uso do ViewHolder para economizar memória e melhorar performance.
 */
public class ProdutoHolder extends BaseHolder {

    public ImageView imgStatus;
    /**
     * The task references are kept per row. Results should be applied only when isMesmoProduto
     * still matches the code the task was started for.
     */
    public ProdutoClienteLoadTask produtoClienteLoadTask;
    public CarregaHistoricoComprasTask carregaHistoricoTask;
    public AlertaVencimentoLoteTask alertaVencimentoTask;
    public WebView wvPoliticaObservacao; /* Aqui ficará a exibição da politica de observação */
    public TextView tvReferencia;//campo de referencia
    public TextView tvDescGrupoProduto;//campo de descrição do grupo do produto
    public TextView tvCampoLivre1;//campo livre.
    public TextView tvCampoLivre2;//campo livre.
    public TextView tvCampoLivre3;//campo livre.
    public TextView tvMarca;//campo de marca
    public TextView tvEstoque;//campo que informa estoque
    public TextView tvPrecoUnitario; //QUE INFORMA VALOR UNITÁRIO
    public TextView tvValorUnidadeEmbalagem;// QUE INFORMA VALOR UNITÁRIO X EMBALAGEM
    public TextView tvQtdeAnexos; //CAMPO DE QUANTIDADE DE ANEXOS
    public TextView tvBadgeLeiturasCodigoBarras; //CAMPO DE QUANTIDADE DE leituras DE CODIGO DE BARRAS
    public ImageView fotoProduto;//FOTO DO PRODUTO
    public ImageView btnAnexosProduto; //BOTÃO PARA ABRIR ANEXOS
    public FrameLayout frameAnexos; //LAYOUT COM ANEXOS
    public TextView tvEstoqueTipoPedidoVendedor;//campo que informa estoque

    /*Para que o efeito de destaque das linhas seja realizado.*/
    public View fundo;

    /**
     * Imagens para o status do produto.
     */
    public ImageView
            imgLancamento, /* Indica se o item é um lançamento. */
            imgPromocao, /* Indica se o item está em promoçăo. */
            imgVencimento; /* Indica o vencimento do lote do item. */

    /**
     * Valida se a mensagem é do produto em questão.
     * É necessário, pois as vezes há o reaproveitamento de views, não deixando o processo assincrono funcionar corretamente
     */
    public boolean isMesmoProduto(String codigo) {
        // The codigo field comes from BaseHolder. The comparison is exact and case-sensitive. A
        // null argument throws, while a null own code just returns false.
        return codigo.equals(this.codigo);
    }
}
