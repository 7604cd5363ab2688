/*
 * Ties the item screen's numeric fields and discount/surcharge spinner to calculation objects,
 * each created fresh and run through executarCalculo, which turns any failure into an alert. The
 * constructor builds the screen fields and reads the tax setting once from Realm. It keeps one
 * TextWatcher per field in a map, attaches them all, and then shows or hides the commission row.
 * The same watcher instances are later detached and reattached by the two listener methods.
 * extrairItemDaTela copies screen values back into the item given to the constructor, so that item
 * is changed in place.
 */
package br.com.fennofen.demander.negocio.itempedido;

import android.app.Activity;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.views.MyDoubleEditText;
import br.com.fennofen.demander.dominio.realm.model.TributacaoConfig;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPrecoProduto;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.util.ViewUtils;

import io.realm.Realm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Controller of the order item screen: holds the item being edited, its product and tax rates, and
 * ties each value field of the screen to the calculation that a change in it starts (quantity,
 * unit price, unit price with taxes, discount or surcharge percentage and value, package unit
 * price with and without taxes, and the discount/surcharge type). A change only counts while its
 * field has the focus, so values written by a calculation start nothing.
 */
public class ItemPedidoControler {

    private final Activity activity;
    private final CamposTelaItemPedido tela;
    private final Handler handler;
    private final Produto produto;
    private final ItemPedido itemPedido;
    private final TributacaoConfig tributacaoConfig;
    /**
     * Insertion order keeps adding and removing in registration order, and keeping the exact
     * instances is what lets removeTextChangedListener find them.
     */
    private final Map<MyDoubleEditText, TextWatcher> textWatchers = new LinkedHashMap<>();

    /**
     * The price policies of the item as the last calculation left them (JSON).
     */
    public String arrPoliticasEnquadradas;

    public ItemPedidoControler(Activity activity, Produto produto, ItemPedido itemPedido) {
        this.activity = activity;
        this.produto = produto;
        this.itemPedido = itemPedido;
        this.tela = CamposTelaItemPedido.costruirObjeto(activity);
        this.handler = new Handler();
        // Starting from the item's stored JSON means extrairItemDaTela writes that same value back
        // if nothing reassigns this field.
        this.arrPoliticasEnquadradas = itemPedido.getJsonDescontosAcrescimos();
        // try-with-resources closes the Realm right after the read, and the result is kept for the
        // controller's whole life without being read again.
        try (Realm realm = RealmUtils.getRealm()) {
            this.tributacaoConfig = TributacaoConfig.obter(realm, PedidoEmEdicao.getInstance().getPedidoOriginal(), produto);
        }

        // Each lambda runs only when its watcher accepts a change, so a new calculation object is
        // built for every edit.
        textWatchers.put(tela.edtQuantidade, criarTextWatcher(tela.edtQuantidade, () -> new AlteracaoQtdeItemPedido(this, tela.edtQuantidade)));
        textWatchers.put(tela.edtValorUnitVenda, criarTextWatcher(tela.edtValorUnitVenda, () -> new AlteracaoValorUnitarioVendaItemPedido(this, tela.edtValorUnitVenda)));
        textWatchers.put(tela.edtValorUnitVendaComImpostos, criarTextWatcher(tela.edtValorUnitVendaComImpostos, () -> new AlteracaoValorUnitarioComImposto(this, tela.edtValorUnitVendaComImpostos)));
        textWatchers.put(tela.edtPercentualDescontoAcrescimo, criarTextWatcher(tela.edtPercentualDescontoAcrescimo, () -> new AlteracaoPercentualDescontoAcrescimo(this, tela.edtPercentualDescontoAcrescimo)));
        // The total is read inside the lambda, so it is the value present when the watcher fires,
        // not when it was registered.
        textWatchers.put(tela.edtValorDescontoAcrescimo, criarTextWatcher(tela.edtValorDescontoAcrescimo, () -> new AlteracaoValorDescontoOuAcrescimoTotal(this, tela.edtValorDescontoAcrescimo)
                .ComValorDescontoAcrescimoTotal(tela.edtValorDescontoAcrescimo.getValue())));
        textWatchers.put(tela.edtValorUnidadeEmbalagem, criarTextWatcher(tela.edtValorUnidadeEmbalagem, () -> new AlteracaoValorPorUnidadeEmbalagem(this, tela.edtValorUnidadeEmbalagem)));
        textWatchers.put(tela.edtValorUnidadeEmbalagemComImpostos, criarTextWatcher(tela.edtValorUnidadeEmbalagemComImpostos, () -> new AlteracaoValorPorUnidadeEmbalagemComImposto(this, tela.edtValorUnidadeEmbalagemComImpostos)));

        tela.spAcrescimoDesconto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections made by a calculation match the item's type and start nothing.
                int posicaoDoItem = itemPedido.hasDesconto() ? 0 : 1;
                // Position 0 is discount and 1 is surcharge, as in extrairItemDaTela. For an item
                // with a discount, choosing 0 returns here, and choosing 1 starts the calculation.
                if (position == posicaoDoItem) {
                    return;
                }
                // The new position and the amount currently in the value field both go to the
                // calculation.
                executarCalculo(new AlteracaoSpinnerDescontoAcrescimo(ItemPedidoControler.this, tela.edtValorDescontoAcrescimo)
                        .setPosicaoSelecionada(position)
                        .setValorDescAcresAplicado(tela.edtValorDescontoAcrescimo.getValue()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Watchers are attached only after all of them are built, so none is missing from the map
        // when removerTextChangeListners walks it.
        adicionarTextChangeListeners();

        // The client setting is checked once here, so the commission row stays as set for this
        // controller.
        if (Util.getClienteFennofen().isHabilitarModuloComissionamento()) {
            tela.exibirLinhaDaComissao();
        } else {
            tela.ocultarLinhaDaComissao();
        }
    }

    private interface CriacaoCalculo {
        CalculoTelaItemPedido criar();
    }

    private TextWatcher criarTextWatcher(final EditText edt, final CriacaoCalculo criacaoCalculo) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing in quantity fires only the quantity watcher's calculation. When that
                // calculation rewrites the price fields, their watchers return here because those
                // fields lack focus.
                if (activity.getCurrentFocus() != edt) {
                    return;
                }
                executarCalculo(criacaoCalculo.criar());
            }
        };
    }

    /**
     * Catching every exception keeps a failing calculation from escaping the Android listener
     * callback; the user sees an alert instead.
     */
    private void executarCalculo(CalculoTelaItemPedido calculo) {
        try {
            calculo.executar();
        } catch (Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(activity, e);
        }
    }

    /**
     * Removes exactly the instances stored at construction.
     */
    public void removerTextChangeListners() {
        for (Map.Entry<MyDoubleEditText, TextWatcher> entrada : textWatchers.entrySet()) {
            entrada.getKey().removeTextChangedListener(entrada.getValue());
        }
    }

    /**
     * Adding does not check for watchers already attached, so each call should follow a
     * removerTextChangeListners; the constructor has already called it once.
     */
    public void adicionarTextChangeListeners() {
        for (Map.Entry<MyDoubleEditText, TextWatcher> entrada : textWatchers.entrySet()) {
            entrada.getKey().addTextChangedListener(entrada.getValue());
        }
    }

    /**
     * The item with the values on the screen: quantity, unit sale price, redispatch value, the
     * discount/surcharge type chosen and the price policies of the last calculation.
     */
    public ItemPedido extrairItemDaTela() {
        // Values are read as they stand on screen, whether or not a calculation has run for them.
        itemPedido.setQuantidade(tela.edtQuantidade.getValue());
        itemPedido.setValorUnitarioDeVenda(tela.edtValorUnitVenda.getValue());
        itemPedido.setValorUnitarioRedespacho(tela.edtValorUnitarioRedespacho.getValue());
        // Any position other than 0 counts as surcharge.
        itemPedido.setAcrescimoDesconto(tela.spAcrescimoDesconto.getSelectedItemPosition() == 0
                ? ItemPedido.TipoDescontoAcrescimo.Desconto
                : ItemPedido.TipoDescontoAcrescimo.Acrescimo);
        itemPedido.setJsonDescontosAcrescimos(arrPoliticasEnquadradas);
        return itemPedido;
    }

    /**
     * Saving needs a quantity, and a quantity that breaks the packages shows the multiples the
     * price list allows.
     */
    public void ajustarTelaConformeQtdeDoProduto() {
        double quantidade = tela.edtQuantidade.getValue();
        // A quantity of 0 or below, such as a cleared field, disables saving.
        if (quantidade > 0) {
            tela.habilitarBotaoSalvar();
        } else {
            tela.desabilitarBotaoSalvar();
        }

        ListaPrecoProduto listaPrecoProduto = produto.getListaPrecoProduto();
        // Without a price list entry there is no package rule, so the multiples warning stays
        // hidden.
        if (listaPrecoProduto == null || listaPrecoProduto.isQtdeVendaCompativelComEmbalagem(quantidade)) {
            ViewUtils.ocultarView(tela.linearMultiplosPorEmbalagem);
        } else {
            // The message lists the multiples the price list entry allows for the typed quantity.
            tela.tvValorMultiplosNaoPermitido.setText(listaPrecoProduto.obterTodosMultiplosPermitidosParaMsg());
            ViewUtils.exibirView(tela.linearMultiplosPorEmbalagem);
        }
    }

    /**
     * Only the spinner changes here; the item's type is taken from the spinner later, in
     * extrairItemDaTela.
     */
    public void selecionarDescontoEAjustarTela() {
        tela.selecionarTipoDescontoOuAcrescimo(ItemPedido.TipoDescontoAcrescimo.Desconto);
    }

    public void selecionarAcrescimoEAjustarTela() {
        tela.selecionarTipoDescontoOuAcrescimo(ItemPedido.TipoDescontoAcrescimo.Acrescimo);
    }

    public CamposTelaItemPedido getTela() {
        return tela;
    }

    public Activity getActivity() {
        return activity;
    }

    public Handler getHandler() {
        return handler;
    }

    public Produto getProduto() {
        return produto;
    }

    /**
     * This is the setting read in the constructor, even if the order or product has changed since
     * then.
     */
    public TributacaoConfig getAtualTributacaoConfig() {
        return tributacaoConfig;
    }
}
