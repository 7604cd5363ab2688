/*
 * Holds the views of one item row so they are looked up once per inflated row, not on every bind.
 * carregarHolder finds each view by id in the given row, fills a new holder with them and stores
 * that holder in the row's tag. The caller keeps and uses the returned holder. The fields are
 * grouped by row line: LinearLayout fields (ll…) sit next to the TextView fields of the same line.
 * The grade fields cover the variation table and its expand or collapse control.
 */
package br.com.fennofen.demander.aplicacao.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import br.com.fennofen.demander.R;

/**
 * Views of one row of the order items tab (row_item_pedido), looked up once per inflated row.
 */
public class ItemPedidoHolder {
    /**
     * The product's description and reference lines, filled at the top of the row.
     */
    public TextView tvDescProduto;
    public TextView tvReferencia;
    public TextView tvDescricaoReferencia;
    /**
     * Quantity line: llQtde is its LinearLayout and tvDescQtde is its text.
     */
    public LinearLayout llQtde;
    public TextView tvDescQtde;
    public LinearLayout llValorTabela;
    public TextView tvPrecoTabela;
    public TextView tvDescPrecoTabela;
    public LinearLayout llValorUnitario;
    public TextView tvDescValorUnitario;
    public LinearLayout llValorUnitEmbalagem;
    public TextView tvValorPorUnidadeEmbalagem;
    public TextView tvDescValorPorUnidadeEmbalagem;
    public LinearLayout llValorTotal;
    public TextView tvDescValorTotal;
    /**
     * Discount or surcharge of the item, as a percentage and, under its own title, in currency.
     */
    public TextView tvDescontoAcrescimo;
    public TextView tvDescDescontoAcrescimo;
    public TextView tvTituloValorDescontoAcrescimo;
    public TextView tvValorRsDescontoAcrescimo;
    public TextView tvDescIpiIcms;
    /**
     * Cancelled, invoiced and pending-invoice quantities each have their own layout and text.
     */
    public LinearLayout llQtdeCancelado;
    public TextView tvDescQtdeCancelado;
    public LinearLayout llQtdeFaturado;
    public TextView tvDescQtdeFaturado;
    public LinearLayout llFaturamentoPendente;
    public TextView tvFaturaPendente;
    public TextView tvDescFaturaPendente;
    /**
     * Flex balance lines: the total and the blocked amount, each with its own layout.
     */
    public LinearLayout llValorSaldoFlex;
    public TextView tvDescFlexTotal;
    public LinearLayout llFlexBloqueado;
    public TextView tvDescFlexBloqueado;
    public LinearLayout llMargemContribuicao;
    public TextView tvPercMargemContribuicao;
    /* Grade por matriz: a tabela das variações e o botão que a expande ou recolhe. */
    public LinearLayout layoutExpansivelGradeMatriz;
    public TextView btnExpandirOcultar;
    public TableLayout myTableLayoutGrade;

    /**
     * Builds the holder of a newly inflated row and keeps it in the row's tag, where recycled rows
     * find it again. The return value is the holder to use.
     */
    public ItemPedidoHolder carregarHolder(View v) {
        // The fields are set on this new instance, not on the receiver, so any holder, even an
        // empty one, can build holders for other rows.
        ItemPedidoHolder holder = new ItemPedidoHolder();
        // findViewById returns null for an id missing from the inflated layout. That field then
        // stays null with no error here, so code that uses a field must allow for it.
        holder.tvDescProduto = v.findViewById(R.id.tvDescProduto);
        holder.tvReferencia = v.findViewById(R.id.tvReferencia);
        holder.tvDescricaoReferencia = v.findViewById(R.id.tvDescricaoReferencia);
        holder.llQtde = v.findViewById(R.id.llQtde);
        holder.tvDescQtde = v.findViewById(R.id.tvDescQtde);
        holder.llValorTabela = v.findViewById(R.id.llValorTabela);
        holder.tvPrecoTabela = v.findViewById(R.id.tvPrecoTabela);
        holder.tvDescPrecoTabela = v.findViewById(R.id.tvDescPrecoTabela);
        holder.llValorUnitario = v.findViewById(R.id.llValorUnitario);
        holder.tvDescValorUnitario = v.findViewById(R.id.tvDescValorUnitario);
        holder.llValorUnitEmbalagem = v.findViewById(R.id.llValorUnitEmbalagem);
        holder.tvValorPorUnidadeEmbalagem = v.findViewById(R.id.tvValorPorUnidadeEmbalagem);
        holder.tvDescValorPorUnidadeEmbalagem = v.findViewById(R.id.tvDescValorPorUnidadeEmbalagem);
        holder.llValorTotal = v.findViewById(R.id.llValorTotal);
        holder.tvDescValorTotal = v.findViewById(R.id.tvDescValorTotal);
        holder.tvDescontoAcrescimo = v.findViewById(R.id.tvDescontoAcrescimo);
        holder.tvDescDescontoAcrescimo = v.findViewById(R.id.tvDescDescontoAcrescimo);
        holder.tvTituloValorDescontoAcrescimo = v.findViewById(R.id.tvTituloValorDescontoAcrescimo);
        holder.tvValorRsDescontoAcrescimo = v.findViewById(R.id.tvValorRsDescontoAcrescimo);
        holder.tvDescIpiIcms = v.findViewById(R.id.tvDescIpiIcms);
        holder.llQtdeCancelado = v.findViewById(R.id.llQtdeCancelado);
        holder.tvDescQtdeCancelado = v.findViewById(R.id.tvDescQtdeCancelado);
        holder.llQtdeFaturado = v.findViewById(R.id.llQtdeFaturado);
        holder.tvDescQtdeFaturado = v.findViewById(R.id.tvDescQtdeFaturado);
        holder.llFaturamentoPendente = v.findViewById(R.id.llFaturamentoPendente);
        holder.tvFaturaPendente = v.findViewById(R.id.tvFaturaPendente);
        holder.tvDescFaturaPendente = v.findViewById(R.id.tvDescFaturaPendente);
        holder.llValorSaldoFlex = v.findViewById(R.id.llValorSaldoFlex);
        holder.tvDescFlexTotal = v.findViewById(R.id.tvDescFlexTotal);
        holder.llFlexBloqueado = v.findViewById(R.id.llFlexBloqueado);
        holder.tvDescFlexBloqueado = v.findViewById(R.id.tvDescFlexBloqueado);
        holder.llMargemContribuicao = v.findViewById(R.id.llMargemContribuicao);
        holder.tvPercMargemContribuicao = v.findViewById(R.id.tvPercMargemContribuicao);
        holder.layoutExpansivelGradeMatriz = v.findViewById(R.id.layoutExpansivelGradeMatriz);
        holder.btnExpandirOcultar = v.findViewById(R.id.btnExpandirOcultar);
        // The field name and the layout id differ here (myTableLayoutGrade against
        // myTableLayoutGradeMatriz), so renaming either one means changing this line.
        holder.myTableLayoutGrade = v.findViewById(R.id.myTableLayoutGradeMatriz);
        // This replaces any tag the row already had. Code that reads the tag back casts it to
        // ItemPedidoHolder and relies on this call having run once for the inflated view.
        v.setTag(holder);
        return holder;
    }
}
