/*
 * Fills a TableLayout with a header and one row per CenarioHistoricoCompra, showing type, order
 * number, quantity, unit price and date. Callers set the context, table and scenarios through the
 * chained setters and then call executar. executar validates its input, decides whether a stock
 * column is needed, and adds the header before the rows. Every cell is inflated from the same
 * TextView layout and scaled by fatorFonte.
 */
package br.com.fennofen.demander.negocio.itempedido.ultimosprecos;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao_tela.EscalonamentoDeView;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.util.List;

public class ConstrutorTabelaUltimaVendas {

    private Context context;
    private TableLayout tableLayout;
    private List<CenarioHistoricoCompra> cenarios;

    /**
     * Set by carregarAtributosInternos on each executar run; true when any scenario carries a
     * non-empty estoque according to Util.isNotEmpty.
     */
    private boolean temEstoque;
    private boolean exibirContagemEstoque = false;

    /**
     * Multiplier passed to EscalonamentoDeView.aplicarFonte for every cell; it stays 1.0 unless
     * setFatorFonte changes it.
     */
    private double fatorFonte = 1.0;


    public ConstrutorTabelaUltimaVendas setContext(Context context) {
        this.context = context;
        return this;
    }

    public ConstrutorTabelaUltimaVendas setTableLayout(TableLayout tableLayout) {
        this.tableLayout = tableLayout;
        return this;
    }

    public ConstrutorTabelaUltimaVendas setCenarios(List<CenarioHistoricoCompra> cenarios) {
        this.cenarios = cenarios;
        return this;
    }

    public ConstrutorTabelaUltimaVendas setExibirContagemEstoque(boolean exibirContagemEstoque) {
        this.exibirContagemEstoque = exibirContagemEstoque;
        return this;
    }

    public ConstrutorTabelaUltimaVendas setFatorFonte(double fatorFonte) {
        this.fatorFonte = fatorFonte;
        return this;
    }

    /**
     * A missing context or table raises an exception that the catch below swallows, so nothing is
     * drawn and the caller gets no error. A null or empty scenario list also leaves the table
     * untouched.
     */
    public void executar() {
        try {
            if (context == null) {
                throw new ETryedExceptionSemSentry("Atributo context e obrigatorio.");
            }
            if (tableLayout == null) {
                throw new ETryedExceptionSemSentry("Atributo tableLayout e obrigatorio.");
            }

            if (cenarios == null || cenarios.isEmpty()) {
                return;
            }

            // Must run before the header is built, because temEstoque decides whether the header
            // gets its stock column.
            carregarAtributosInternos();

            adicionarCabecalho();

            for (CenarioHistoricoCompra item : cenarios) {
                adicionarLinha(item);
            }
        } catch (Exception exception) {
            // Falhas na montagem da tabela são ignoradas
        }
    }

    private void adicionarCabecalho() {
        TableRow row = new TableRow(context);

        adicionarCelula(row, "Tipo");
        adicionarCelula(row, "Número");
        adicionarCelula(row, "Qtde");
        adicionarCelula(row, "R$ Unit.");
        adicionarCelula(row, "Data");

        // adicionarLinha uses the same two-flag test, which keeps the header and the rows at the
        // same column count. For example, if exibirContagemEstoque is true but every estoque is
        // empty, both get five columns.
        if (exibirContagemEstoque && temEstoque) {
            adicionarCelula(row, "Estoque");
        }
        tableLayout.addView(row);
    }

    private void adicionarLinha(CenarioHistoricoCompra item) {
        TableRow row = new TableRow(context);

        adicionarCelula(row, item.obterDescTipoPedido());
        adicionarCelulaAlinhaDireita(row, item.numPedido);
        adicionarCelulaAlinhaDireita(row, item.quantidade);
        adicionarCelulaAlinhaDireita(row, item.valorUnitario);
        adicionarCelula(row, item.data);

        if (exibirContagemEstoque && temEstoque) {
            adicionarCelulaAlinhaDireita(row, item.estoque);
        }

        tableLayout.addView(row);
    }

    private void adicionarCelula(TableRow row, String conteudo) {
        adicionarCelula(row, conteudo, Gravity.LEFT);
    }

    private void adicionarCelulaAlinhaDireita(TableRow row, String conteudo) {
        adicionarCelula(row, conteudo, Gravity.RIGHT);
    }

    /**
     * Inflating with a null parent leaves the view free for row.addView to attach. Long text is
     * cut in the middle and held to one line.
     */
    private void adicionarCelula(TableRow row, String conteudo, int gravity) {
        TextView tv = (TextView) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.textview_table_historico_compras, null);

        tv.setGravity(gravity);
        tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        tv.setText(conteudo);
        tv.setMaxLines(1);
        row.addView(tv);

        EscalonamentoDeView.aplicarFonte(tv, fatorFonte);
    }

    private void carregarAtributosInternos() {
        this.temEstoque = cenarios.stream().anyMatch(c -> Util.isNotEmpty(c.estoque));
    }
}
