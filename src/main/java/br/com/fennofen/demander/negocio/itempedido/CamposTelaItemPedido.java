/*
 * Holds references to the views of the order-item editing screen and applies visibility, enabled
 * state, labels and required-field settings to them. The static factory looks up every view in the
 * given Activity's layout, so it must run after that layout has been set. At that point it also
 * decides whether the auxiliary-fields and discounts/surcharges buttons appear, using the order
 * currently being edited and the additional settings. The screen's logic then calls the other
 * methods to show or hide the tax, flex balance, commission and pre-set price rows, to relabel the
 * discount/surcharge fields when the spinner selection changes, and to apply each field's
 * requirement level. The Activity saved by the factory is the shared state: methods that find
 * views by id on demand or read resources depend on it.
 */
package br.com.fennofen.demander.negocio.itempedido;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.views.MyDoubleEditText;
import br.com.fennofen.demander.dominio.realm.model.CamposAuxiliares;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ObrigatoriedadeCampo;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.enums.CampoAuxiliarClasse;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.ui.CustomLimitChangeListner;
import br.com.fennofen.demander.negocio.ui.MySpinner;
import br.com.fennofen.framework.ui.MyButton;
import br.com.fennofen.framework.ui.MyEditText;
import br.com.fennofen.framework.util.Formatacao;
import br.com.fennofen.framework.util.ViewUtils;

/**
 * Fields are package-private or public so the screen and helpers in this package can read and fill
 * the views directly. Usable instances come only from costruirObjeto; the public no-argument
 * constructor leaves every view reference and the activity null.
 */
public class CamposTelaItemPedido {

    TextView tvProduto;
    TextView valorDeTabela, valorDeTabelaFixo, valorPromocional;
    public MyEditText edtObservacao;
    TextView tvObservacoes, tvValorSaldoFlex, tvValorUnitVendaComImpostos,
            tvValorIPI, tvValorIcmsProprio, tvValorIcmsSt, tvValorUnitario;
    MySpinner spValoresPreFixados;
    MyDoubleEditText edtValorPromocional,
            edtValorUnitVendaComImpostos, edtValorUnidadeEmbalagemComImpostos,
            edtValorUnidadeEmbalagem, edtPercentualDescontoAcrescimo,
            edtValorDescontoAcrescimo;
    public MyDoubleEditText edtValorUnitarioDeTabela, edtValorUnitarioDeTabelaFixo,
            edtValorUnitVenda, edtValorUnitarioRedespacho;
    public MyDoubleEditText edtValorTotalDescontoSobreDesconto, edtValorUnitarioSemDescontoSobreDesconto_oculto,
            edtPercentualDescontoSobreDesconto;
    private LinearLayout panelImpostos;
    public LinearLayout lineIPI, lineIcmsProprio, lineIcmsSt,
            lineValorTaxaAdicional, linearValorRedespacho, linearValorTotalRedespacho;
    LinearLayout lineValorAbaterBCPedidoVinculado, linearListaPrecoEnquadrada,
            linearValoresPreFixados;
    private RelativeLayout linhaSaldoFlex, linhaValorComissao;
    TextView tvSaldoFlexGeradoDebitado, tvQuantidade, tvPercentual,
            tvValor, tvTotalComImpostos, tvValorProdutos,
            tvValorUnitarioRedespacho, tvCalculoImpostos, tvValorComissao, tvListaPrecoEnquadrada;
    public TextView tvNaoExisteHistorico, tvValorTotalRedespacho;

    public MyDoubleEditText edtQuantidade;
    Button btnMenos, btnMais;
    public MyButton btnSalvar, btnCancelar, btnCamposAuxiliares, btnDescontosAcrescimos,
            btnOutrosPrecosProduto, btnMenuContexto;
    Spinner spAcrescimoDesconto;
    /**
     * Set only by costruirObjeto. Methods that call findViewById or getResources through it throw
     * a NullPointerException on an instance built with the plain constructor.
     */
    Activity activity;

    public LinearLayout linearQtdeEmbalagem, linearMultiplosPorEmbalagem, linearNaoPermiteDesconto,
            linearSaldoEstoque;
    LinearLayout lineValorPesoBruto, lineValorPesoLiquido, panelPesos, panelCubagem,
            lineValorCubagem;

    public TextView tvDescQtdeEmbalagem, tvValorQtdeEmbalagem, tvDescMultiplosNaoPermitido,
            tvValorMultiplosNaoPermitido;


    LinearLayout linearValorUnitarioEmbalagem;
    TextView tvValorUnitarioEmbalagem, tvValorUnitarioEmbalagemComImpostos, tvDescValorTaxaAdicional;

    LinearLayout linearAcrescimoDesconto;

    RelativeLayout panelMargemContribuicao;
    TextView tvPercMargemContribuicao;

    TextView tvDescValorPesoBruto, tvDescValorPesoLiquido, tvDescValorCubagem;
    public TextView tvDescSaldoEstoque, tvValorSaldoEstoque;
    TextView tvValorPesoBruto, tvValorPesoLiquido, tvValorCubagem, tvValorTaxaAdicional,
            tvValorAbaterBCPedidoVinculado;

    public ImageButton btnExibirPrecoPorQuantidade;

    public TableLayout tableHistoricoCompras;

    public double valorUnitarioSemDescontoSobreDesconto, valorUnitarioComDescontoSobreDesconto;

    public LinearLayout linearDescontoSobreDesconto;

    public ImageView btnAnexosProduto;
    public FrameLayout frameAnexos, framePoliticaObservacao;
    TextView tvQtdeAnexos;

    public LinearLayout linearPoliticaObservacao;

    public WebView wvPoliticaObservacao;

    /**
     * Creates an empty holder with no view bound; calling any view-touching method on it fails
     * until the fields are filled.
     */
    public CamposTelaItemPedido() {
    }

    /**
     * Looks up each view by its id in the Activity's current content view, so setContentView must
     * already have run. A missing id leaves the field null, and the calls made on some views here
     * (btnSalvar, btnCancelar, edtQuantidade, btnCamposAuxiliares, btnDescontosAcrescimos,
     * spAcrescimoDesconto, tvDescValorTaxaAdicional, btnMenuContexto) would then throw during
     * construction.
     */
    static CamposTelaItemPedido costruirObjeto(Activity activity) {
        CamposTelaItemPedido campos = new CamposTelaItemPedido();

        campos.activity = activity;
        campos.tvProduto = activity.findViewById(br.com.fennofen.demander.R.id.tvProduto);
        campos.valorDeTabela = activity.findViewById(br.com.fennofen.demander.R.id.valorDeTabela);
        campos.valorDeTabelaFixo = activity.findViewById(br.com.fennofen.demander.R.id.valorDeTabelaFixo);
        campos.valorPromocional = activity.findViewById(br.com.fennofen.demander.R.id.valorPromocional);
        campos.edtValorUnitarioDeTabela = activity.findViewById(br.com.fennofen.demander.R.id.edtValorUnitarioDeTabela);
        campos.edtValorUnitarioDeTabelaFixo = activity.findViewById(br.com.fennofen.demander.R.id.edtValorUnitarioDeTabelaFixo);
        campos.edtValorPromocional = activity.findViewById(br.com.fennofen.demander.R.id.edtValorPromocional);
        campos.tvValorUnitario = activity.findViewById(br.com.fennofen.demander.R.id.tvValorUnitario);

        campos.tvValorUnitVendaComImpostos = activity.findViewById(br.com.fennofen.demander.R.id.tvValorUnitVendaComImpostos);
        campos.edtValorUnitVenda = activity.findViewById(br.com.fennofen.demander.R.id.edtValorUnitVenda);
        campos.edtValorUnitVendaComImpostos = activity.findViewById(br.com.fennofen.demander.R.id.edtValorUnitVendaComImpostos);

        campos.linearValorUnitarioEmbalagem = (LinearLayout) activity.findViewById(R.id.linearValorUnitarioEmbalagem);
        campos.tvValorUnitarioEmbalagem = (TextView) activity.findViewById(R.id.tvValorUnitarioEmbalagem);
        campos.tvValorUnitarioEmbalagemComImpostos = (TextView) activity.findViewById(R.id.tvValorUnitarioEmbalagemComImpostos);
        campos.edtValorUnidadeEmbalagem = (MyDoubleEditText) activity.findViewById(R.id.edtValorUnidadeEmbalagem);
        campos.edtValorUnidadeEmbalagemComImpostos = (MyDoubleEditText) activity.findViewById(R.id.edtValorUnidadeEmbalagemComImpostos);

        campos.panelImpostos = activity.findViewById(br.com.fennofen.demander.R.id.panelImpostos);
        campos.lineIPI = activity.findViewById(br.com.fennofen.demander.R.id.lineIPI);
        campos.lineIcmsProprio = activity.findViewById(br.com.fennofen.demander.R.id.lineIcmsProprio);
        campos.lineIcmsSt = activity.findViewById(br.com.fennofen.demander.R.id.lineIcmsSt);
        campos.lineValorTaxaAdicional = (LinearLayout) activity.findViewById(R.id.lineValorTaxaAdicional);
        campos.linhaSaldoFlex = activity.findViewById(br.com.fennofen.demander.R.id.linhaSaldoFlex);

        campos.linhaValorComissao = (RelativeLayout) activity.findViewById(R.id.linhaValorComissao);
        campos.tvValorComissao = (TextView) activity.findViewById(R.id.tvValorComissao);

        campos.linearValoresPreFixados = activity.findViewById(br.com.fennofen.demander.R.id.linearValoresPreFixados);
        campos.tvCalculoImpostos = (TextView) activity.findViewById(R.id.tvCalculoImpostos);
        campos.tvValorIPI = (TextView) activity.findViewById(R.id.tvValorIPI);
        campos.tvValorIcmsProprio = (TextView) activity.findViewById(R.id.tvValorIcmsProprio);
        campos.tvValorIcmsSt = (TextView) activity.findViewById(R.id.tvValorIcmsSt);
        campos.linearValorRedespacho = activity.findViewById(br.com.fennofen.demander.R.id.linearValorRedespacho);
        campos.edtValorUnitarioRedespacho = activity.findViewById(br.com.fennofen.demander.R.id.edtValorUnitarioRedespacho);

        campos.linearValorTotalRedespacho = activity.findViewById(br.com.fennofen.demander.R.id.linearValorTotalRedespacho);
        campos.tvValorTotalRedespacho = activity.findViewById(br.com.fennofen.demander.R.id.tvValorTotalRedespacho);

        // The field for the total with taxes is bound to the id tvTotallItemImp, not to an id
        // matching the field name, so a search for the field name in the layout will not find it.
        campos.tvTotalComImpostos = (TextView) activity.findViewById(R.id.tvTotallItemImp);
        campos.tvValorUnitario = activity.findViewById(br.com.fennofen.demander.R.id.tvValorUnitario);
        campos.tvValorUnitarioRedespacho = activity.findViewById(R.id.tvValorUnitarioRedespacho);

        campos.tvNaoExisteHistorico = activity.findViewById(R.id.tvNaoExisteHistorico);

        campos.tvValor = (TextView) activity.findViewById(R.id.tvValor);
        campos.tvPercentual = (TextView) activity.findViewById(br.com.fennofen.demander.R.id.tvPercentual);
        campos.tvValorUnitVendaComImpostos = (TextView) activity.findViewById(br.com.fennofen.demander.R.id.tvValorUnitVendaComImpostos);
        campos.tvValorProdutos = (TextView) activity.findViewById(br.com.fennofen.demander.R.id.tvValorProdutos);
        campos.tvProduto = (TextView) activity.findViewById(br.com.fennofen.demander.R.id.tvProduto);
        campos.tvQuantidade = (TextView) activity.findViewById(br.com.fennofen.demander.R.id.tvQuantidade);
        // The observation label field is bound to the id tvObservacao;
        // setarObrigatoriedadeDosCampos later hands this label to the observation edit field and
        // to the character-limit listener.
        campos.tvObservacoes = (TextView) activity.findViewById(br.com.fennofen.demander.R.id.tvObservacao);

        campos.tvSaldoFlexGeradoDebitado = (TextView) activity.findViewById(br.com.fennofen.demander.R.id.tvSaldoFlexGeradoDebitado);
        campos.tvValorSaldoFlex = (TextView) activity.findViewById(br.com.fennofen.demander.R.id.tvValorSaldoFlex);

        campos.btnMenos = (Button) activity.findViewById(br.com.fennofen.demander.R.id.btnMenos);
        campos.btnMais = (Button) activity.findViewById(br.com.fennofen.demander.R.id.btnMais);
        campos.btnSalvar = (MyButton) activity.findViewById(br.com.fennofen.demander.R.id.btnSalvar);
        campos.btnCancelar = activity.findViewById(br.com.fennofen.demander.R.id.btnCancelar);

        // The icons are applied here, once per screen, so the XML does not need to declare them;
        // both buttons must exist in the layout or this line fails.
        campos.btnSalvar.setImageLeft(br.com.fennofen.demander.R.drawable.salvar);
        campos.btnCancelar.setImageLeft(br.com.fennofen.demander.R.drawable.fechar);

        campos.edtObservacao = (MyEditText) activity.findViewById(br.com.fennofen.demander.R.id.edtObservacao);
        campos.edtQuantidade = (MyDoubleEditText) activity.findViewById(br.com.fennofen.demander.R.id.edtQuantidade);
        // Quantity gets initial focus when the screen is built; posisionarFocoNoCampoQtde does the
        // same later and also selects the current text.
        campos.edtQuantidade.requestFocus();

        campos.linearAcrescimoDesconto = (LinearLayout) activity.findViewById(R.id.linearAcrescimoDesconto);
        campos.edtPercentualDescontoAcrescimo = (MyDoubleEditText) activity.findViewById(R.id.edtPercentualDescontoAcrescimo);
        campos.edtValorDescontoAcrescimo = (MyDoubleEditText) activity.findViewById(R.id.edtValorDescontoAcrescimo);

        campos.edtValorUnidadeEmbalagem = (MyDoubleEditText) activity.findViewById(R.id.edtValorUnidadeEmbalagem);

        campos.btnExibirPrecoPorQuantidade = activity.findViewById(R.id.btnExibirPrecoPorQuantidade);

        campos.btnCamposAuxiliares = (MyButton) activity.findViewById(R.id.btnCamposAuxiliares);

        // The auxiliary-fields button shows only when auxiliary fields exist for the item-order
        // class under the order-type configuration code of the order in edit. PedidoEmEdicao must
        // therefore already hold that order when the screen is built.
        if (CamposAuxiliares.existeParaClasseAndCodTipoPedido(CampoAuxiliarClasse.itemPedido.name(), PedidoEmEdicao.getInstance().getCodConfigTipoPedido())) {
            campos.btnCamposAuxiliares.setVisibility(View.VISIBLE);
        } else {
            campos.btnCamposAuxiliares.setVisibility(View.GONE);
        }

        campos.btnDescontosAcrescimos = (MyButton) activity.findViewById(R.id.btnDescontosAcrescimos);
        // The discounts/surcharges button follows a single flag of the additional settings, read
        // once at construction; changing the setting later has no effect on an already built
        // screen.
        if (ConfiguracoesAdicionais.getInstance().podeExibirDialogDescontosAcrescimosNoItemPedido()) {
            campos.btnDescontosAcrescimos.setVisibility(View.VISIBLE);
        } else {
            campos.btnDescontosAcrescimos.setVisibility(View.GONE);
        }

        campos.panelMargemContribuicao = (RelativeLayout) activity.findViewById(R.id.llMargemContribuicao);
        campos.tvPercMargemContribuicao = (TextView) activity.findViewById(R.id.tvPercMargemContribuicao);

        campos.spAcrescimoDesconto = (Spinner) activity.findViewById(R.id.spAcrescimoDesconto);
        // Entry order fixes the spinner positions: index 0 is the discount text and index 1 the
        // surcharge text. selecionarTipoDescontoOuAcrescimo relies on this mapping, and the value
        // and percentage labels are built from the selected entry's text.
        String[] itemTipo = new String[]{activity.getString(br.com.fennofen.demander.R.string.Desconto),
                activity.getString(br.com.fennofen.demander.R.string.Acrecimo)};

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, itemTipo);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        campos.spAcrescimoDesconto.setAdapter(arrayAdapter);
        campos.spValoresPreFixados = (MySpinner) activity.findViewById(R.id.spValoresPreFixados);


        campos.linearListaPrecoEnquadrada = (LinearLayout) activity.findViewById(R.id.linearListaPrecoEnquadrada);
        campos.tvListaPrecoEnquadrada = (TextView) activity.findViewById(R.id.tvListaPrecoEnquadrada);

        campos.btnOutrosPrecosProduto = (MyButton) activity.findViewById(R.id.btnOutrosPrecosProduto);
        campos.tvValorTaxaAdicional = (TextView) activity.findViewById(R.id.tvValorTaxaAdicional);
        campos.lineValorAbaterBCPedidoVinculado = (LinearLayout) activity.findViewById(R.id.lineValorAbaterBCPedidoVinculado);
        campos.tvValorAbaterBCPedidoVinculado = (TextView) activity.findViewById(R.id.tvValorAbaterBCPedidoVinculado);
        campos.tvDescValorTaxaAdicional = (TextView) activity.findViewById(R.id.tvDescValorTaxaAdicional);
        // The caption of the additional-tax row comes from the discount-type description in the
        // additional settings, not from a fixed string resource.
        campos.tvDescValorTaxaAdicional.setText(ConfiguracoesAdicionais.getDescricaoTipoDesconto());

        campos.tvValorPesoBruto = (TextView) activity.findViewById(R.id.tvValorPesoBruto);
        campos.tvValorPesoLiquido = (TextView) activity.findViewById(R.id.tvValorPesoLiquido);
        campos.tvValorCubagem = (TextView) activity.findViewById(R.id.tvValorCubagem);

        campos.tvDescValorPesoBruto = (TextView) activity.findViewById(R.id.tvDescValorPesoBruto);
        campos.tvDescValorPesoLiquido = (TextView) activity.findViewById(R.id.tvDescValorPesoLiquido);
        campos.tvDescValorCubagem = (TextView) activity.findViewById(R.id.tvDescValorCubagem);

        campos.panelPesos = (LinearLayout) activity.findViewById(R.id.panelPesos);
        campos.lineValorPesoBruto = (LinearLayout) activity.findViewById(R.id.lineValorPesoBruto);
        campos.lineValorPesoLiquido = (LinearLayout) activity.findViewById(R.id.lineValorPesoLiquido);

        campos.panelCubagem = (LinearLayout) activity.findViewById(R.id.panelCubagem);
        campos.lineValorCubagem = (LinearLayout) activity.findViewById(R.id.lineValorCubagem);

        campos.btnMenuContexto = (MyButton) activity.findViewById(R.id.btnMenuContexto);
        // The context-menu button starts with its image set, but ocultarLinhaDaComissao and
        // exibirLinhaDaComissao control whether it is visible.
        campos.btnMenuContexto.setImageRight(R.drawable.mais_opcoes);

        campos.linearSaldoEstoque = (LinearLayout) activity.findViewById(R.id.linearSaldoEstoque);
        campos.linearQtdeEmbalagem = (LinearLayout) activity.findViewById(R.id.linearQtdeEmbalagem);
        campos.linearMultiplosPorEmbalagem = (LinearLayout) activity.findViewById(R.id.linearMultiplosPorEmbalagem);

        campos.tvDescSaldoEstoque = (TextView) activity.findViewById(R.id.tvDescSaldoEstoque);
        campos.tvValorSaldoEstoque = (TextView) activity.findViewById(R.id.tvValorSaldoEstoque);
        campos.tvDescQtdeEmbalagem = (TextView) activity.findViewById(R.id.tvDescQtdeEmbalagem);
        campos.tvValorQtdeEmbalagem = (TextView) activity.findViewById(R.id.tvValorQtdeEmbalagem);
        campos.tvDescMultiplosNaoPermitido = (TextView) activity.findViewById(R.id.tvDescMultiplosNaoPermitido);
        campos.tvValorMultiplosNaoPermitido = (TextView) activity.findViewById(R.id.tvValorMultiplosNaoPermitido);

        campos.linearNaoPermiteDesconto = (LinearLayout) activity.findViewById(R.id.linearNaoPermiteDesconto);

        // The purchase history table is bound to the generic id myTableLayout;
        // tvNaoExisteHistorico is the separate view for when there is no history.
        campos.tableHistoricoCompras = (TableLayout) activity.findViewById(R.id.myTableLayout);

        campos.linearDescontoSobreDesconto = (LinearLayout) activity.findViewById(R.id.linearDescontoSobreDesconto);
        campos.edtPercentualDescontoSobreDesconto = activity.findViewById(R.id.edtPercentualDescontoSobreDesconto);
        // Holds the unit price before the discount-on-discount in a field bound to the id
        // edtValorUnitarioSemDescontoSobreDescconto, spelled as it appears in that id.
        campos.edtValorUnitarioSemDescontoSobreDesconto_oculto = activity.findViewById(R.id.edtValorUnitarioSemDescontoSobreDescconto);
        campos.edtValorTotalDescontoSobreDesconto = activity.findViewById(R.id.edtValorTotalDescontoSobreDesconto);
        campos.btnAnexosProduto = activity.findViewById(R.id.btnAnexosProduto);
        campos.frameAnexos = activity.findViewById(R.id.frameAnexos);
        campos.tvQtdeAnexos = activity.findViewById(R.id.tvQtdeAnexos);
        campos.framePoliticaObservacao = activity.findViewById(R.id.framePoliticaObservacao);
        campos.linearPoliticaObservacao = activity.findViewById(R.id.linearPoliticaObservacao);
        campos.wvPoliticaObservacao = activity.findViewById(R.id.wvPoliticaObservacao);

        return campos;
    }

    /**
     * Finds the table-price row by id at call time, because no field keeps it, and hides the whole
     * row, label and field together.
     */
    void ocultarPrecoDeTabela() {
        ViewUtils.ocultarView(activity.findViewById(R.id.linearValorUnitarioDeTabela));
    }

    /**
     * Both labels are the selected spinner entry's text, a space, and a resource suffix. With the
     * first entry selected, the value label reads the Desconto string, a space, then the total_rs
     * string. The same text is used as the hint, so an empty field still shows which value it
     * expects.
     */
    void ajustarTelaConformeDescontoOuAcrescimo() {
        String nomeDescontoOuAcrescimo = obterNomeDescontoOuAcrescimo();
        String valorLabel = String.format("%s %s", nomeDescontoOuAcrescimo, RString.obter(R.string.total_rs));
        String percentualLabel = String.format("%s %s", nomeDescontoOuAcrescimo, RString.obter(R.string.total_perc));

        tvValor.setText(valorLabel);
        edtValorDescontoAcrescimo.setHint(valorLabel);

        tvPercentual.setText(percentualLabel);
        edtPercentualDescontoAcrescimo.setHint(percentualLabel);
    }

    /**
     * Any value other than Desconto, null included, maps to position 1, the surcharge entry.
     */
    void selecionarTipoDescontoOuAcrescimo(ItemPedido.TipoDescontoAcrescimo tipo) {
        // Posições no spinner: 0 = desconto, 1 = acréscimo
        selecionarTipoDescontoOuAcrescimo(tipo == ItemPedido.TipoDescontoAcrescimo.Desconto ? 0 : 1);
    }

    /**
     * The index must be a valid spinner position, 0 or 1 given the adapter built in
     * costruirObjeto. The labels are refreshed right after the selection so they match the new
     * entry.
     */
    void selecionarTipoDescontoOuAcrescimo(int indice) {
        spAcrescimoDesconto.setSelection(indice);
        ajustarTelaConformeDescontoOuAcrescimo();
    }

    /**
     * Relies on the two-entry adapter set in costruirObjeto so that a selected item exists. The
     * returned text is the localized entry itself, so the labels follow the app's language.
     */
    private String obterNomeDescontoOuAcrescimo() {
        Object item = spAcrescimoDesconto.getSelectedItem();
        return item.toString();
    }

    /**
     * Shows the flex balance as currency and colours it by sign. The raw double is also kept as
     * the view's tag, so other code can get the number back without parsing the formatted text.
     * Example: -12.5 is formatted as money, drawn in the red colour, and -12.5 is stored as the
     * tag.
     */
    void atualizarFlexMovimentado(double valorSaldoFlex) {
        tvValorSaldoFlex.setText(Formatacao.FormatarMoeda(Double.valueOf(valorSaldoFlex)));
        int cor = getCorSaldoFlex(valorSaldoFlex);
        tvValorSaldoFlex.setTextColor(activity.getResources().getColor(cor));
        tvValorSaldoFlex.setTag(valorSaldoFlex);
    }

    /**
     * Hides, by id lookup, the table-price row, the discount/surcharge spinner and inputs, the
     * no-discount notice, the percentage/value background and the packaging price views. Several
     * of these ids are not held in any field, so they are looked up here each time.
     */
    void ocultarCamposDeEdicaoDeValores() {
        ViewUtils.ocultarView(activity.findViewById(R.id.linearValorUnitarioDeTabela));
        ViewUtils.ocultarView(activity.findViewById(R.id.spAcrescimoDesconto));
        ViewUtils.ocultarView(activity.findViewById(R.id.linearNaoPermiteDesconto));
        ViewUtils.ocultarView(activity.findViewById(R.id.bgTvPercentualValor));
        ViewUtils.ocultarView(activity.findViewById(R.id.linearAcrescimoDesconto));
        ViewUtils.ocultarView(activity.findViewById(R.id.tvValorUnidadeEmbalagem));
        ViewUtils.ocultarView(activity.findViewById(R.id.linearValorUnitarioEmbalagem));
    }

    /**
     * The tax panel is removed from the layout (GONE). The with-tax labels and fields are made
     * INVISIBLE, which keeps the space they occupy so neighbouring columns do not move. The
     * with-tax unit field is collapsed only when the plain unit price field is already GONE, so
     * that row does not keep an empty slot.
     */
    void ocultarCamposDeImpostos() {
        panelImpostos.setVisibility(View.GONE);
        tvValorUnitVendaComImpostos.setVisibility(View.INVISIBLE);
        tvValorUnitarioEmbalagemComImpostos.setVisibility(View.INVISIBLE);
        edtValorUnidadeEmbalagemComImpostos.setVisibility(View.INVISIBLE);
        edtValorUnitVendaComImpostos.setVisibility(View.INVISIBLE);
        if (edtValorUnitVenda.getVisibility() == View.GONE)
            edtValorUnitVendaComImpostos.setVisibility(View.GONE);
    }

    /**
     * Makes only the tax panel and the unit-price-with-taxes label visible again. The with-tax
     * edit fields and the packaging labels hidden by ocultarCamposDeImpostos keep whatever
     * visibility they had.
     */
    void exibirCamposDeImpostos() {

        panelImpostos.setVisibility(View.VISIBLE);
        tvValorUnitVendaComImpostos.setVisibility(View.VISIBLE);

        // Each tax row follows a flag of the order in edit. IPI has its own flag, and the own ICMS
        // and ICMS ST rows share a single ICMS flag, so they are always shown or hidden together.
        if (PedidoEmEdicao.getInstance().exibirLabelIpi()) {
            ViewUtils.exibirView(lineIPI);
        } else {
            ViewUtils.ocultarView(lineIPI);
        }

        if (PedidoEmEdicao.getInstance().exibirLabelIcms()) {
            ViewUtils.exibirView(lineIcmsProprio);
            ViewUtils.exibirView(lineIcmsSt);
        } else {
            ViewUtils.ocultarView(lineIcmsProprio);
            ViewUtils.ocultarView(lineIcmsSt);
        }

        // The additional-tax row, whose caption was set from the settings in costruirObjeto,
        // follows its own flag of the order in edit.
        if (PedidoEmEdicao.getInstance().exibirLabelTaxaAdicional()) {
            ViewUtils.exibirView(lineValorTaxaAdicional);
        } else {
            ViewUtils.ocultarView(lineValorTaxaAdicional);
        }

    }

    /**
     * Once disabled, the pre-set price spinner can still be opened in code through
     * exibirDialogPrecoPrefixado, because performClick does not depend on user interaction.
     */
    void desabilitarSpinnerPrecoPrefixado() {
        spValoresPreFixados.setEnabled(false);
    }

    /**
     * Opens the pre-set price choices in code, as if the user had tapped the spinner.
     */
    void exibirDialogPrecoPrefixado() {
        spValoresPreFixados.performClick();
    }

    /**
     * There is no matching method to hide this row here; its initial visibility comes from the
     * layout.
     */
    void exibirLinhaValoresPrefixados() {
        linearValoresPreFixados.setVisibility(View.VISIBLE);
    }

    void ocultarDadosSaldoFlex() {
        linhaSaldoFlex.setVisibility(View.GONE);
    }

    void exibirLinhaSaldoFlex() {
        linhaSaldoFlex.setVisibility(View.VISIBLE);
    }

    /**
     * Enabled and focusable are switched together, so in the disabled state the with-tax fields
     * can neither be edited nor receive focus through navigation. Both the unit field and the
     * packaging-unit field follow the same state.
     */
    void habilitarCampoValorUnitarioComImposto() {
        edtValorUnitVendaComImpostos.setEnabled(true);
        edtValorUnitVendaComImpostos.setFocusable(true);

        edtValorUnidadeEmbalagemComImpostos.setEnabled(true);
        edtValorUnidadeEmbalagemComImpostos.setFocusable(true);
    }

    void desabilitarCampoValorUnitarioComImposto() {
        edtValorUnitVendaComImpostos.setEnabled(false);
        edtValorUnitVendaComImpostos.setFocusable(false);

        edtValorUnidadeEmbalagemComImpostos.setEnabled(false);
        edtValorUnidadeEmbalagemComImpostos.setFocusable(false);
    }

    /**
     * The with-tax price fields are editable only when the client configuration turns on reverse
     * calculation, where the price without taxes is derived from a value that includes them.
     */
    void ajustarCampoValorUnitarioComImpostos() {
        if (Util.getClienteFennofen().isFazerCalculoReversivo()) {
            habilitarCampoValorUnitarioComImposto();
        } else {
            desabilitarCampoValorUnitarioComImposto();
        }
    }

    void desabilitarBotaoSalvar() {
        btnSalvar.setEnabled(false);
    }

    void habilitarBotaoSalvar() {
        btnSalvar.setEnabled(true);
    }

    /**
     * Selecting all the text after focusing means the next keystrokes replace the current quantity
     * instead of appending to it.
     */
    void posisionarFocoNoCampoQtde() {
        edtQuantidade.requestFocus();
        edtQuantidade.selectAll();
    }

    /**
     * The context-menu button is tied to the commission row and is shown and hidden together with
     * it.
     */
    void exibirLinhaDaComissao() {
        linhaValorComissao.setVisibility(View.VISIBLE);
        btnMenuContexto.setVisibility(View.VISIBLE);
    }

    void ocultarLinhaDaComissao() {
        linhaValorComissao.setVisibility(View.GONE);
        btnMenuContexto.setVisibility(View.GONE);
    }

    /**
     * Applies the observation character limit from the settings and each field's requirement
     * level. Each edit field gets its paired label so the requirement can be reflected next to the
     * field. The two container rows are hidden only when their level is NAO_UTILIZADO; for any
     * other level their visibility is left untouched.
     */
    void setarObrigatoriedadeDosCampos() {

        // The limiter links the observation label and edit field and applies the maximum character
        // count configured for order observations.
        new CustomLimitChangeListner()
                .setObjTextView(tvObservacoes)
                .setObjEditText(edtObservacao)
                .setIntLimit(ConfiguracoesAdicionais.obterQtdeCaractersObservacaoPedido())
                .setFilters();

        // These two rows are looked up by literal keys that match their layout names, because
        // containers have no getName like the custom edit fields do.
        if (ObrigatoriedadeCampo.getObrigatoriedade(activity, "linearAcrescimoDesconto") == ObrigatoriedadeCampo.NAO_UTILIZADO) {
            linearAcrescimoDesconto.setVisibility(LinearLayout.GONE);
        }

        if (ObrigatoriedadeCampo.getObrigatoriedade(activity, "linearListaPrecoEnquadrada") == ObrigatoriedadeCampo.NAO_UTILIZADO) {
            linearListaPrecoEnquadrada.setVisibility(LinearLayout.GONE);
        }

        edtObservacao.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(activity, edtObservacao.getName()), tvObservacoes);
        edtValorUnitarioDeTabela.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(activity, edtValorUnitarioDeTabela.getName()), valorDeTabela);
        edtValorPromocional.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(activity, edtValorPromocional.getName()), valorPromocional);
        // Made non-focusable after its requirement is set, so the table price stays display-only,
        // whatever level was applied.
        edtValorUnitarioDeTabela.setFocusable(false);
        edtValorUnitVenda.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(activity, edtValorUnitVenda.getName()), tvValorUnitario);
        edtValorUnitVendaComImpostos.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(activity, edtValorUnitVendaComImpostos.getName()), tvValorUnitVendaComImpostos);
        edtValorUnidadeEmbalagem.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(activity, edtValorUnidadeEmbalagem.getName()), tvValorUnitarioEmbalagem);
        edtValorUnidadeEmbalagemComImpostos.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(activity, edtValorUnidadeEmbalagemComImpostos.getName()), tvValorUnitarioEmbalagemComImpostos);
        edtPercentualDescontoAcrescimo.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(activity, edtPercentualDescontoAcrescimo.getName()), tvPercentual);
        edtValorDescontoAcrescimo.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade(activity, edtValorDescontoAcrescimo.getName()), tvValor);

        // The redispatch field uses the overload without the Activity and a fixed key, instead of
        // the field's own name as the other fields do.
        edtValorUnitarioRedespacho.setObrigatoriedade(ObrigatoriedadeCampo.getObrigatoriedade("valorUnitarioRedespacho"), tvValorUnitarioRedespacho);

    }

    /**
     * Returns true only when none of the unit price, discount/surcharge value and packaging-unit
     * value fields is set to NAO_OBRIGATORIO or OBRIGATORIO. The checks stop at the first field
     * that has either level. Example: if the unit price is OBRIGATORIO, false is returned and the
     * other two levels are never queried.
     */
    boolean isSetarDescontoDigitadoNoCampoPercDesconto() {

        int obrigatoriedadeUnitVenda = ObrigatoriedadeCampo.getObrigatoriedade(activity, edtValorUnitVenda.getName());
        if (obrigatoriedadeUnitVenda == ObrigatoriedadeCampo.NAO_OBRIGATORIO
                || obrigatoriedadeUnitVenda == ObrigatoriedadeCampo.OBRIGATORIO) {
            return false;
        }

        int obrigatoriedadeDescontoAcrescimo = ObrigatoriedadeCampo.getObrigatoriedade(activity, edtValorDescontoAcrescimo.getName());
        if (obrigatoriedadeDescontoAcrescimo == ObrigatoriedadeCampo.NAO_OBRIGATORIO
                || obrigatoriedadeDescontoAcrescimo == ObrigatoriedadeCampo.OBRIGATORIO) {
            return false;
        }

        int obrigatoriedadeUnidadeEmbalagem = ObrigatoriedadeCampo.getObrigatoriedade(activity, edtValorUnidadeEmbalagem.getName());
        if (obrigatoriedadeUnidadeEmbalagem == ObrigatoriedadeCampo.NAO_OBRIGATORIO
                || obrigatoriedadeUnidadeEmbalagem == ObrigatoriedadeCampo.OBRIGATORIO) {
            return false;
        }

        return true;
    }

    /**
     * With no list price on the product, the method returns without changing anything, so the
     * fields keep their previous visibility. When the list price asks to show the promotional
     * price, the fixed table field is filled with the table value and shown in place of the
     * regular table-price label and field; otherwise the regular pair is shown and the fixed pair
     * hidden.
     */
    public void exibirOuOcultarCampoValorTabelaFixo(Produto produto) {
        if (produto.getListaPrecoProduto() == null) {
            return;
        }

        if (produto.getListaPrecoProduto().isExibirPrecoPromocao()) {
            edtValorUnitarioDeTabelaFixo.setValue(produto.getListaPrecoProduto().getValorTabela());
            ViewUtils.exibirView(valorDeTabelaFixo);
            ViewUtils.exibirView(edtValorUnitarioDeTabelaFixo);
            ViewUtils.ocultarView(valorDeTabela);
            ViewUtils.ocultarView(edtValorUnitarioDeTabela);
        } else {
            ViewUtils.ocultarView(valorDeTabelaFixo);
            ViewUtils.ocultarView(edtValorUnitarioDeTabelaFixo);
            ViewUtils.exibirView(valorDeTabela);
            ViewUtils.exibirView(edtValorUnitarioDeTabela);
        }
    }

    /**
     * Picks the colour by the sign of the balance: above zero gives verde, below zero gives
     * vermelho, exactly zero gives black. Example: 3.0 is green, -0.01 is red, 0.0 is black.
     */
    private int getCorSaldoFlex(double valorSaldoFlex) {
        if (valorSaldoFlex > 0) {
            return R.color.verde;
        } else if (valorSaldoFlex < 0) {
            return R.color.vermelho;
        } else {
            return R.color.black;
        }
    }
}
