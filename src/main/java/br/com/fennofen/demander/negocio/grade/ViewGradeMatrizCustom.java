/*
 * Builds an Android TableLayout of grid rows inside an order-item holder or quick-order holder,
 * with one row per order item giving its variation descriptions, quantity and total value. Callers
 * set things up through the chained setters and then call carregar. carregar asks the subclass
 * whether a valid matrix grid exists, opens its own Realm when none was given, and runs the
 * subclass hooks; the layout hook is expected to call construirTabela, which fetches the items and
 * fills the rows. A holder setter must run first, because tableLayout and btnExpandirOcultar are
 * only assigned there. carregar and the expand button's click handler share the realm field, and
 * each of them opens and closes its own Realm when the field is null.
 */
package br.com.fennofen.demander.negocio.grade;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.holder.ItemPedidoHolder;
import br.com.fennofen.demander.aplicacao.holder.PedidoRapidoHolder;
import br.com.fennofen.demander.dominio.realm.model.TipoGrade;
import br.com.fennofen.demander.dominio.realm.model.TipoGradeVariacao;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.util.Formatacao;

import io.realm.Realm;

import java.util.List;

public abstract class ViewGradeMatrizCustom {

    public Activity context;
    public boolean mudarCorDaLinha = false;
    public ItemPedido itemPedido;
    public ItemPedidoHolder itemPedidoHolder;
    public PedidoRapidoHolder pedidoRapidoHolder;
    public Realm realm;
    public Produto produto;

    /**
     * Returning true makes carregar stop before any Realm is opened or any view is changed.
     */
    protected abstract boolean naoTemGradePorMatrizValida() throws Exception;

    protected abstract void ajustarVisibilidadeDeCampos() throws Exception;

    /**
     * Must not return null, because construirTabela calls size() on the result.
     */
    protected abstract List<ItemPedido> obterListaItensDoPedido() throws Exception;

    /**
     * Runs last in carregar while the Realm is open; it is the step that is expected to call
     * construirTabela.
     */
    protected abstract void montarLeiauteExpansivelGrade() throws Exception;


    /*
        dados de controle
     */
    private TableLayout tableLayout;
    /**
     * Comes from whichever holder setter ran last, like tableLayout.
     */
    private TextView btnExpandirOcultar;
    /**
     * True while every item row is shown and the button reads "Ocultar"; each click flips it after
     * the table has been rebuilt.
     */
    public boolean isTabelaExpandida = false;
    /**
     * Records that carregar opened the Realm itself, so its finally block closes only that Realm
     * and leaves one passed in through setRealm open.
     */
    private boolean precisaFecharRealm = false;
    private int indexColunaStretch = 3;

    /**
     * Also takes the table and the button from the holder; a later call to setPedidoRapidoHolder
     * replaces both.
     */
    public ViewGradeMatrizCustom setItemPedidoHolder(ItemPedidoHolder itemPedidoHolder) {
        this.itemPedidoHolder = itemPedidoHolder;
        tableLayout = itemPedidoHolder.myTableLayoutGrade;
        btnExpandirOcultar = itemPedidoHolder.btnExpandirOcultar;
        return this;
    }

    public ViewGradeMatrizCustom setPedidoRapidoHolder(PedidoRapidoHolder pedidoRapidoHolder) {
        this.pedidoRapidoHolder = pedidoRapidoHolder;
        tableLayout = pedidoRapidoHolder.myTableLayoutGrade;
        btnExpandirOcultar = pedidoRapidoHolder.btnExpandirOcultar;
        return this;
    }


    public ViewGradeMatrizCustom setItemPedido(ItemPedido itemPedido) {
        this.itemPedido = itemPedido;
        return this;
    }

    public ViewGradeMatrizCustom setContext(Activity context) {
        this.context = context;
        return this;
    }

    public ViewGradeMatrizCustom setProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    public ViewGradeMatrizCustom setRealm(Realm realm) {
        this.realm = realm;
        return this;
    }

    public ViewGradeMatrizCustom setMudarCorDaLinha(boolean mudarCorDaLinha) {
        this.mudarCorDaLinha = mudarCorDaLinha;
        return this;
    }

    /**
     * Any exception from the hooks is shown as an alert on context, so setContext must be called
     * before this.
     */
    public void carregar() {


        try {

            if (naoTemGradePorMatrizValida()) {
                return;
            }

            // sem Realm informado, abre um próprio e o fecha ao final
            if (realm == null) {
                realm = RealmUtils.getRealm();
                precisaFecharRealm = true;
            }

            ajustarVisibilidadeDeCampos();

            montarLeiauteExpansivelGrade();

        } catch (Exception ex) {
            MetodosBaseActivity.ExibeExceptionAlert(context, ex);
        } finally {
            // Runs on the early return as well, but in that case the flag is still false. Setting
            // realm back to null makes the next carregar open a new Realm instead of reusing a
            // closed one.
            if (precisaFecharRealm && realm != null) {
                realm.close();
                realm = null;
                precisaFecharRealm = false;
            }
        }

    }

    /**
     * Clearing the table first stops repeated calls from adding rows again; the table also starts
     * collapsed.
     */
    protected void construirTabela() throws Exception {

        tableLayout.removeAllViews();
        isTabelaExpandida = false;

        List<ItemPedido> itens = obterListaItensDoPedido();

        // With more than two items, only the first one is shown until the button is clicked. For
        // example, 5 items give one row and "Ver mais (+4)", which counts the hidden rows. With
        // one or two items the button is hidden and every row is shown.
        if (itens.size() > 2) {

            preencherTabelaOculta(itens.get(0));
            final String textoExpandir = "Ver mais (+" + (itens.size() - 1) + ")";
            btnExpandirOcultar.setVisibility(View.VISIBLE);
            btnExpandirOcultar.setText(textoExpandir);
            // The handler runs after carregar's finally block may already have closed the Realm
            // and set it to null, so it opens its own Realm when the field is null and closes it
            // afterwards. itens and textoExpandir are the values captured from this call.
            btnExpandirOcultar.setOnClickListener(view -> {

                final boolean abrirRealm = realm == null;
                if (abrirRealm) {
                    realm = RealmUtils.getRealm();
                }
                try {
                    if (isTabelaExpandida) {
                        tableLayout.removeAllViews();
                        preencherTabelaOculta(itens.get(0));
                        btnExpandirOcultar.setText(textoExpandir);
                    } else {
                        tableLayout.removeAllViews();

                        preecnherTabelaExpandida(itens);
                        btnExpandirOcultar.setText("Ocultar");
                    }

                    // If refilling the table throws, the flip is skipped and the flag keeps its
                    // old value.
                    isTabelaExpandida = !isTabelaExpandida;
                } finally {
                    if (abrirRealm && realm != null) {
                        realm.close();
                        realm = null;
                    }
                }
            });
        } else {
            btnExpandirOcultar.setVisibility(View.GONE);
            preecnherTabelaExpandida(itens);
        }

        // When the product has both grid types, columns 0 and 1 hold the two variation
        // descriptions, and these are stretched to fill the width.
        tableLayout.setColumnStretchable(0, true);
        tableLayout.setColumnStretchable(1, true);

    }


    /**
     * The collapsed view is a header built from this item's product, followed by only this item's
     * row.
     */
    private void preencherTabelaOculta(ItemPedido itemItenTabela) {

        preencherLinhaCabecalhoGrade(itemItenTabela.getProduto(), realm);

        // The total includes taxes and uses the number of product decimal places from the client
        // configuration.
        preencherLinhaGrade(itemItenTabela.getProduto(), realm,
                itemItenTabela.getQuantidadeUnidade(),
                Formatacao.FormatarMoedaPorCasasDecimais(itemItenTabela.getValorTotalComImpostos(), Util.getClienteFennofen().getQtdeCasasDecimaisProduto()));

    }


    /**
     * The header comes from the first item's product only, so the column titles follow that
     * product's grid types; an empty list adds no rows at all.
     */
    private void preecnherTabelaExpandida(List<ItemPedido> itens) {
        boolean primeiraPassagem = false;

        for (ItemPedido itemItenTabela : itens) {

            Produto produto = itemItenTabela.getProduto();

            if (!primeiraPassagem) {
                preencherLinhaCabecalhoGrade(produto, realm);

                primeiraPassagem = true;
            }

            preencherLinhaGrade(produto, realm,
                    itemItenTabela.getQuantidadeUnidade(),
                    Formatacao.FormatarMoedaPorCasasDecimais(itemItenTabela.getValorTotalComImpostos(), Util.getClienteFennofen().getQtdeCasasDecimaisProduto()));
        }
    }

    /**
     * Each grid type that exists adds a bold title cell; a missing one leaves its column out. The
     * row then ends with "Qtde" and "Valor total", right-aligned.
     */
    private void preencherLinhaCabecalhoGrade(Produto produto, Realm realm) {


        final TipoGrade tipoGrade1 = produto.obterTipoGrade1(realm);
        final TipoGrade tipoGrade2 = produto.obterTipoGrade2(realm);


        TableRow row = new TableRow(context);

        if (tipoGrade1 != null) {
            adicionarCelulaBold(row, tipoGrade1.getDescTipoGrade());
        }
        if (tipoGrade2 != null) {
            adicionarCelulaBold(row, tipoGrade2.getDescTipoGrade());
        }

        adicionarCelulaBold(row, "Qtde");

        adicionarCelulaValorBold(row, "Valor total");

        // 3 com os dois tipos de grade, 2 caso contrário
        indexColunaStretch = 2;
        if (tipoGrade1 != null && tipoGrade2 != null) {
            indexColunaStretch++;
        }


        tableLayout.addView(row);

    }

    /**
     * A variation cell is added only when the product has that variation, so a row lines up with
     * the header only when its product has variations for the same grid types as the header's
     * product.
     */
    private void preencherLinhaGrade(Produto produto,
                                     Realm realm,
                                     String quantidade,
                                     String totalValor) {


        final TipoGradeVariacao tipoGradeVariacao1 = produto.obterTipoGradeVariacao1(realm);
        final TipoGradeVariacao tipoGradeVariacao2 = produto.obterTipoGradeVariacao2(realm);

        TableRow row = new TableRow(context);
        if (tipoGradeVariacao1 != null) {
            adicionarCelula(row, tipoGradeVariacao1.getDescTipoGradeVariacao());
        }
        if (tipoGradeVariacao2 != null) {
            adicionarCelula(row, tipoGradeVariacao2.getDescTipoGradeVariacao());
        }

        adicionarCelulaValor(row, quantidade);

        adicionarCelulaValor(row, totalValor);

        tableLayout.addView(row);

    }

    private void adicionarCelula(TableRow row, String output) {

        adicionarCelula(row, output, Gravity.LEFT, Typeface.NORMAL);
    }

    private void adicionarCelulaBold(TableRow row, String output) {

        adicionarCelula(row, output, Gravity.LEFT, Typeface.BOLD);
    }

    private void adicionarCelulaValor(TableRow row, String output) {

        adicionarCelula(row, output, Gravity.RIGHT, Typeface.NORMAL);
    }

    private void adicionarCelulaValorBold(TableRow row, String output) {

        adicionarCelula(row, output, Gravity.RIGHT, Typeface.BOLD);
    }

    /**
     * Each cell is inflated from the layout resource with no parent. It shows a single line cut in
     * the middle when too long, with 13 sp text and 12/6 pixel padding.
     */
    private void adicionarCelula(TableRow row, String output,
                                 int gravity, int style) {


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView tv = (TextView) inflater.inflate(R.layout.textview_table_historico_compras, null);
        tv.setGravity(gravity);
        tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        tv.setText(output);
        tv.setMaxLines(1);
        tv.setTextSize(13);
        tv.setTypeface(Typeface.defaultFromStyle(style));
        tv.setPadding(12, 6, 12, 6);

        row.addView(tv);

    }

}
