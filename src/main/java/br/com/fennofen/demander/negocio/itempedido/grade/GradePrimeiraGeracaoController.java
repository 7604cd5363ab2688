/*
 * Turns a quantity field into a trigger for a product grid dialog and keeps the grid lines chosen
 * in it. The fluent setters must be called before inicializar. inicializar locks the field, loads
 * any stored grid lines for the item being edited from the temporary grid table, and builds the
 * dialog. Confirming the dialog writes its total into the field, passes that total to the save
 * callback and keeps the dialog's lines. Cancelling puts back the sum of the kept lines.
 * salvarGradeProdutos later replaces the stored lines for the item's product, validates them
 * against the item and records a log tag.
 */
package br.com.fennofen.demander.negocio.itempedido.grade;

import android.app.Activity;
import android.view.View;

import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.views.MyDoubleEditText;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoGradeTempDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedidoGrade;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.negocio.gambiarras.UcValidarGradeNoItemPedido;
import br.com.fennofen.demander.negocio.logs.pedido.LogFuncionalidadePedidoController;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.ui.MyGradeProdutoDialog;

import java.util.List;

public class GradePrimeiraGeracaoController {
    private MyGradeProdutoDialog gradeDialog;
    private Activity activity;
    private Produto produto;
    private MyDoubleEditText edtQuantidade;
    private List<ItemPedidoGrade> itensPedidoGrade;
    private AoSalvarGrade executarAoSalvar;
    private ItemPedido itemPedidoEdicao;

//    region SetupEMetodosChamaveis
    public GradePrimeiraGeracaoController setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public GradePrimeiraGeracaoController setItemPedidoEdicao(ItemPedido itemPedido) {
        this.itemPedidoEdicao = itemPedido;
        return this;
    }

    public GradePrimeiraGeracaoController setProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    public GradePrimeiraGeracaoController setEdtQuantidade(MyDoubleEditText edtQuantidade) {
        this.edtQuantidade = edtQuantidade;
        return this;
    }

    public GradePrimeiraGeracaoController setExecutarAoSalvar(AoSalvarGrade executarAoSalvar) {
        this.executarAoSalvar = executarAoSalvar;
        return this;
    }

    /**
     * Requires activity, produto and edtQuantidade to be set. Lines are loaded before the dialog
     * is built because the dialog constructor receives itensPedidoGrade; reversing the two would
     * open the first dialog without the stored lines.
     */
    public GradePrimeiraGeracaoController inicializar() {
        ajustarCampoQtdeParaGradeDeProduto();
        carregarItensPedidoGrade();
        inicializarDialogGrade();

        return this;
    }
//    endregion

    private void carregarItensPedidoGrade() {
        // With no item being edited, itensPedidoGrade keeps its current value, which is null on a
        // fresh controller, so the dialog starts empty.
        if (itemPedidoEdicao == null) {
            return;
        }

        itensPedidoGrade =
                ItemPedidoGradeTempDAO.getInstance().listarByCodProduto(itemPedidoEdicao.getCodProduto());
    }

    private void ajustarCampoQtdeParaGradeDeProduto() {
        // With focus and key input removed, the quantity can only change through the dialog
        // callbacks.
        edtQuantidade.setFocusable(false);
        edtQuantidade.setKeyListener(null);
        // The dialog is rebuilt on every click so that it receives the lines kept from the last
        // confirmation.
        edtQuantidade.setOnClickListener((View view) -> {
            inicializarDialogGrade();
            exibirDialogGradeDeProdutos();
        });
    }

    private void inicializarDialogGrade() {
        gradeDialog = new MyGradeProdutoDialog(activity, produto.getCodigo(), executarAposPreencherGrade, executarAoCancelarGrade, itensPedidoGrade);
    }

    public void exibirDialogGradeDeProdutos() {
        gradeDialog.show();
    }

//    region Runnable

    private final Runnable executarAposPreencherGrade = new Runnable() {
        @Override
        public void run() {
            try {
                edtQuantidade.setValue(gradeDialog.getTotal());

                if (executarAoSalvar != null) {
                    executarAoSalvar.salvar(gradeDialog.getTotal());
                }

                // Lines are kept only on confirmation, so a cancel falls back to what the previous
                // confirmation or the initial load left.
                itensPedidoGrade = gradeDialog.getItensGrade();
            } catch (Exception ex) {
                MetodosBaseActivity.ExibeExceptionAlert(activity, ex);
            }
        }
    };

    private final Runnable executarAoCancelarGrade = new Runnable() {
        @Override
        public void run() {
            try {
                // Restores the field to the kept lines' sum, for example lines of 2 and 3 give 5;
                // with no kept lines it becomes 0.
                edtQuantidade.setValue(obterQtdeTotalItensPedidograde());
            } catch (Exception ex) {
                MetodosBaseActivity.ExibeExceptionAlert(activity, ex);
            }
        }
    };
//    endregion

    public double obterQtdeTotalItensPedidograde() {
        double total = 0;

        // A null or empty list both give 0.
        if (itensPedidoGrade == null || itensPedidoGrade.isEmpty()) {
            return total;
        }

        for (ItemPedidoGrade itemGrade : itensPedidoGrade) {
            total += itemGrade.getQuantidade();
        }

        return total;
    }

    public void salvarGradeProdutos(ItemPedido itemPedido) throws Exception {
        // While editing of the order is blocked, nothing is deleted, saved, validated or logged.
        if (PedidoEmEdicao.getInstance().isEdicaoBloqueada()) {
            return;
        }

        // Stored lines for the product are deleted first. When no lines are kept, the method
        // returns right after this delete, so the product ends with no stored lines and validation
        // and logging are skipped.
        ItemPedidoGradeTempDAO.getInstance().excluirByCodProduto(itemPedido);

        if (obterItensPedidoGrade() != null) {
            ItemPedidoGradeTempDAO.getInstance().salvar(itensPedidoGrade);
        } else {
            return;
        }

        // Validation receives every line in the temporary table, not only this product's, and is
        // told to skip the quantity check.
        List<ItemPedidoGrade> itensPedidoGrades = ItemPedidoGradeTempDAO.getInstance().ListarTodos();

        new UcValidarGradeNoItemPedido().doItemPedido(itemPedido)
                                        .comOsItensDeGrades(itensPedidoGrades)
                                        .naoValidarQtdeGrades()
                                        .executar();

        salvarLog(itemPedido);
    }

    public List<ItemPedidoGrade> obterItensPedidoGrade() {
        return itensPedidoGrade;
    }

    /**
     * Builds one entry per kept line in the form codProdutoGrade:'<code>' qtde:<quantity>; and
     * stores the result under the item's tag with the key salvarGrade, replacing any earlier
     * value.
     */
    private void salvarLog(ItemPedido itemPedido) {
        String log = "";

        StringBuilder sb = new StringBuilder(log);

        for (ItemPedidoGrade item : itensPedidoGrade) {
            sb.append("codProdutoGrade:'").append(item.getCodProdutoGrade()).append("' ")
                    .append("qtde:").append(item.getQuantidade()).append(";");
        }

        LogFuncionalidadePedidoController.adicionarOuSubstituirTag(LogFuncionalidadePedidoController.montarTagItemPedido(itemPedido.getCodProduto()), "salvarGrade", sb.toString());
    }

    /**
     * Callback that receives the dialog total when the grid is confirmed.
     */
    public interface AoSalvarGrade {
        void salvar(Double valorNovo);
    }
}
