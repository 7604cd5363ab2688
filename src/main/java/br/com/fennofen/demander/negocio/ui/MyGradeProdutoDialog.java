/*
 * Builds one label and one number field for each active grid option of the product, keyed in a
 * LinkedHashMap by option so that the order on screen is kept. The list of quantities already
 * chosen both pre-fills the fields and, after OK, holds the result: montarItens replaces it with a
 * new list before aoConfirmar runs. Callers should therefore read getItensGrade or getTotal from
 * inside that callback or later.
 */
package br.com.fennofen.demander.negocio.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.DAO.GradeProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.GradeProduto;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedidoGrade;
import br.com.fennofen.demander.infraestrutura.util.RString;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the quantity of each active grid option (size, colour...) of a product. The quantities
 * already given (itensGrade) fill the fields. Confirming keeps the options with a quantity above
 * zero and runs aoConfirmar; cancelling runs aoCancelar and keeps the previous quantities.
 */
public class MyGradeProdutoDialog {

    private final Activity activity;
    private final String codProduto;
    private final Runnable aoConfirmar;
    private final Runnable aoCancelar;
    /**
     * Not final, because confirming swaps in a new list; until then it is the list passed in, or
     * an empty one.
     */
    private List<ItemPedidoGrade> itensGrade;

    public MyGradeProdutoDialog(Activity activity, String codProduto, Runnable aoConfirmar, Runnable aoCancelar, List<ItemPedidoGrade> itensGrade) {
        this.activity = activity;
        this.codProduto = codProduto;
        this.aoConfirmar = aoConfirmar;
        this.aoCancelar = aoCancelar;
        // Null becomes an empty list, so obterItem and getTotal can iterate without checks.
        this.itensGrade = itensGrade != null ? itensGrade : new ArrayList<>();
    }

    public void show() {
        final Map<GradeProduto, EditText> campos = new LinkedHashMap<>();
        LinearLayout linhas = new LinearLayout(activity);
        linhas.setOrientation(LinearLayout.VERTICAL);
        linhas.setPadding(32, 16, 32, 16);

        for (GradeProduto grade : GradeProdutoDAO.getInstance().ListarByColunaValor("codProduto", codProduto)) {
            // A null active flag counts as inactive.
            if (!Boolean.TRUE.equals(grade.getAtivo())) {
                continue;
            }
            LinearLayout linha = new LinearLayout(activity);
            TextView descricao = new TextView(activity);
            descricao.setText(grade.getDescricao());
            linha.addView(descricao, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            EditText quantidade = new EditText(activity);
            quantidade.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            ItemPedidoGrade existente = obterItem(grade.getCodProdutoGrade());
            // A stored quantity of zero or below leaves the field blank rather than showing 0.
            if (existente != null && existente.getQuantidade() > 0) {
                quantidade.setText(String.valueOf(existente.getQuantidade()));
            }
            linha.addView(quantidade, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            linhas.addView(linha);
            campos.put(grade, quantidade);
        }

        ScrollView scroll = new ScrollView(activity);
        scroll.addView(linhas);

        new AlertDialog.Builder(activity)
                .setView(scroll)
                .setCancelable(false)
                .setPositiveButton(RString.obter(R.string.ok), (dialog, which) -> {
                    // The list is replaced before the callback runs, so the callback sees the new
                    // quantities.
                    itensGrade = montarItens(campos);
                    aoConfirmar.run();
                })
                .setNegativeButton(RString.obter(R.string.Cancelar), (dialog, which) -> aoCancelar.run())
                .show();
    }

    /** Sum of the accepted quantities. */
    public double getTotal() {
        // Before any confirm this sums the list passed in; for example, quantities of 2 and 3.5
        // give 5.5.
        double total = 0;
        for (ItemPedidoGrade item : itensGrade) {
            total += item.getQuantidade();
        }
        return total;
    }

    public List<ItemPedidoGrade> getItensGrade() {
        return itensGrade;
    }

    private List<ItemPedidoGrade> montarItens(Map<GradeProduto, EditText> campos) {
        List<ItemPedidoGrade> itens = new ArrayList<>();
        for (Map.Entry<GradeProduto, EditText> campo : campos.entrySet()) {
            // Accepts a decimal comma: "2,5" becomes "2.5" and parses to 2.5.
            String texto = campo.getValue().getText().toString().trim().replace(',', '.');
            double quantidade;
            try {
                quantidade = texto.isEmpty() ? 0 : Double.parseDouble(texto);
            } catch (NumberFormatException e) {
                // Unparseable text counts as 0 and drops the option, just as a blank field does.
                quantidade = 0;
            }
            // Options left at 0 or below are left out of the result. Earlier items whose option is
            // no longer active are left out too, since only the fields on screen are read.
            if (quantidade <= 0) {
                continue;
            }
            // An existing item object is reused and only its quantity is overwritten, so any other
            // fields it carries are kept; only new options get a fresh item.
            ItemPedidoGrade item = obterItem(campo.getKey().getCodProdutoGrade());
            if (item == null) {
                item = new ItemPedidoGrade();
                item.setCodProduto(codProduto);
                item.setCodProdutoGrade(campo.getKey().getCodProdutoGrade());
            }
            item.setQuantidade(quantidade);
            itens.add(item);
        }
        return itens;
    }

    /**
     * Linear search that returns the first item with that grid code, or null.
     */
    private ItemPedidoGrade obterItem(String codProdutoGrade) {
        for (ItemPedidoGrade item : itensGrade) {
            if (codProdutoGrade.equals(item.getCodProdutoGrade())) {
                return item;
            }
        }
        return null;
    }
}
