package br.com.fennofen.demander.aplicacao.holder;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.views.MyDoubleEditText;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.configuracao_tela.EscalonamentoDeView;
import br.com.fennofen.demander.negocio.pedidorapido.edt_preco.EdtPrecoTextWatcher;
import br.com.fennofen.demander.negocio.pedidorapido.edt_qtde_digitada.EdtQtdeDigitadaTextWatcher;
import br.com.fennofen.demander.negocio.pedidorapido.edt_qtde_incremental.EdtQtdeIncrementalTextWatcher;
import br.com.fennofen.demander.negocio.pedidorapido.edt_valor_redespacho.EdtValorRedespachoTextWatcher;
import br.com.fennofen.framework.ui.MyEditText;
import br.com.fennofen.framework.util.NumberKeyDecimalListener;

import com.google.android.flexbox.FlexboxLayout;

/**
 * Modelagem conceitual de um item do Pedido Rápido.
 * Objetivo é fazer uso do ViewHolder para economizar memória e melhorar performance.
 */
public class PedidoRapidoHolder {

    public RelativeLayout linhaPrincipal;/* Layout principal do item (para destaque da linha) */
    public ImageView btnAnexosProduto; /* Imagem do anexo do produto */
    public TextView btnExpandirOcultar; /* Imagem do ícone expandir contrair */
    public MyDoubleEditText edtQtdeAntigo; /* Edittext para quantidade */
    public MyDoubleEditText edtQtdeNovo; /* Edittext para quantidade */
    public MyEditText edtQtdeContagemEstoque; /* Edittext para quantidade do estoque */
    public MyDoubleEditText edtValorUnitarioDeVenda; /* Edit text para exibição do preço unitário de venda sem imposto */
    public MyDoubleEditText edtValorUnitarioRedespacho; /* Edit text para exibição do preço unitário de redespacho */
    public ImageView imgProduto; // IMAGEM DO PRODUTO
    public TextView painelProdutoBloqueado; /* Painel de bloqueio do produto */
    public LinearLayout painelPrincipal; /* Layout principal onde inseriremos as descrições NECESSÁRIAS do produto. */
    public LinearLayout painelCamposAuxiliares; /* Layout secundário onde exibiremos os "campos auxiliares (campolivre1, campolivre2, marca, etc)". */
    public LinearLayout painelBotaoDescontosAcrescimos;/* Layout secundário onde exibiremos o botão "Visualizar Descontos / Acréscimos do Item" */
    public LinearLayout painelLegendas; /* Layout das legendas */
    public RelativeLayout painelContagemEstoque; /* Painel para inserção da quantidade */
    public RelativeLayout painelQtdeAutoincremento; /* Layout para campo e botões auto-incremento */
    public LinearLayout painelPreco; /* Painel onde o preço aparece em caso de alteração do mesmo */
    public LinearLayout painelPrecoQuantidade; /* Painel para separar preço manual com quantidade */
    public FrameLayout frameAnexos; /* Campo para inclusăo do anexo do produto */
    public LinearLayout painelMC; /* Painel para inclusăo da margem de contribuiçăo do produto */
    public FrameLayout framePoliticaObservacao; /* Painel onde ira as informaçőes da Policita */
    public LinearLayout linearPoliticaObservacao; /* Painel onde ira aparecer os botoões de exibir e ocultar politica*/
    public TextView tvQtdeAnexos; //CAMPO DE QUANTIDADE DE ANEXOS
    public TextView tvBadgeLeiturasCodigoBarras; //CAMPO DE QUANTIDADE DE leituras DE CODIGO DE BARRAS
    public TextView tvReferencia;//campo de referencia
    public TextView tvDescricaoReferencia;//campo de descrição da referencia
    public TextView tvDescProduto;//campo de descrição do produto
    public TextView tvCampoLivre1;//campo livre 1 do produto
    public TextView tvCampoLivre2;//campo livre 2 do produto
    public TextView tvDescMarca;//campo descrição da marca
    public TextView tvDescValorTotalComImpostos;//mensagem que informa o valor do produto com impostos
    public TextView tvDescPrecoQtdeInvalido; //mensagem que informa se o item tem preço/quantidade inválidos

    //Aba de Descontos/Acrescimos
    public TextView tvVerDescontosAcrescimos;//botão que abre o dialog para visualizar descontos e acrescimos do Item
    public TextView tvVerCamposAuxiliares;//botão que abre o dialog para visualizar os campos auxiliares (campolivre1, campolivre2, marca, etc)

    public TextView tvPrecoDeVenda;
    public TextView tvPrecoDeVendaComImposto;
    public TextView tvEstoqueProduto; // CAMPO QUE INFORMA O ESTOQUE DO PRODUTO (DE ACORDO COM CONFIGURAÇÃO DO BACK-OFFICE)
    public TextView tvPercMC; // CAMPO QUE INFORMA A MARGEM DE CONTRIBUIçăO DO ITEM
    public TextView tvDescFixaMC; // CAMPO TEXTO FIXO DE ACORDO COM A MC ESCOLHIDA PELO CLIENTE
    public TableLayout myTableLayoutHistoricoCompras; //tabela que contém o histórico de compras do produto para o cliente
    public View viewJaComprados; //View na coluna status que indica se o produto já foi comprado
    public View viewEmPromocao;//View na coluna Status que indica se o produto está em promoção
    public View viewLancamentos; //View na Coluna Status que indica o lançamento do produto
    public View viewLoteVencendo;//View na Coluna Status que indica o vencimento do Lote do produto
    public View viewTemGrade; //View na Coluna Status que indica se o produto tem grade
    public View viewItemBloqueado; //View na Coluna Status que indica se o produto Está bloqueado

    //Campos para exibição de Referência
    public LinearLayout llReferencia;

    //Layouts novos
    public RelativeLayout painelCentral;

    public WebView wvPoliticaObservacao;

    public TextView tvValorUnitarioRedespacho; //Campo de texto com valor unitário de redespacho
    public LinearLayout linearValorRedespacho; //Painel com campo de texto de valor unitário de redespacho

    //Grade de matriz
    public FlexboxLayout fbGradeVariacoesTags;
    public LinearLayout layoutExpansivelGradeMatriz;
    public TableLayout myTableLayoutGrade;

    /**
     * Realiza a vinculação dos elementos necessários para o funcionamento do ViewHolder.
     */
    public PedidoRapidoHolder carregarHolder(final View v) {

        // This method never fills the instance it is called on. It builds and returns a new
        // holder, so callers must use the return value.
        PedidoRapidoHolder holder = new PedidoRapidoHolder();
        holder.viewItemBloqueado = v.findViewById(R.id.viewItemBloqueado);
        // Several ids differ from the field names: tvDesc, tvPreco, tvMarca, contagem and botoes.
        // Search by id when editing the layout.
        holder.tvDescProduto = (TextView) v.findViewById(R.id.tvDesc);
        holder.tvCampoLivre1 = (TextView) v.findViewById(R.id.tvCampoLivre1);
        holder.tvCampoLivre2 = (TextView) v.findViewById(R.id.tvCampoLivre2);
        holder.tvReferencia = (TextView) v.findViewById(R.id.tvReferencia);
        holder.tvDescricaoReferencia = (TextView) v.findViewById(R.id.tvDescRef);
        holder.tvDescMarca = (TextView) v.findViewById(R.id.tvMarca);
        holder.tvPrecoDeVenda = (TextView) v.findViewById(R.id.tvPreco);
        holder.tvEstoqueProduto = (TextView) v.findViewById(R.id.tvEstoqueProd);
        holder.tvPrecoDeVendaComImposto = (TextView) v.findViewById(R.id.tvValorUnitComImposto);
        holder.tvValorUnitarioRedespacho = (TextView) v.findViewById(R.id.tvValorUnitarioRedespacho);
        holder.tvPercMC = (TextView) v.findViewById(R.id.tvPercMargemContribuicaoItem);
        holder.tvDescValorTotalComImpostos = (TextView) v.findViewById(R.id.tvDescValorTotalComImpostos);
        holder.tvDescPrecoQtdeInvalido = (TextView) v.findViewById(R.id.tvDescPrecoQtdeInvalido);
        holder.tvDescFixaMC = (TextView) v.findViewById(R.id.tvDescFixaMC);
        holder.tvVerDescontosAcrescimos = (TextView) v.findViewById(R.id.tvVerDescontosAcrescimos);
        holder.tvVerCamposAuxiliares = (TextView) v.findViewById(R.id.tvVerCamposAuxiliares);
        holder.myTableLayoutHistoricoCompras = (TableLayout) v.findViewById(R.id.myTableLayout);
        holder.llReferencia = (LinearLayout) v.findViewById(R.id.llReferencia);
        holder.linearValorRedespacho = (LinearLayout) v.findViewById(R.id.painelRedespacho);
        holder.edtValorUnitarioRedespacho = (MyDoubleEditText) v.findViewById(R.id.edtValorUnitarioRedespacho);

        // The "already bought" marker is bound to the generic vStatus id.
        holder.viewJaComprados = (View) v.findViewById(R.id.vStatus);
        holder.viewEmPromocao = (View) v.findViewById(R.id.vPromocao);
        holder.viewLancamentos = (View) v.findViewById(R.id.vLancamento);
        holder.viewLoteVencendo = (View) v.findViewById(R.id.vVencimento);
        holder.viewTemGrade = (View) v.findViewById(R.id.viewTemGrade);

        //Grade de matriz
        holder.fbGradeVariacoesTags = (FlexboxLayout) v.findViewById(R.id.fbGradeVariacoesTags);
        holder.layoutExpansivelGradeMatriz = (LinearLayout) v.findViewById(R.id.layoutExpansivelGradeMatriz);
        holder.myTableLayoutGrade = (TableLayout) v.findViewById(R.id.myTableLayoutGradeMatriz); /* Tabela da grade de matriz. */
        holder.btnExpandirOcultar = (TextView) v.findViewById(R.id.btnExpandirOcultar); /* Imagem do ícone expandir contrair */

        //Novos
        holder.painelCentral = (RelativeLayout)v.findViewById(R.id.painelCentral);
        holder.btnAnexosProduto = (ImageView)v.findViewById(R.id.btnAnexosProduto); /* Imagem do anexo do produto */
        holder.tvQtdeAnexos = (TextView)v.findViewById(R.id.tvQtdeAnexos);
        holder.tvBadgeLeiturasCodigoBarras = (TextView) v.findViewById(R.id.tvBadgeLeiturasCodigoBarras); /* Necessário para ter acesso a quantidade de leituras do codigo de barras. */
        holder.frameAnexos = (FrameLayout) v.findViewById(R.id.frameAnexos); /* Campo para inclusăo do anexo do produto */
        holder.painelContagemEstoque = (RelativeLayout)v.findViewById(R.id.contagem); /* Painel para inserção da quantidade */
        holder.painelQtdeAutoincremento = (RelativeLayout) v.findViewById(R.id.botoes); /* Layout para campo e botões auto-incremento */
        holder.painelLegendas = (LinearLayout)v.findViewById(R.id.painelLegendas); /* Layout das legendas */
        holder.painelPrincipal = (LinearLayout)v.findViewById(R.id.painelPrincipal); /* Layout principal onde inseriremos as descrições NECESSÁRIAS do produto. */
        holder.painelMC = (LinearLayout) v.findViewById(R.id.panelMargemContribuicaoItem); /* Painel para inclusăo da margem de contribuiçăo do produto */
        holder.painelPrecoQuantidade = (LinearLayout)v.findViewById(R.id.painelPrecoQuantidade); /* Painel para separar preço manual com quantidade */
        holder.painelCamposAuxiliares = (LinearLayout)v.findViewById(R.id.painelCamposAuxiliares); /* Layout secundário onde exibiremos os "campos auxiliares (campolivre1, campolivre2, marca, etc.". */
        holder.painelPreco = (LinearLayout)v.findViewById(R.id.painelPreco); /* Painel onde o preço aparece em caso de alteração do mesmo */
        holder.painelBotaoDescontosAcrescimos = (LinearLayout)v.findViewById(R.id.painelBotaoDescontosAcrescimos); /* Layout secundário onde exibiremos o botão "Visualizar Descontos / Acréscimos do Item". */
        holder.painelProdutoBloqueado = (TextView)v.findViewById(R.id.painelProdutoBloqueado); /* Painel de bloqueio do produto */
        holder.imgProduto = (ImageView)v.findViewById(R.id.imgProduto); /* Imagem do produto */
        // The id starts with tv, but the cast to MyDoubleEditText requires that view to be an edit
        // field. This is the quantity field whose tag holds the incremental watcher.
        holder.edtQtdeAntigo = (MyDoubleEditText)v.findViewById(R.id.tvQtdeAdicionada); /* Edittext para quantidade */
        holder.edtQtdeContagemEstoque = (MyEditText)v.findViewById(R.id.tvQtdeAdicionada2); /* Edittext para quantidade do estoque */
        holder.edtValorUnitarioDeVenda = (MyDoubleEditText)v.findViewById(R.id.edtPrecoTabela); /* Edit text para exibição do preço unitário de venda sem imposto */
        // This is the typed-quantity field. Its tag is expected to hold the typed-quantity watcher
        // removed in removerTextWatchers.
        holder.edtQtdeNovo = (MyDoubleEditText)v.findViewById(R.id.edtQtdeDigitada); /* Edittext para quantidade */

        // Only the sales price field gets this listener, once per inflated row. A reused row keeps
        // it. The line assumes the layout contains edtPrecoTabela, since findViewById returns null
        // for an absent id.
        holder.edtValorUnitarioDeVenda.setKeyListener(new NumberKeyDecimalListener()); /* Proibindo a digitaçăo do caractere - */

        /*Inicializações
        * Mensagem de politica de observações
        * */
        holder.linearPoliticaObservacao = (LinearLayout) v.findViewById(R.id.linearPoliticaObservacao);
        holder.wvPoliticaObservacao = (WebView) v.findViewById(R.id.wvPoliticaObservacao);
        holder.framePoliticaObservacao = (FrameLayout) v.findViewById(R.id.framePoliticaObservacao);

        // The button's visibility reflects the configuration read when the row is bound here. The
        // layout must contain tvVerDescontosAcrescimos, or this call has no view to act on.
        if (ConfiguracoesAdicionais.getInstance().podeExibirDialogDescontosAcrescimosNoItemPedido()) {
            holder.tvVerDescontosAcrescimos.setVisibility(View.VISIBLE); //Exibindo o botão "Visualizar Descontos / Acréscimos do Item"
        } else {
            holder.tvVerDescontosAcrescimos.setVisibility(View.GONE); //Ocultando o botão "Visualizar Descontos / Acréscimos do Item"
        }

        /* Salva o holder no próprio layout. */
        v.setTag(holder);

        return holder;
    }

    /**
     * Seta os valores dos tamanhos de fonte dos elementos do ViewHolder.
     */
    public void definirTamanhosFonte(final double tamanhoFonte) {

        // Exactly 1.0 leaves every view at its layout size. It does not undo a scale applied
        // earlier to the same views.
        if (tamanhoFonte != 1.0) {

            // Labels step down from the given scale. For example, 1.3 gives about 1.2 for
            // secondary and 1.1 for tertiary, and 0.8 gives 0.7 and 0.6.
            final double fonteSecundaria = tamanhoFonte - 0.1;
            final double fonteTerciaria = tamanhoFonte - 0.2;
            // Edit fields do not follow the scale proportionally. Any value above 1.0 gives them
            // 1.2, and any value below gives them 0.9.
            double fonteEdicao = 1.2;
            if (tamanhoFonte < 1.0)
                fonteEdicao = 0.9;

            /* Demais. */
            EscalonamentoDeView.aplicarFonte(tvDescProduto, tamanhoFonte);
            EscalonamentoDeView.aplicarFonte(edtQtdeNovo, fonteEdicao);
            EscalonamentoDeView.aplicarFonte(edtValorUnitarioDeVenda, fonteEdicao);
            EscalonamentoDeView.aplicarFonte(edtQtdeContagemEstoque, fonteEdicao);
            EscalonamentoDeView.aplicarFonte(edtQtdeAntigo, fonteEdicao);
            EscalonamentoDeView.aplicarFonte(tvPrecoDeVenda, fonteSecundaria);
            EscalonamentoDeView.aplicarFonte(tvPrecoDeVendaComImposto, fonteSecundaria);
            EscalonamentoDeView.aplicarFonte(tvEstoqueProduto, fonteSecundaria);
            EscalonamentoDeView.aplicarFonte(tvPercMC, fonteSecundaria);
            EscalonamentoDeView.aplicarFonte(tvDescFixaMC, fonteSecundaria);
            EscalonamentoDeView.aplicarFonte(tvDescValorTotalComImpostos, fonteSecundaria);
            EscalonamentoDeView.aplicarFonte(tvVerDescontosAcrescimos, fonteSecundaria);
            EscalonamentoDeView.aplicarFonte(tvCampoLivre1, fonteTerciaria);
            EscalonamentoDeView.aplicarFonte(tvCampoLivre2, fonteTerciaria);
            EscalonamentoDeView.aplicarFonte(tvDescMarca, fonteTerciaria);

        }
    }

    /**
     * Each watcher is expected to sit in its field's tag, and each cast assumes that exact watcher
     * type. A tag of another type throws ClassCastException. A null tag is skipped. Removing the
     * watchers lets a reused row take new text without firing the previous item's listeners.
     */
    public void removerTextWatchers(){
        EdtQtdeIncrementalTextWatcher watcherQtdeAntigo = (EdtQtdeIncrementalTextWatcher)edtQtdeAntigo.getTag();
        if(watcherQtdeAntigo != null){
            edtQtdeAntigo.removeTextChangedListener(watcherQtdeAntigo);
        }
        // This field is a plain MyEditText, yet its tag is read as the same incremental watcher
        // type used for edtQtdeAntigo.
        EdtQtdeIncrementalTextWatcher watcherQtdeContagem = (EdtQtdeIncrementalTextWatcher) edtQtdeContagemEstoque.getTag();
        if(watcherQtdeContagem != null){
            edtQtdeContagemEstoque.removeTextChangedListener(watcherQtdeContagem);
        }
        EdtQtdeDigitadaTextWatcher watcherQtdeNovo = (EdtQtdeDigitadaTextWatcher)edtQtdeNovo.getTag();
        // The tag is left in place after removal. A second call only retries removing a listener
        // that is already gone, which TextView ignores.
        if(watcherQtdeNovo != null){
            edtQtdeNovo.removeTextChangedListener(watcherQtdeNovo);
        }
        EdtPrecoTextWatcher watcherPreco = (EdtPrecoTextWatcher) edtValorUnitarioDeVenda.getTag();
        if(watcherPreco != null){
            edtValorUnitarioDeVenda.removeTextChangedListener(watcherPreco);
        }
        //Redespacho
        EdtValorRedespachoTextWatcher watcherRedespacho = (EdtValorRedespachoTextWatcher) edtValorUnitarioRedespacho.getTag();
        if(watcherRedespacho != null){
            edtValorUnitarioRedespacho.removeTextChangedListener(watcherRedespacho);
        }
    }
}
