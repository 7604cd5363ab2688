/*
 * Subclasses fill the order context through the fluent setters, load their policies into
 * cenarioPoliticas in carregarPoliticasEnquadradas and give their scope in obterTipoAplicacao;
 * init then adds one last entry and builds the rows. Each row's views are handed to its
 * CenarioPoliticaDePreco, so the policy list is the state that the display, the add button and
 * saving all share. Adding a manual policy and saving both copy the views back into the policies
 * first. The two callbacks run only after every kept value has passed validation.
 */
package br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.views.MyDoubleEditText;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.controller.CenarioPoliticaDePreco;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums.DescontoAcrescimo;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums.PoliticaAplicacao;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums.StatusPoliticaDePreco;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.validacao.ValidacaoValorAplicadoDescAcres;
import br.com.fennofen.demander.negocio.ui.MySpinnerDescontoAcrescimo;
import br.com.fennofen.framework.ui.MyEditText;
import br.com.fennofen.framework.util.Formatacao;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Dialog of the price policies (discounts and surcharges) of an item or of the whole order. Each
 * policy is a row with its discount/surcharge type and value (editable within the policy's range)
 * and its note; a button adds a manual (typed) discount or surcharge. Saving validates each value
 * against its policy, chains the policies from the base value and hands their JSON and the final
 * value to the callback.
 */
public abstract class CustomDialogPoliticaDescAcres {

    /**
     * Receives the JSON array of the kept policies and the value after the last of them; an
     * exception it throws is shown to the user and the dialog stays open.
     */
    public interface OnSalvarPoliticasDescAcres {
        void executar(String jsonPoliticas, double valorCalculado) throws Exception;
    }

    protected Activity activity;
    protected Pedido pedido;
    protected Produto produto;
    protected ItemPedido itemPedido;
    /**
     * Start of the policy chain, shown in the summary row and returned as the final value when no
     * policy is kept.
     */
    protected double valorBaseInicial;
    protected double qtdeJaAdicionada;
    /**
     * Shared by the rows, the add button and salvar; the subclass fills it before init appends its
     * trailing entry.
     */
    protected List<CenarioPoliticaDePreco> cenarioPoliticas = new ArrayList<>();
    private OnSalvarPoliticasDescAcres onSalvarPoliticasDescAcres;
    /**
     * Runs only after the save callback returns normally; if that callback throws, this is
     * skipped.
     */
    private Runnable executarAposSalvar;
    /**
     * Container of the rows, emptied and refilled by montarLinhas each time the list changes.
     */
    private LinearLayout linhas;

    public CustomDialogPoliticaDescAcres() {
    }

    public abstract void inicializar() throws Exception;

    public abstract PoliticaAplicacao obterTipoAplicacao();

    public abstract void carregarPoliticasEnquadradas() throws Exception;

    public CustomDialogPoliticaDescAcres setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public CustomDialogPoliticaDescAcres setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public CustomDialogPoliticaDescAcres setProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    public CustomDialogPoliticaDescAcres setItemPedido(ItemPedido itemPedido) {
        this.itemPedido = itemPedido;
        return this;
    }

    public CustomDialogPoliticaDescAcres setValorBaseInicial(double valorBaseInicial) {
        this.valorBaseInicial = valorBaseInicial;
        return this;
    }

    public CustomDialogPoliticaDescAcres setQtdeJaAdicionada(double qtdeJaAdicionada) {
        this.qtdeJaAdicionada = qtdeJaAdicionada;
        return this;
    }

    public CustomDialogPoliticaDescAcres setOnSalvarPoliticasDescAcres(OnSalvarPoliticasDescAcres onSalvarPoliticasDescAcres) {
        this.onSalvarPoliticasDescAcres = onSalvarPoliticasDescAcres;
        return this;
    }

    public CustomDialogPoliticaDescAcres setExecutarAposSalvar(Runnable executarAposSalvar) {
        this.executarAposSalvar = executarAposSalvar;
        return this;
    }

    /**
     * Loads the policies and shows the dialog.
     */
    protected void init() throws Exception {
        carregarPoliticasEnquadradas();
        // This must come after carregarPoliticasEnquadradas: adicionarPoliticaDigitada inserts at
        // size() - 1, so the entry appended here stays the last row and new manual policies appear
        // just above it.
        cenarioPoliticas.add(new CenarioPoliticaDePreco(true, false));

        linhas = new LinearLayout(activity);
        linhas.setOrientation(LinearLayout.VERTICAL);
        // Rows are built before the dialog exists; later rebuilds replace the views inside this
        // same container, which the ScrollView keeps holding.
        montarLinhas();
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(linhas);

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Descontos e acréscimos")
                .setView(scrollView)
                .setPositiveButton(RString.obter(R.string.Salvar), null)
                .setNegativeButton(RString.obter(R.string.Cancelar), (d, which) -> d.dismiss())
                .create();
        // The save button is wired after show, so a failed validation keeps the dialog open.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            try {
                // If salvar throws, dismiss is not reached; policies already read back keep the
                // values taken from their views.
                salvar();
                dialog.dismiss();
            } catch (Exception e) {
                MetodosBaseActivity.ExibeExceptionAlert(activity, e);
            }
        }));
        dialog.show();
    }

    private void montarLinhas() {
        // Old views are dropped and new ones are filled from the policy fields, so values typed
        // but not yet read back would be lost here.
        linhas.removeAllViews();
        for (CenarioPoliticaDePreco politica : cenarioPoliticas) {
            // Entries that are not policies are told apart by these two flags; every other entry
            // gets a full editable row.
            if (politica.isResumoPolitica()) {
                adicionarTexto(String.format("Valor base: %s", Formatacao.FormatarMoeda(valorBaseInicial)));
            } else if (politica.isBotaoAdicionar()) {
                Button btnAdicionar = new Button(activity);
                btnAdicionar.setText("Adicionar desconto ou acréscimo manual");
                btnAdicionar.setOnClickListener(v -> adicionarPoliticaDigitada());
                linhas.addView(btnAdicionar);
            } else {
                adicionarLinhaPolitica(politica);
            }
        }
    }

    private void adicionarTexto(String texto) {
        TextView tv = new TextView(activity);
        tv.setText(texto);
        linhas.addView(tv);
    }

    /**
     * Binds the row's views to the policy, where salvarValoresAplicadosCalculados reads them back.
     */
    private void adicionarLinhaPolitica(CenarioPoliticaDePreco politica) {
        adicionarTexto(politica.obterDescricaoIdentificacao());

        MySpinnerDescontoAcrescimo spDescontoAcrescimo = new MySpinnerDescontoAcrescimo(activity, null);
        // A stored type wins; with none stored, obterPoliticaDescAcrescTipo supplies the one
        // shown.
        spDescontoAcrescimo.selecionar(politica.getPoliticaDescAcresTipo() != null ? politica.getPoliticaDescAcresTipo() : politica.obterPoliticaDescAcrescTipo());
        spDescontoAcrescimo.setEnabled(!politica.bloquearDescontoAcrescimo());
        politica.setSpDescontoAcrescimo(spDescontoAcrescimo);
        linhas.addView(spDescontoAcrescimo);

        MyDoubleEditText edtValor = new MyDoubleEditText(activity);
        edtValor.setValue(politica.getValorAplicadoPositivo());
        // The value is always editable on manual policies, and on server policies only when
        // permiteEditarValor allows it; the note below is editable only on manual ones.
        edtValor.setEnabled(politica.getStatusPoliticaDePreco().isStatusDigitado() || politica.permiteEditarValor());
        politica.setEdtValor(edtValor);
        linhas.addView(edtValor);

        MyEditText edtDescricao = new MyEditText(activity);
        edtDescricao.setText(politica.getObservacao() == null ? "" : politica.getObservacao());
        edtDescricao.setEnabled(politica.getStatusPoliticaDePreco().isStatusDigitado());
        politica.setEdtDescricao(edtDescricao);
        linhas.addView(edtDescricao);
    }

    /**
     * A manual discount (percentage, 0 until typed) that applies where this dialog applies.
     */
    private void adicionarPoliticaDigitada() {
        // Copies what is on screen into every policy first, because montarLinhas rebuilds the rows
        // from the policy fields and would otherwise discard edits not yet read back.
        for (CenarioPoliticaDePreco politica : cenarioPoliticas) {
            if (!politica.isPoliticaInvalida()) {
                politica.salvarValoresAplicadosCalculados();
            }
        }

        CenarioPoliticaDePreco politicaDigitada = new CenarioPoliticaDePreco();
        // A random hash gives each manual policy its own identity, since all of them share the
        // empty level 3 code.
        politicaDigitada.setHash(UUID.randomUUID().toString());
        politicaDigitada.setCodNivel3("");
        politicaDigitada.setObservacao("");
        politicaDigitada.setStatusPoliticaDePreco(StatusPoliticaDePreco.DIGITADA);
        // Scope follows the subclass, so the manual policy applies wherever this dialog's
        // obterTipoAplicacao says.
        politicaDigitada.setPoliticaAplicacao(obterTipoAplicacao());
        politicaDigitada.setTipoValorPoliticaDePreco(DescontoAcrescimo.PERC_DESCONTO);

        cenarioPoliticas.add(cenarioPoliticas.size() - 1, politicaDigitada);
        montarLinhas();
    }

    /**
     * Typed policies left at 0 are dropped. Throws the first value out of its policy's range.
     */
    private void salvar() throws Exception {
        List<CenarioPoliticaDePreco> politicas = new ArrayList<>();
        for (CenarioPoliticaDePreco politica : cenarioPoliticas) {
            if (politica.isPoliticaInvalida()) {
                continue;
            }
            // Values are read back before the typed-policy check and the range check, so both
            // judge what is now on screen.
            politica.salvarValoresAplicadosCalculados();
            if (politica.isPoliticaDigitadaInvalida()) {
                continue;
            }
            // Throws on the first policy out of range; the list built so far is then discarded and
            // no callback runs.
            new ValidacaoValorAplicadoDescAcres().setCenario(politica).executar();
            politicas.add(politica);
        }

        CenarioPoliticaDePreco.recalcularValorBaseEValorCalculado(politicas, valorBaseInicial);
        // Example: when no policy is kept, because there is no server policy and every manual one
        // was left at 0, the callback gets valorBaseInicial unchanged.
        double valorCalculado = politicas.isEmpty() ? valorBaseInicial : politicas.get(politicas.size() - 1).getValorCalculado();

        if (onSalvarPoliticasDescAcres != null) {
            onSalvarPoliticasDescAcres.executar(CenarioPoliticaDePreco.toStringJSONArray(politicas), valorCalculado);
        }
        if (executarAposSalvar != null) {
            executarAposSalvar.run();
        }
    }
}
