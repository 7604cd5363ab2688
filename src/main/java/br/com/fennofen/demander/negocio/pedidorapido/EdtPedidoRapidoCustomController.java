/*
 * Base for the controllers that edit one product's order line on the quick-order screen:
 * subclasses supply initialisation, the price and tax recalculation, and the reaction to typed
 * text, while this class saves, deletes and validates the item. A change runs through
 * recalcularEValidarItem. Off the UI thread, it recalculates the item and writes it to Realm (or
 * deletes it at quantity zero), checks the credit limit and runs the item rules. Back on the UI
 * thread, it hands the outcome to every registered listener through the shared
 * CenarioAlteracaoItemPedido and asks the screen to refresh. The setters return this, so
 * configuration can be chained before inicializar.
 */
package br.com.fennofen.demander.negocio.pedidorapido;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.activities.actPedidoRapido;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.views.MyDoubleEditText;
import br.com.fennofen.demander.dominio.realm.model.ItemPedidoRealmModel;
import br.com.fennofen.demander.dominio.realm.model.TributacaoConfig;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.realm.CustomRealmQuerys;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.historico_compras.services.ServiceAlertaHistoricoCompras;
import br.com.fennofen.demander.negocio.itempedido.FluxoValidacaoRegrasItemPedido;
import br.com.fennofen.demander.negocio.itempedido.grade.GradePrimeiraGeracaoController;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.Formatacao;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public abstract class EdtPedidoRapidoCustomController {

    public Activity activity;
    /**
     * Used by carregarItemPedidoDoBanco on the caller's thread; the background save opens its own
     * Realm, since a Realm instance may only be used on the thread that opened it.
     */
    public Realm realm;

    public OnAlterarPedidoRapido onAlterarPedidoRapido;

    public Produto produto;

    /**
     * Listeners are notified in registration order.
     */
    public final List<OnAlterarQtdeIncremental> onAlteraQuantidade = new ArrayList<>();
    public MyDoubleEditText edtValorUnitarioDeVenda;
    public ItemPedido itemPedido;
    public TributacaoConfig tributacaoConfig;

    /**
     * Must be set whenever listeners are registered, because the post-execute step writes into it
     * before calling each one.
     */
    public CenarioAlteracaoItemPedido cenarioAlteracaoItemPedido;

    public GradePrimeiraGeracaoController gradePrimeiraGeracaoController;

    public EdtPedidoRapidoCustomController setCenarioAlteracaoItemPedido(CenarioAlteracaoItemPedido cenarioAlteracaoItemPedido) {
        this.cenarioAlteracaoItemPedido = cenarioAlteracaoItemPedido;
        return this;
    }

    public EdtPedidoRapidoCustomController setRealm(Realm realm) {
        this.realm = realm;
        return this;
    }

    public EdtPedidoRapidoCustomController setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public EdtPedidoRapidoCustomController setOnAlterarPedidoRapido(OnAlterarPedidoRapido onAlterarPedidoRapido) {
        this.onAlterarPedidoRapido = onAlterarPedidoRapido;
        return this;
    }

    public EdtPedidoRapidoCustomController setProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    public EdtPedidoRapidoCustomController setEdtValorUnitario(MyDoubleEditText edtValorUnitario) {
        this.edtValorUnitarioDeVenda = edtValorUnitario;
        return this;
    }

    public EdtPedidoRapidoCustomController addEventoChanged(OnAlterarQtdeIncremental evento) {
        this.onAlteraQuantidade.add(evento);
        return this;
    }

    public abstract void inicializar() throws Exception;


    public void carregarItemPedidoDoBanco() throws Exception {
        itemPedido = ItemPedidoRealmModel.resturarItemDoBanco(realm, null, produto.getCodigo());
    }

    public void recalcularEValidarItem() {
        // Running on SERIAL_EXECUTOR queues this task behind other serial tasks, so two quick
        // edits are saved one after the other rather than at the same time.
        new AsyncTask<Void, Void, Exception>() {

            @Override
            protected Exception doInBackground(Void... voids) {
                Exception exception = null;
                try {
                    // The saving flags stay raised for the whole background step and are lowered
                    // in finally, so they reset even when a step throws.
                    actPedidoRapido.estaSalvando = true;
                    actPedidoRapido.setSalvando(true);

                    // The Realm is closed before the rule flow runs; if recalculation or saving
                    // throws, the credit check and the rule flow are both skipped.
                    try(Realm realm = RealmUtils.getRealm()){
                        recalcularESalvarItemNoBanco(realm);
                        validarLimiteDeCredito(realm);
                    }

                    new FluxoValidacaoRegrasItemPedido()
                            .setItemPedido(itemPedido)
                            .executar();
                } catch (Exception e) {
                    // Any exception becomes the task result instead of propagating, so the UI
                    // thread always reaches onPostExecute.
                    exception = e;
                } finally {
                    actPedidoRapido.estaSalvando = false;
                    actPedidoRapido.setSalvando(false);
                }

                return exception;
            }

            @Override
            protected void onPostExecute(Exception exception) {
                // With no listeners registered, the product and scenario are left untouched and
                // only the screen refresh below runs.
                for (OnAlterarQtdeIncremental evento : onAlteraQuantidade) {
                    produto.setItemPedido(itemPedido);
                    cenarioAlteracaoItemPedido.setProduto(produto);
                    cenarioAlteracaoItemPedido.setItem(itemPedido);
                    cenarioAlteracaoItemPedido.setException(exception);
                    evento.alterouItem(cenarioAlteracaoItemPedido);
                }

                if (onAlterarPedidoRapido != null) {
                    onAlterarPedidoRapido.atualizarTela();
                }

                super.onPostExecute(exception);
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void validarLimiteDeCredito(Realm realm) throws Exception {
        // Projects the order total with this line at its new quantity: for example, other items
        // totalling 500.00 plus a price of 12.50 times 4 units gives 550.00.
        double valorAS = ItemPedidoRealmModel.valorTotalComImpostosSemEsseItem(realm, produto.getCodigo()) + (produto.getPrecoVendaExibicao() * itemPedido.getQuantidade());
        PedidoEmEdicao.getInstance().getValidacaoLimiteDeCredito().precisaBloquear(valorAS);
    }

    /**
     * A quantity of 0 means removal. Exceptions here are rethrown, so the task skips the
     * credit check and listeners receive the error from this step.
     */
    public void recalcularESalvarItemNoBanco(Realm realm) throws Exception {
        try {
            if (itemPedido.getQuantidade() == 0) {
                excluirItemDoRealm(realm);
            } else {
                atualizarItemNoRealm(realm);
            }
            ServiceAlertaHistoricoCompras.alertar(activity, itemPedido);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void atualizarItemNoRealm(Realm realm) throws Exception {
        // Loaded first and kept in the field, so getAtualTributacaoConfig returns the
        // configuration used for this save.
        tributacaoConfig = TributacaoConfig.obter(realm, PedidoEmEdicao.getInstance().getPedidoOriginal(), produto);

        itemPedido.setPrecisaExportar(true);
        itemPedido.setDataHoraCadastro(Data.Agora());
        itemPedido.setTipoTelaEmissao(1);

        if (gradePrimeiraGeracaoController != null) {
            gradePrimeiraGeracaoController.salvarGradeProdutos(itemPedido);
        }

        // Captured before recalcularItem overwrites it; for example, a stored 10.00 that
        // recalculation turns into 9.87 is put back to 10.00, while a new item at 0.00 keeps the
        // recalculated value.
        double valorUnitarioComImpostos = itemPedido.getValorUnitarioComImpostos();

        recalcularItem();

        // No cálculo reversivo, mantém o valor com impostos anterior ao recálculo
        if (valorUnitarioComImpostos > 0
                && Util.getClienteFennofen().isCalcularImpostos()
                && Util.getClienteFennofen().isFazerCalculoReversivo()) {
            itemPedido.setValorUnitarioComImpostos(valorUnitarioComImpostos);
        }

        // Runs after any restore above, so the item already holds its final value with taxes.
        if (Util.getClienteFennofen().isHabilitarModuloComissionamento()) {
            itemPedido.recalcularValorDaComissaoDoItem(PedidoEmEdicao.getInstance().getPedidoOriginal());
        }

        // The Realm copy is written before the in-memory order is updated; if the write throws,
        // PedidoEmEdicao keeps its previous state.
        ItemPedidoRealmModel.converterESalvarItemPedidoNoRealmDB(realm, itemPedido);
        PedidoEmEdicao.getInstance().adicionarItemPedido(itemPedido);
    }

    public void excluirItemDoRealm(Realm realm) throws Exception {
        // With no item loaded there is nothing to delete, and the call returns without touching
        // either store.
        if (itemPedido == null) {
            return;
        }
        itemPedido.setQuantidade(0);
        PedidoEmEdicao.getInstance().excluirItemPedidoSQLIte(itemPedido);
        // Deletes every Realm row with this product code, not just one.
        CustomRealmQuerys.excluirTodosByColunaValor(realm, ItemPedidoRealmModel.class, "codProduto", itemPedido.getCodProduto());
    }

    public void solicitarPrecoPrefixado() {
        final List<String> stringList = produto.getListaPrecoProduto().getValoresPreFixadosFormatados();
        final CharSequence[] charSequences = stringList.toArray(new CharSequence[stringList.size()]);

        // With one value, that price is applied directly without a dialog; with an empty list,
        // get(0) throws and the error is shown in an alert.
        if (stringList.size() < 2) {
            try {
                String string = stringList.get(0);
                double precoEscolhido = Formatacao.obterDoubleDaString(string);
                edtValorUnitarioDeVenda.setText(precoEscolhido);

                // The callback receives the parsed double as text in Java's default form, such as
                // "12.5" for twelve and a half.
                onAlterarText(String.valueOf(precoEscolhido));
            } catch (Exception e) {
                MetodosBaseActivity.ExibeExceptionAlert(activity, e);
            }
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(RString.obter(R.string.escolha_o_preco))
                .setItems(charSequences, (dialog, which) -> {
                    try {
                        String string = stringList.get(which);
                        double precoEscolhido = Formatacao.obterDoubleDaString(string);

                        edtValorUnitarioDeVenda.setText(precoEscolhido);
                        onAlterarText(String.valueOf(precoEscolhido));
                    } catch (Exception e) {
                        MetodosBaseActivity.ExibeExceptionAlert(activity, e);
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public abstract void recalcularItem() throws Exception;

    public abstract void onAlterarText(String valor);

    public Produto getProduto() {
        return produto;
    }

    public TributacaoConfig getAtualTributacaoConfig() {
        return tributacaoConfig;
    }

}
