/*
 * Models one price-policy scenario: the combination of a level-1, a level-2 and a level-3 policy
 * record. It also holds the on-screen widgets used to edit the scenario and chains several
 * scenarios into a cascading price calculation. A scenario is built from the three records, from
 * JSON, or as a display-only row. The list overload of recalcularValorBaseEValorCalculado sorts
 * scenarios by compareTo and then passes each item's valorCalculado on as the next item's
 * valorBase. toJSONObject and the JSON constructor form a round trip, which clone also uses, and
 * the helpers at the end check or clamp a percentage against minimo and maximo.
 */
package br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.controller;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.views.MyDoubleEditText;
import br.com.fennofen.demander.dominio.realm.model.PoliticaPrecoNivel1;
import br.com.fennofen.demander.dominio.realm.model.PoliticaPrecoNivel2;
import br.com.fennofen.demander.dominio.realm.model.PoliticaPrecoNivel3;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums.DescontoAcrescimo;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums.PoliticaAplicacao;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums.StatusPoliticaDePreco;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums.TipoCalculo;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.exceptions.ExPoliticaPrecoInvalidaValorMenorQueZero;
import br.com.fennofen.demander.negocio.ui.MySpinnerDescontoAcrescimo;
import br.com.fennofen.framework.ui.MyEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The natural order from compareTo is the order in which discounts and surcharges are chained.
 * equals and hashCode look only at hash, so two scenarios built from the same three level codes
 * compare equal even when their values differ.
 */
public class CenarioPoliticaDePreco implements Comparable<CenarioPoliticaDePreco> {

    //Identificador formado pelos códigos dos níveis 1, 2 e 3
    public String hash;
    //Ranking do nível 1
    public int ranking;
    //Linha do nível 2
    public int linha;
    //Sequencia do nível 1
    public int sequenciaN1;
    //Nivel 3 - referência valor
    public String codNivel3;
    //Observação do nível 3 ou digitada
    public String observacao;
    //Valor mínimo, máximo e default - nivel 3
    public double minimo;
    /**
     * A negative limit means a discount and a positive one a surcharge. In a discount-only range,
     * minimo holds the smaller discount and maximo the larger one; for example, minimo -2 and
     * maximo -10 allow discounts from 2% to 10%, as the range helpers below show.
     */
    public double maximo;
    public double valorDefault;
    //Valor aplicado efetivamente
    public double valorAplicado;
    //Valor base para cálculo. Se for a primeira não sofrerá alteração, se for segunda, valor base da primeira já com desconto, e assim sucessivamente
    public double valorBase;
    //Valor calculado do valorBase - consequentemente podendo ser usado no cálculo com o próximo valorBase caso exista
    public double valorCalculado;
    //dados do nivel 2 usados
    public double qtdeInicial;
    public double qtdeFinal;
    public double pesoInicial;
    public double pesoFinal;
    public double valorInicial;
    public double valorFinal;
    //tipo de política aplicada - percentual ou valor
    public TipoCalculo tipoCalculo = TipoCalculo.percentual;
    /**
     * These widgets are attached by the screen and are never written to JSON. An item that is
     * cloned or restored from JSON has them null until the setters attach them again, and
     * salvarValoresAplicadosCalculados needs all three.
     */
    public MyDoubleEditText edtValor;
    public MyEditText edtDescricao;

    //Sequencia n3 da politica
    public int sequenciaN3;

    //tipo de acrescimo ou desconto
    public DescontoAcrescimo politicaDescAcresTipo;
    public MySpinnerDescontoAcrescimo spDescontoAcrescimo;
    public StatusPoliticaDePreco statusPoliticaDePreco;
    public PoliticaAplicacao politicaAplicacao;
    /**
     * Marks display-only rows made by the boolean constructor; isPoliticaInvalida reports true
     * when either flag is set.
     */
    public boolean isBotaoAdicionar;
    public boolean isResumoPolitica;

    /**
     * The grouping fields and tiposPolitica are serialized under the JSON_*_AGRUPAMENTO keys and,
     * except tiposPolitica, feed obterHashAgrupamentoMenorLinha.
     */
    private String codProduto;
    private String codGrupoProduto;
    private String codSegmentoProduto;
    private String tipoPolitica;
    private List<String> tiposPolitica;

    //Erro da última validação do cálculo
    public Exception erroPoliticaInvalida;

    /**
     * Leaves every enum field null except tipoCalculo. toJSONObject, compareTo and
     * obterDescricaoIdentificacao dereference statusPoliticaDePreco, politicaAplicacao or
     * politicaDescAcresTipo, so a caller must set those before using the item in a list or
     * serializing it.
     */
    public CenarioPoliticaDePreco() {
    }

    public CenarioPoliticaDePreco(
            PoliticaPrecoNivel1 n1,
            PoliticaPrecoNivel2 n2,
            PoliticaPrecoNivel3 n3) {

        // With level codes 10, 3 and 7 the hash is "10_3_7". It is the only field used by equals
        // and hashCode.
        setHash(String.format("%s_%s_%s", n1.getCodigo(), n2.getCodigo(), n3.getCodigo()));
        setCodNivel3(n3.getCodigo());
        setObservacao(n3.getDescricao());
        this.ranking = n1.getRanking();
        setSequenciaN1(n1.getSequencia());
        setSequenciaN3(n3.getSequencia());
        setMinimo(n3.getMinimo());
        setMaximo(n3.getMaximo());
        setValorDefault(n3.obterValorDefaultValido());
        setValorAplicado(getValorDefault()); // inicialmente definimos o valor aplicado como sendo o default.

        setQtdeInicial(n2.getQtdeInicial());
        setQtdeFinal(n2.getQtdeFinal());
        // The weight bounds on level 2 are boxed and may be null; mapping null to 0 keeps the
        // primitive setter from failing on unboxing.
        setPesoInicial(n2.getPesoInicial() == null ? 0d : n2.getPesoInicial());
        setPesoFinal(n2.getPesoFinal() == null ? 0d : n2.getPesoFinal());
        setValorInicial(n2.getValorInicial());
        setValorFinal(n2.getValorFinal());
        setLinha(n2.getLinha());

        //valorBase é uma ref usada para calculo caso de outros descontos, definimos ele fora
        // mas o valorCalculado é feito a partir dele

        //valorCalculado é definido posteriormente ja que depende de outro valorCalculado
        setStatusPoliticaDePreco(StatusPoliticaDePreco.CADASTRO_WS);
        // Reads valorAplicado, minimo and maximo, so it must stay after the setters above that
        // fill those fields.
        setTipoValorPoliticaDePreco(
                DescontoAcrescimo.fromValor(getValorAplicado(), getMinimo(), getMaximo())
        );
        setPoliticaAplicacao(
                PoliticaAplicacao.fromInt(n1.getAplicacao())
        );
        setTipoPolitica(n1.getTipoPolitica());
        setCodProduto(n2.getCodProduto());
        setCodGrupoProduto(n2.getCodGrupoProduto());
        setCodSegmentoProduto(n2.getCodSegmentoProduto());
        setTipoCalculo(TipoCalculo.parse(n3.getTipoCalculo()));

        // Only the non-empty tipo1 to tipo6 values are kept, in that order, so the list holds
        // between zero and six entries.
        tiposPolitica = new ArrayList<>();
        if (Util.isNotEmpty(n1.getTipo1())) tiposPolitica.add(n1.getTipo1());
        if (Util.isNotEmpty(n1.getTipo2())) tiposPolitica.add(n1.getTipo2());
        if (Util.isNotEmpty(n1.getTipo3())) tiposPolitica.add(n1.getTipo3());
        if (Util.isNotEmpty(n1.getTipo4())) tiposPolitica.add(n1.getTipo4());
        if (Util.isNotEmpty(n1.getTipo5())) tiposPolitica.add(n1.getTipo5());
        if (Util.isNotEmpty(n1.getTipo6())) tiposPolitica.add(n1.getTipo6());

    }

    // CONSTRUTOR RESPONSAVEL POR SER UTILIZADO AO INSTANCIAR DE UM JSON
    public CenarioPoliticaDePreco(JSONObject json) throws Exception {
        // Every key is optional. A missing key leaves the field at its Java default (0, null, or
        // percentual for tipoCalculo), and the widget fields are never restored.
        if (json.has("hash")) setHash(json.getString("hash"));
        if (json.has("ranking")) this.ranking = json.getInt("ranking");

        if (json.has("sequenciaN1")) setSequenciaN1(json.getInt("sequenciaN1"));
        if (json.has("sequenciaN3")) setSequenciaN3(json.getInt("sequenciaN3"));

        // When the key squenciaN1 is present, it is read after sequenciaN1 and sequenciaN3, so its
        // value overwrites both sequence fields.
        if (json.has("squenciaN1")) setSequenciaN1(json.getInt("squenciaN1"));
        if (json.has("squenciaN1")) setSequenciaN3(json.getInt("squenciaN1"));

        if (json.has("linha")) setLinha(json.getInt("linha"));
        if (json.has("codNivel3")) setCodNivel3(json.getString("codNivel3"));
        if (json.has("observacao")) setObservacao(json.getString("observacao"));
        if (json.has("minimo")) setMinimo(json.getDouble("minimo"));
        if (json.has("maximo")) setMaximo(json.getDouble("maximo"));
        if (json.has("qtdeInicial")) setQtdeInicial(json.getDouble("qtdeInicial"));
        if (json.has("qtdeFinal")) setQtdeFinal(json.getDouble("qtdeFinal"));
        if (json.has("pesoInicial")) setPesoInicial(json.getDouble("pesoInicial"));
        if (json.has("pesoFinal")) setPesoFinal(json.getDouble("pesoFinal"));
        if (json.has("valorInicial")) setValorInicial(json.getDouble("valorInicial"));
        if (json.has("valorFinal")) setValorFinal(json.getDouble("valorFinal"));
        if (json.has("valorDefault")) setValorDefault(json.getDouble("valorDefault"));
        if (json.has("valorAplicado")) setValorAplicado(json.getDouble("valorAplicado"));
        if (json.has("valorBase")) setValorBase(json.getDouble("valorBase"));
        if (json.has("valorCalculado")) setValorCalculado(json.getDouble("valorCalculado"));
        if (json.has("politicaDescAcresTipo")) setTipoValorPoliticaDePreco(DescontoAcrescimo.fromDescricao(json.getString("politicaDescAcresTipo")));
        if (json.has("status")) setStatusPoliticaDePreco(StatusPoliticaDePreco.fromDescricao(json.getString("status")));
        if (json.has("tipoCalculo")) setTipoCalculo(TipoCalculo.parse(json.getString("tipoCalculo")));
        if (json.has("aplicacao")) setPoliticaAplicacao(PoliticaAplicacao.fromInt(json.getInt("aplicacao")));

        if (json.has(JSON_TIPO_POLITICA_AGRUPAMENTO)) setTipoPolitica(json.getString(JSON_TIPO_POLITICA_AGRUPAMENTO));
        if (json.has(JSON_COD_PRODUTO_AGRUPAMENTO)) setCodProduto(json.getString(JSON_COD_PRODUTO_AGRUPAMENTO));
        if (json.has(JSON_COD_GRUPO_PRODUTO_AGRUPAMENTO)) setCodGrupoProduto(json.getString(JSON_COD_GRUPO_PRODUTO_AGRUPAMENTO));
        if (json.has(JSON_COD_SEGMENTO_PRODUTO_AGRUPAMENTO)) setCodSegmentoProduto(json.getString(JSON_COD_SEGMENTO_PRODUTO_AGRUPAMENTO));
        // The list is replaced only when the key exists; otherwise tiposPolitica stays null and
        // obterTiposPolitica creates it lazily.
        if (json.has(JSON_TIPOS_POLITICA_AGRUPAMENTO)) {
            JSONArray array = json.getJSONArray(JSON_TIPOS_POLITICA_AGRUPAMENTO);

            tiposPolitica = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                tiposPolitica.add(array.getString(i));
            }
        }
        // Only a boolean flag is stored in JSON. Any error set before serialization therefore
        // comes back as a new ExPoliticaPrecoInvalidaValorMenorQueZero, whatever its original
        // type.
        if (json.has("politicaInvalida") && json.getBoolean("politicaInvalida"))
            setErroPoliticaInvalida(new ExPoliticaPrecoInvalidaValorMenorQueZero());
    }

    // CONSTRUTOR PARA LINHAS ESPECIAIS DE EXIBIÇÃO, COMO BOTAO ADICIONAR E RESUMO DA POLITICA
    public CenarioPoliticaDePreco(boolean isAdicionarDesconto, boolean resumoPolitica) {
        // Both limits are set to 0, so permiteEditarValor returns false for these rows and the
        // value cannot be edited.
        setBotaoAdicionar(isAdicionarDesconto);
        setResumoPolitica(resumoPolitica);
        setMinimo(0.0);
        setMaximo(0.0);
        setValorBase(0.0);
        setValorDefault(0.0);
        setValorAplicado(0.0);
        setTipoCalculo(TipoCalculo.percentual);
        setStatusPoliticaDePreco(StatusPoliticaDePreco.INVALIDA);
    }

    /**
     * Copies through toJSONObject and the JSON constructor. The copy gets every serialized field,
     * but not the widgets or the two display-row flags. The source must have
     * politicaDescAcresTipo, status and politicaAplicacao set, because toJSONObject reads them.
     */
    public static CenarioPoliticaDePreco clone(CenarioPoliticaDePreco item)
            throws Exception {
        return new CenarioPoliticaDePreco(item.toJSONObject());
    }

    /**
     * Worked example for a valor-type item: with valorBase 100 and valorAplicado -15,
     * valorCalculado is 85 and 85 is returned as the next base. With -120 the result would be -20,
     * so the item falls back to 100, its applied value becomes 0, an error is recorded and 100 is
     * returned.
     */
    public static double recalcularValorBaseEValorCalculado(
            CenarioPoliticaDePreco item,
            double valorBase,
            double valorAplicado
    ) {
        //o valorBase recebido é o deste item; o valor retornado é o valorBase do próximo item

        item.setValorBase(valorBase);

        if (item.getTipoCalculo().isTipoCalculoPercentual()) {
            // The discount/surcharge enum applies the configured percentage calculation to
            // valorBase. Its result becomes both this item's valorCalculado and the value handed
            // to the next item.
            valorBase = item.getPoliticaDescAcresTipo().aplicarCalculoConfigurado(item, valorBase, valorAplicado);
            item.setValorCalculado(valorBase);
        }

        if (item.getTipoCalculo().isTipoCalculoValor()) {
            // A valor-type item adds the signed amount directly, so a discount is a negative
            // valorAplicado.
            valorBase = valorBase + valorAplicado;
            item.setValorCalculado(valorBase);
        }

        // A negative price rejects this item's application instead of letting it spread down the
        // chain. The base passed onward stays the base this item received.
        if (item.getValorCalculado() < 0) {
            valorBase = item.getValorBase();
            item.setValorCalculado(item.getValorBase());
            item.setValorAplicado(0);

            // o erro fica registrado no item e a aplicação é ignorada, mantendo o valor base
            item.setErroPoliticaInvalida(new ExPoliticaPrecoInvalidaValorMenorQueZero());
        } else {
            // Clears a stale error, so an item that failed in an earlier pass becomes valid again
            // once its value fits.
            item.setErroPoliticaInvalida(null);
        }

        return valorBase;
    }

    /**
     * Sorts the caller's list in place and then chains it. With valor-type items of -10 and +5 and
     * valorPrimario 100, the first item yields 90 and the second 95. Nothing is returned; the
     * final price is the last item's valorCalculado.
     */
    public static void recalcularValorBaseEValorCalculado(
            List<CenarioPoliticaDePreco> listCenarioCalculoPoliticaDePreco,
            double valorPrimario
    ) {
        // The chaining must follow compareTo order: hierarchy of application first, typed policies
        // last, then ranking, sequenciaN1, linha and sequenciaN3.
        Collections.sort(listCenarioCalculoPoliticaDePreco);

        for (CenarioPoliticaDePreco item : listCenarioCalculoPoliticaDePreco) {
            valorPrimario = recalcularValorBaseEValorCalculado(
                    item,
                    valorPrimario,
                    item.getValorAplicado()
            );
        }

    }

    /*ESTRUTURA JSON*/
    //STRINGS
    public static String toStringJSONArray(List<CenarioPoliticaDePreco> items)
            throws Exception {
        return CenarioPoliticaDePreco.toJSONArray(items).toString();
    }

    public static JSONArray toJSONArray(List<CenarioPoliticaDePreco> items)
            throws Exception {
        JSONArray json = new JSONArray();
        for (CenarioPoliticaDePreco item : items) {
            json.put(item.toJSONObject());
        }
        return json;
    }

    public static List<CenarioPoliticaDePreco> fromStringJSONArray(String strJsonArray)
            throws Exception {
        // An empty input gives a new, mutable, empty list instead of a JSON parse error.
        return Util.isEmpty(strJsonArray)
                ? new ArrayList<>()
                : CenarioPoliticaDePreco.fromJSONArray(new JSONArray(strJsonArray));
    }

    public static List<CenarioPoliticaDePreco> fromJSONArray(JSONArray json)
            throws Exception {
        List<CenarioPoliticaDePreco> ret = new ArrayList<CenarioPoliticaDePreco>();

        for (int i=0;i<json.length();i++){
            ret.add(
                    new CenarioPoliticaDePreco(
                            json.getJSONObject(i)
                    )
            );
        }
        // The returned list is in compareTo order, not in the array's order.
        Collections.sort(ret);
        return ret;
    }

    public JSONObject toJSONObject()
            throws Exception {
        // The keys written here must match those read by the JSON constructor, or clone and stored
        // lists lose fields.
        JSONObject out = new JSONObject();

        out.put("hash", getHash());
        out.put("ranking", ranking);
        out.put("sequenciaN1", getSequenciaN1());
        out.put("sequenciaN3", getSequenciaN3());
        out.put("linha", getLinha());
        out.put("codNivel3", getCodNivel3());
        out.put("observacao", getObservacao());
        out.put("minimo", getMinimo());
        out.put("maximo", getMaximo());
        out.put("valorDefault", getValorDefault());
        out.put("valorAplicado", getValorAplicado());

        out.put("valorBase", getValorBase());
        out.put("valorCalculado", getValorCalculado());
        out.put("qtdeInicial", getQtdeInicial());
        out.put("qtdeFinal", getQtdeFinal());
        out.put("pesoInicial", getPesoInicial());
        out.put("pesoFinal", getPesoFinal());
        out.put("valorInicial", getValorInicial());
        out.put("valorFinal", getValorFinal());
        // Enums are written as text (toString, obterDescricaoSpinner, obterDescricao) and read
        // back with parse, fromDescricao and fromInt, so each writer and reader pair must agree.
        out.put("tipoCalculo", getTipoCalculo().toString());
        out.put("politicaDescAcresTipo", getPoliticaDescAcresTipo().obterDescricaoSpinner());
        out.put("status", getStatusPoliticaDePreco().obterDescricao());
        out.put("aplicacao", getPoliticaAplicacao().toInt());

        // Null grouping values are written as "", so these keys are always present, and a restored
        // item holds "" where the source held null.
        out.put(JSON_TIPO_POLITICA_AGRUPAMENTO, valorOuVazio(getTipoPolitica()));
        out.put(JSON_COD_PRODUTO_AGRUPAMENTO, valorOuVazio(getCodProduto()));
        out.put(JSON_COD_GRUPO_PRODUTO_AGRUPAMENTO, valorOuVazio(getCodGrupoProduto()));
        out.put(JSON_COD_SEGMENTO_PRODUTO_AGRUPAMENTO, valorOuVazio(getCodSegmentoProduto()));
        out.put(JSON_TIPOS_POLITICA_AGRUPAMENTO, new JSONArray(this.obterTiposPolitica()));
        out.put("politicaInvalida", getErroPoliticaInvalida() != null);

        return out;
    }

    //HEADER
    public String obterDescricaoIdentificacao() {
        // A typed policy is labelled as a manual discount or surcharge. If neither is selected, or
        // the policy is not typed, the label is formatted from ranking, sequenciaN1, linha and
        // codNivel3.
        if (getStatusPoliticaDePreco().isStatusDigitado()) {
            if (getPoliticaDescAcresTipo().isDescontoSelecionado())
                return RString.obter(R.string.desconto_manual);
            if (getPoliticaDescAcresTipo().isAcrescimoSelecionado())
                return RString.obter(R.string.acr_scimo_manual);
        }
        return String.format(RString.obter(R.string.pol_tica_d_d_d_s),
                ranking,
                getSequenciaN1(),
                getLinha(),
                getCodNivel3());
    }

    //REGRAS DE CÁLCULO E APLICAÇÃO
    public boolean isValoresMinMaxIguais() {
        // Uses exact double equality, so 5.0 and 5.0000001 count as different limits.
        return getMinimo() == getMaximo();
    }

    public boolean isBotaoAdicionar() {
        return isBotaoAdicionar;
    }

    public void setBotaoAdicionar(boolean botaoAdicionar) {
        this.isBotaoAdicionar = botaoAdicionar;
    }

    public boolean isResumoPolitica() {
        return isResumoPolitica;
    }

    public void setResumoPolitica(boolean resumoPolitica) {
        isResumoPolitica = resumoPolitica;
    }

    /**
     * True only for display rows. It is unrelated to erroPoliticaInvalida, which holds calculation
     * failures.
     */
    public boolean isPoliticaInvalida() {
        return isBotaoAdicionar() || isResumoPolitica();
    }

    /**
     * Validar tipo de acrescimo/desconto valido
     */
    public boolean bloquearDescontoAcrescimo() {
        // Typed policies are never blocked. Others allow the discount/surcharge choice only when
        // the range spans zero: minimo -5 and maximo 10 are not blocked, but minimo -2 and maximo
        // -10 are blocked.
        if (getStatusPoliticaDePreco().isStatusDigitado()) return false;
        return !(getMinimo() < 0 && getMaximo() > 0);
    }

    public boolean isPoliticaDigitadaInvalida() {
        // A typed policy with a zero applied value has no effect and is reported as invalid.
        return statusPoliticaDePreco.isStatusDigitado() && valorAplicado == 0;
    }

    /**
     * The spinner is read first because it decides the sign of the typed number. Typing 5 with a
     * discount selected stores -5, and typing 5 with a surcharge selected stores 5. All three
     * widgets must be attached.
     */
    public void salvarValoresAplicadosCalculados() {
        setTipoValorPoliticaDePreco(getSpDescontoAcrescimo().obterSelecionado());
        double valorInformado = getEdtValor().getValue();
        double valorAplicado = getPoliticaDescAcresTipo().isDescontoSelecionado() ? valorInformado * -1 : valorInformado;
        setValorAplicado(valorAplicado);
        setObservacao(getEdtDescricao().getText().toString());
    }

    //GETTERS AND SETTERS

    public String getCodNivel3() {
        return codNivel3;
    }

    public void setCodNivel3(String codNivel3) {
        this.codNivel3 = codNivel3;
    }

    public double getValorDefault() {
        return valorDefault;
    }

    public void setValorDefault(double valorDefault) {
        this.valorDefault = valorDefault;
    }

    public double getValorAplicado() {
        return valorAplicado;
    }

    /**
     * Returns the magnitude of the default value; the three helpers below do the same for the
     * applied value and the limits, so -7.5 becomes 7.5.
     */
    public double getValorDefaultPositivo() {
        return getValorDefault() < 0 ? getValorDefault() * -1 : getValorDefault();
    }

    public double getValorAplicadoPositivo() {
        return getValorAplicado() < 0 ? getValorAplicado() * -1 : getValorAplicado();
    }

    public double getMinimoPositivo() {
        return getMinimo() < 0 ? getMinimo() * -1 : getMinimo();
    }

    public double getMaximoPositivo() {
        return getMaximo() < 0 ? getMaximo() * -1 : getMaximo();
    }

    public void setValorAplicado(double valorAplicado) {
        this.valorAplicado = valorAplicado;
    }

    public double getValorBase() {
        return valorBase;
    }

    public void setValorBase(double valorBase) {
        this.valorBase = valorBase;
    }

    public double getValorCalculado() {
        return valorCalculado;
    }

    public void setValorCalculado(double valorCalculado) {
        this.valorCalculado = valorCalculado;
    }

    public DescontoAcrescimo getPoliticaDescAcresTipo() {
        return politicaDescAcresTipo;
    }

    public void setTipoValorPoliticaDePreco(DescontoAcrescimo politicaDescAcresTipo) {
        this.politicaDescAcresTipo = politicaDescAcresTipo;
    }

    public MyDoubleEditText getEdtValor() {
        return edtValor;
    }

    public void setEdtValor(MyDoubleEditText edtValor) {
        this.edtValor = edtValor;
    }

    public MyEditText getEdtDescricao() {
        return edtDescricao;
    }

    public void setEdtDescricao(MyEditText edtDescricao) {
        this.edtDescricao = edtDescricao;
    }

    public MySpinnerDescontoAcrescimo getSpDescontoAcrescimo() {
        return spDescontoAcrescimo;
    }

    public void setSpDescontoAcrescimo(MySpinnerDescontoAcrescimo spDescontoAcrescimo) {
        this.spDescontoAcrescimo = spDescontoAcrescimo;
    }

    public StatusPoliticaDePreco getStatusPoliticaDePreco() {
        return statusPoliticaDePreco;
    }

    public void setStatusPoliticaDePreco(StatusPoliticaDePreco statusPoliticaDePreco) {
        this.statusPoliticaDePreco = statusPoliticaDePreco;
    }

    public PoliticaAplicacao getPoliticaAplicacao() {
        return politicaAplicacao;
    }

    public void setPoliticaAplicacao(PoliticaAplicacao politicaAplicacao) {
        this.politicaAplicacao = politicaAplicacao;
    }

    public int getSequenciaN3() {
        return sequenciaN3;
    }

    public void setSequenciaN3(int sequenciaN3) {
        this.sequenciaN3 = sequenciaN3;
    }

    public double getQtdeInicial() {
        return qtdeInicial;
    }

    public void setQtdeInicial(double qtdeInicial) {
        this.qtdeInicial = qtdeInicial;
    }

    public double getQtdeFinal() {
        return qtdeFinal;
    }

    public void setQtdeFinal(double qtdeFinal) {
        this.qtdeFinal = qtdeFinal;
    }

    public double getPesoInicial() {
        return pesoInicial;
    }

    public void setPesoInicial(double pesoInicial) {
        this.pesoInicial = pesoInicial;
    }

    public double getPesoFinal() {
        return pesoFinal;
    }

    public void setPesoFinal(double pesoFinal) {
        this.pesoFinal = pesoFinal;
    }

    public double getValorInicial() {
        return valorInicial;
    }

    public void setValorInicial(double valorInicial) {
        this.valorInicial = valorInicial;
    }

    public double getValorFinal() {
        return valorFinal;
    }

    public void setValorFinal(double valorFinal) {
        this.valorFinal = valorFinal;
    }

    public int getLinha() {
        return linha;
    }

    public void setLinha(int linha) {
        this.linha = linha;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public TipoCalculo getTipoCalculo() {
        return tipoCalculo;
    }

    public void setTipoCalculo(TipoCalculo tipoCalculo) {
        this.tipoCalculo = tipoCalculo;
    }

    public int getSequenciaN1() {
        return sequenciaN1;
    }

    public void setSequenciaN1(int sequenciaN1) {
        this.sequenciaN1 = sequenciaN1;
    }

    public String getCodProduto() {
        return codProduto;
    }

    public void setCodProduto(String codProduto) {
        this.codProduto = codProduto;
    }

    public String getCodGrupoProduto() {
        return codGrupoProduto;
    }

    public void setCodGrupoProduto(String codGrupoProduto) {
        this.codGrupoProduto = codGrupoProduto;
    }

    public String getCodSegmentoProduto() {
        return codSegmentoProduto;
    }

    public void setCodSegmentoProduto(String codSegmentoProduto) {
        this.codSegmentoProduto = codSegmentoProduto;
    }

    public String getTipoPolitica() {
        return tipoPolitica;
    }

    public void setTipoPolitica(String tipoPolitica) {
        this.tipoPolitica = tipoPolitica;
    }

    /**
     * Creates the list on first use, so items built without tipo fields still return one. The
     * internal list itself is returned, so changes to it change this item.
     */
    public List<String> obterTiposPolitica() {
        if (tiposPolitica == null) tiposPolitica = new ArrayList<>();
        return tiposPolitica;
    }

    /**
     * Builds a grouping key joined with "|" from ranking, sequenciaN1, the application code, the
     * grouping codes and the six level-2 bounds. linha and the level-3 data are left out, so
     * scenarios that differ only in those share a key.
     */
    public String obterHashAgrupamentoMenorLinha() {
        return String.join("|",
                String.valueOf(ranking),
                String.valueOf(getSequenciaN1()),
                String.valueOf(getPoliticaAplicacao().toInt()),
                valorOuVazio(getTipoPolitica()),
                valorOuVazio(getCodProduto()),
                valorOuVazio(getCodGrupoProduto()),
                valorOuVazio(getCodSegmentoProduto()),
                normalizarDouble(getQtdeInicial()),
                normalizarDouble(getQtdeFinal()),
                normalizarDouble(getPesoInicial()),
                normalizarDouble(getPesoFinal()),
                normalizarDouble(getValorInicial()),
                normalizarDouble(getValorFinal())
        );
    }

    public Exception getErroPoliticaInvalida() {
        return erroPoliticaInvalida;
    }

    public void setErroPoliticaInvalida(Exception erroPoliticaInvalida) {
        this.erroPoliticaInvalida = erroPoliticaInvalida;
    }

    // ESTRUTURA JSON - CHAVES DOS DADOS DE AGRUPAMENTO

    private static final String JSON_TIPO_POLITICA_AGRUPAMENTO = "tipoPoliticaAgrupamento";
    /**
     * These keys are used by both toJSONObject and the JSON constructor, so changing one side
     * breaks the round trip.
     */
    private static final String JSON_COD_PRODUTO_AGRUPAMENTO = "codProdutoAgrupamento";
    private static final String JSON_COD_GRUPO_PRODUTO_AGRUPAMENTO = "codGrupoProdutoAgrupamento";
    private static final String JSON_COD_SEGMENTO_PRODUTO_AGRUPAMENTO = "codSegmentoProdutoAgrupamento";
    private static final String JSON_TIPOS_POLITICA_AGRUPAMENTO = "tiposPoliticaAgrupamento";

    /**
     * Used in both the JSON output and the grouping key, so null and "" cannot be told apart
     * afterwards.
     */
    private static String valorOuVazio(String valor) {
        return valor == null ? "" : valor;
    }

    /**
     * Locale.US keeps "." as the decimal separator whatever the device locale. Six decimals turn
     * 1.5 into "1.500000", so values that differ only beyond the sixth decimal after rounding give
     * the same key text.
     */
    private static String normalizarDouble(double value) {
        // usado no hash de agrupamento das politicas
        return String.format(Locale.US, "%.6f", value);
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public double getMinimo() {
        return minimo;
    }

    public void setMinimo(double minimo) {
        this.minimo = minimo;
    }

    public double getMaximo() {
        return maximo;
    }

    public void setMaximo(double maximo) {
        this.maximo = maximo;
    }

    /**
     * Both items must have politicaAplicacao and statusPoliticaDePreco set. Boolean.compare puts
     * false before true, so non-typed policies come first; with equal hierarchy and status,
     * ranking 1 sorts before ranking 2.
     */
    @Override
    public int compareTo(CenarioPoliticaDePreco o) {
        // primeiro pela hierarquia da aplicação da política
        int returnValue = this.getPoliticaAplicacao().obterOrdenacaoHierarquia() - o.getPoliticaAplicacao().obterOrdenacaoHierarquia();

        if (returnValue != 0)
            return returnValue;

        // políticas digitadas ficam ao final
        returnValue = Boolean.compare(
                this.getStatusPoliticaDePreco().isStatusDigitado(),
                o.getStatusPoliticaDePreco().isStatusDigitado());
        if (returnValue != 0)
            return returnValue;

        //ranking -> sequencia n1 -> linha -> sequencia n3
        returnValue = (this.ranking - o.ranking);

        if(returnValue != 0){
            return this.ranking - o.ranking;
        } else {
            returnValue = this.getSequenciaN1() - o.getSequenciaN1();
            if(returnValue != 0){
                return this.getSequenciaN1() - o.getSequenciaN1();
            } else {
                returnValue = this.getLinha() - o.getLinha();
                if(returnValue != 0){
                    return this.getLinha()  - o.getLinha();
                } else {
                    return this.getSequenciaN3()  - o.getSequenciaN3();
                }
            }
        }
    }

    /**
     * Calcula o fator percentual de desconto aplicado.
     * <p>
     * - Se o desconto aplicado for zero (0%), retorna 1.0 (mantém o preço original),
     * - Se o desconto aplicado for -5% (5% de desconto), retorna 0.95 (reduz o preço em 5%),
     * - Se o desconto aplicado for 10% (10% de acréscimo), retorna 1.1 (aumenta o preço em 10%).
     *
     * @return Fator percentual para aplicar sobre o preço original.
     */
    public double getFatorPercAplicado() {
        if (this.getValorAplicado() == 0) {
            return 1;
        }

        // For valorAplicado -12.5 the factor is 1 + (-12.5 / 100) = 0.875.
        return 1 + (this.getValorAplicado() / 100);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
         if (!(obj instanceof CenarioPoliticaDePreco) ) return false;
        // Two items are equal when their hash strings match; no other field is compared.
        return
                this.getHash().equals(
                      ((CenarioPoliticaDePreco) obj).getHash()
                );
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the hash string, and returns 0 when it is null.
        return getHash() == null ? 0 : getHash().hashCode();
    }

    /**
     * Retorna true quando o valor da aplicação da política pode ser editado.
     */
    public boolean permiteEditarValor() {
        // Se os limites mínimo e máximo da política forem iguais, não permite edição.
        if (this.getMinimo() == this.getMaximo()) {
            return false; // Valor fixo, não pode ser alterado.
        }

        // Caso contrário, permite edição dentro do intervalo definido.
        return true;
    }

    public boolean isPercDentroDoIntervaloDisponivelDaPolitica(double percentual) {
        // A fixed-value policy rejects every percentage, even one equal to its fixed value.
        if (!permiteEditarValor()) return false;

        double min = this.minimo;
        double max = this.maximo;

        // trava desconto se acrescimo é obrigatorio
        if (min >= 0 && max > 0 && percentual < 0) return false;

        // trava acrescimo se desconto é obrigatorio
        if (min <= 0 && max < 0 && percentual > 0) return false;

        // Worked cases: with minimo 2 and maximo 10, 5 passes while 1 and 12 fail. With minimo -2
        // and maximo -10, -5 passes while -1 and -12 fail. With minimo -5 and maximo 10, 3 passes
        // while -6 and 12 fail.
        if (        // valor além do limite negativo máximo
                (max < 0) && (percentual < max)
                        // valor além do limite positivo máximo
                        || (max > 0) && (percentual > max)
                        // desconto menor que o mínimo exigido
                        || (min < 0) && (max <= 0) && (percentual > min)
                        // acréscimo menor que o mínimo exigido
                        || (min > 0) && (percentual < min)
                        // intervalo misto: fora de [min, max]
                        || (min < 0 && max > 0 && percentual < min)
                        || (min < 0 && max > 0 && percentual > max)
        ) return false;

        return true;
    }

    public boolean aceitaSomenteDesconto() {
        // Also true when minimo is 0 and maximo is negative, for example 0 and -10.
        return minimo <= 0 && maximo < 0;
    }

    public boolean aceitaSomenteAcrescimo() {
        return minimo >= 0 && maximo > 0;
    }

    public DescontoAcrescimo obterPoliticaDescAcrescTipo(){
        // A positive applied value or a surcharge-only range gives surcharge. Everything else
        // gives discount, including an applied value of 0 in a mixed or discount-only range.
        boolean isAcrescimo = valorAplicado > 0 || aceitaSomenteAcrescimo();
        return isAcrescimo ? DescontoAcrescimo.PERC_ACRESCIMO : DescontoAcrescimo.PERC_DESCONTO;
    }

    /**
     * Retorna o percentual permitido para aplicação dentro do intervalo da política,
     * respeitando os valores mínimo e máximo configurados.
     *
     * Se o valor informado estiver dentro do intervalo, retorna o mesmo valor.
     * Se estiver fora do intervalo, ajusta para o valor permitido mais próximo.
     */
    public double obterPercentualDisponivelParaAplicar(double percentual) {

        // A zero input stays 0 in a mixed range or when minimo is 0. Otherwise the smallest
        // required value is returned: minimo -2 with maximo -10 gives -2, and minimo 3 gives 3.
        if (percentual == 0) {

            if (this.minimo < 0 && this.maximo > 0)
                return 0;

            if (this.minimo == 0)
                return 0;

            return this.minimo;
        }

        // Mixed ranges are clamped directly: with minimo -5 and maximo 10, 15 becomes 10, -8
        // becomes -5 and 4 stays 4.
        if (this.minimo < 0 && this.maximo > 0) {
            if (percentual <= this.minimo)
                return this.minimo;

            if (percentual >= this.maximo)
                return this.maximo;

            return percentual;
        }

        // The sign picks the helper; zero was handled above.
        if (percentual < 0) {
            return this._obterPercDescontoDisponivelParaAplicar(percentual);
        } else {
            return this._obterPercAcrescimoDisponivelParaAplicar(percentual);
        }
    }

    /**
     * Retorna o percentual permitido para um valor de desconto informado, respeitando os limites configurados na política.
     *
     * Regras:
     * - Se a política for somente de acréscimo, retorna o maior entre o mínimo e o valor informado.
     * - Se a política for somente de desconto, ajusta o valor para ficar entre o mínimo e o máximo.
     * - Caso contrário, retorna 0.
     */
    private double _obterPercDescontoDisponivelParaAplicar(double desc) {
        if (this.minimo >= 0.0 && this.maximo > 0){

            // Here desc is negative and minimo is at least 0, so the result is minimo. For
            // example, a surcharge-only range starting at 3 turns a requested discount into +3.
            return Math.max(this.minimo, desc);

        } else if (this.minimo <= 0.0 && this.maximo < 0.0){

            // With minimo -2 and maximo -10: -12 becomes -10, -1 becomes -2 and -5 stays -5.
            if (desc <= this.maximo){
                return this.maximo;
            }else if (desc >= this.minimo){
                return this.minimo;
            }
            return desc;
        }


        // Reached when neither sign pattern fits, for example when minimo and maximo are both 0.
        return 0d;
    }

    /**
     * Versão complementar da função de desconto, para acréscimos.
     *
     * Regras:
     * - Se a política for somente de desconto, retorna o menor entre o mínimo e o valor informado.
     * - Se a política for somente de acréscimo, ajusta o valor para ficar entre o mínimo e o máximo.
     * - Caso contrário, retorna 0.
     */
    private double _obterPercAcrescimoDisponivelParaAplicar(double acres) {
        if (this.minimo <= 0.0 && this.maximo < 0.0){

            // Here acres is positive and minimo is at most 0, so the result is minimo. For
            // example, a discount-only range starting at -2 turns a requested surcharge into -2.
            return Math.min(this.minimo, acres);

        } else if (this.minimo >= 0.0 && this.maximo > 0.0){

            // With minimo 2 and maximo 10: 12 becomes 10, 1 becomes 2 and 6 stays 6.
            if (acres >= maximo)
                return this.maximo;
            else if (acres <= minimo)
                return this.minimo;

            return acres;

        }

        // Reached when neither sign pattern fits, for example when minimo and maximo are both 0.
        return 0.0d;
    }


}
