/*
 * Decides when the reserved-stock table must be rebuilt, rebuilds it on a background AsyncTask
 * through UcPopularEstoqueReservado, and offers thin wrappers that query available stock through
 * use-case classes. One shared instance remembers the stock kind, branch code and order type code
 * of the last rebuild. A later call starts a new rebuild only when the one value that matters for
 * the new stock kind has changed, or when the rebuild is forced. Building an instance deletes
 * every EstoqueReservado row in Realm. isPopulandoTabela is true from the task's pre-execute step
 * until its post-execute step.
 */
package br.com.fennofen.demander.negocio.estoque;

import android.os.AsyncTask;

import br.com.fennofen.demander.dominio.realm.model.EstoqueReservado;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.estoque.enums.ComportamentoEstoque;
import br.com.fennofen.demander.negocio.estoque.enums.TipoEstoque;
import br.com.fennofen.demander.negocio.estoque.model.ProdutoPedidoQtdeVendida;
import br.com.fennofen.demander.negocio.estoque.uc.UcBuscarEstoqueDisponivel;
import br.com.fennofen.demander.negocio.estoque.uc.UcBuscarEstoqueDisponivelDaFilial;
import br.com.fennofen.demander.negocio.estoque.uc.UcBuscarProdutoPedidoQtdeVendida;
import br.com.fennofen.demander.negocio.estoque.uc.UcPopularEstoqueReservado;

import io.realm.Realm;

import java.util.List;

public class CtrlSaldoEstoque {
    private TipoEstoque tipoEstoqueAtual;
    /**
     * Polled by callers through isPopulandoTabela while a background rebuild is running.
     */
    private boolean isPopulandoTabela = false;
    /**
     * A field rather than a local, so a true value left by an earlier call is only reset by
     * onPostExecute or by the product-stock branch.
     */
    private boolean repopularTabela = false;
    /**
     * -1 means no order type is remembered, so any pronta-entrega type code other than -1 triggers
     * a rebuild.
     */
    private int codTipoPedidoAtual = -1;

    private String codFilialAtual;
    private AsyncTask<Void, Void, String> task;

    private static CtrlSaldoEstoque instance;

    /**
     * Creating the instance here also empties the reserved-stock table.
     */
    public static CtrlSaldoEstoque getInstance() {
        if (instance == null) {
            instance = newInstance();
        }

        return instance;
    }

    /**
     * Always replaces the shared instance, which discards the remembered kind, branch and order
     * type, and wipes the reserved rows.
     */
    public static CtrlSaldoEstoque newInstance() {
        instance = new CtrlSaldoEstoque();
        instance.limparEstoqueReservado();

        return instance;
    }

    public boolean isPopulandoTabela() { return isPopulandoTabela; }

    /**
     * Forces a rebuild for the branch with a null order type, skipping the change checks.
     */
    public void calcularEstoqueReservado(String codFilial, String uniqueIdPedido) {
        calcularEstoqueReservado(codFilial,  null, uniqueIdPedido, true);
    }

    /**
     * Rebuilds only if the stock kind, branch or order type differs from the last rebuild.
     */
    public void calcularEstoqueReservado(String codFilial, ConfigTipoPedido tipoPedido, String uniqueIdPedido) {
        calcularEstoqueReservado(codFilial, tipoPedido, uniqueIdPedido , false);
    }

    private void calcularEstoqueReservado(String codFilial, ConfigTipoPedido tipoPedido, String uniqueIdPedido, boolean forcarPopulacao) {
        // With stock control off, nothing runs and the remembered state stays unchanged.
        if (ComportamentoEstoque.naoControla()) return;

        if (forcarPopulacao) {

            runTaskPopularTabela(codFilial, tipoPedido, uniqueIdPedido);
            return;
        }

        if (tipoPedido == null) {
            // Example: after this reset, a later call with an unchanged pronta-entrega kind and
            // type code 5 compares 5 != -1 and rebuilds.
            codTipoPedidoAtual = -1;
            return;
        }

        TipoEstoque novoTipoEstoque = TipoEstoque.obter(tipoPedido);

        // Handles the first call, or a switch between stock kinds.
        if (tipoEstoqueAtual == null || tipoEstoqueAtual != novoTipoEstoque)
            repopularTabela = true;

        else if (novoTipoEstoque.isEstoqueFilial()) {

            // Branch stock depends only on the branch, so a change of order type with the same
            // branch does not rebuild.
            if (!Util.isEquals(this.codFilialAtual, codFilial))
                repopularTabela = true;

        } else if (novoTipoEstoque.isEstoqueProntaEntrega()) {

            // Pronta-entrega stock is rebuilt when the order type code changes.
            if (codTipoPedidoAtual != tipoPedido.getCodTipoPedido())
                repopularTabela = true;
        } else {

            repopularTabela = false;
        }

        if (repopularTabela) {

            // The branch and type are stored before the empty-branch check, but the stock kind is
            // not.
            this.codFilialAtual = codFilial;
            this.codTipoPedidoAtual = tipoPedido.getCodTipoPedido();

            // Branch stock with no branch starts no task. tipoEstoqueAtual keeps its old value, so
            // the next call still sees a kind change and tries again.
            if (novoTipoEstoque.isEstoqueFilial() && Util.isEmpty(this.codFilialAtual))
                return;

            else {
                this.tipoEstoqueAtual = novoTipoEstoque;
                runTaskPopularTabela(codFilial, tipoPedido, uniqueIdPedido);
            }
        }
    }

    private void runTaskPopularTabela(final String codFilial, final ConfigTipoPedido tipoPedido, final String uniqueIdPedido) {
        // Cancelling a task skips its onPostExecute, so the flags are cleared only by the newest
        // task that finishes.
        if (task != null) task.cancel(true);

        task = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                isPopulandoTabela = true;
            }

            @Override
            protected String doInBackground(Void... voids) {
                // Runs on a pool thread. cancel(true) interrupts the thread, but the use case may
                // still run to the end.
                new UcPopularEstoqueReservado()
                        .setCodFilial(codFilial)
                        .setTipoPedido(tipoPedido)
                        .setUniqueIdPedido(uniqueIdPedido)
                        .executar();

                return "";
            }

            @Override
            protected void onPostExecute(String resultado) {
                super.onPostExecute(resultado);
                repopularTabela = false;
                isPopulandoTabela = false;
            }
        };

        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public double obterEstoqueDisponivel(Produto produto){
        return new UcBuscarEstoqueDisponivel().setProduto(produto).executar();
    }

    public double obterSaldoEstoqueDisponivelDaFilial(String codProduto, String codFilial){
        return new UcBuscarEstoqueDisponivelDaFilial().setCodProduto(codProduto).setCodFilial(codFilial).executar();
    }

    public List<ProdutoPedidoQtdeVendida> obterProdutoPedidosQtdeVendida(String codProduto, String codFilial, String uniqueIDPedido, String dataEstoque) {
        return new UcBuscarProdutoPedidoQtdeVendida()
                .setCodProduto(codProduto)
                .setCodFilial(codFilial)
                .setDataHoraEstoque(dataEstoque)
                .setUniqueIDPedido(uniqueIDPedido)
                .executar();
    }

    public String getSaldoDisponivelComUnidade(Produto produto){
        // Formats the balance with Formatacao.formatarMilhar, then adds a space and the product's
        // sale unit.
        return Formatacao.formatarMilhar(obterEstoqueDisponivel(produto)) + " " + produto.getUnidadeVenda();
    }

    public String getSaldoDisponivelDaFilialComUnidade(Produto produto, String codFilial) {
        return Formatacao.formatarMilhar(obterSaldoEstoqueDisponivelDaFilial(produto.getCodigo(), codFilial)) + " " + produto.getUnidadeVenda();
    }

    private void limparEstoqueReservado() {
        // try-with-resources closes the Realm even if the delete fails. The delete runs inside a
        // write transaction.
        try (Realm realm = RealmUtils.getRealm()) {
            realm.beginTransaction();
            realm.delete(EstoqueReservado.class);
            realm.commitTransaction();
        }
    }
}
