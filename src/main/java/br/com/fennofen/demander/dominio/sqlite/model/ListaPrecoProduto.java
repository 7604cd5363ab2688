package br.com.fennofen.demander.dominio.sqlite.model;

import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The price of a product in a price list (table ListaPrecoProduto, sync key 13), optionally for
 * one client (codCliente). The price that applies follows a fixed hierarchy: a locked price
 * (precoTravado), then the pre-fixed options (opcoesDePrecoPreFixado), then a running promotion,
 * then the list value. fatoresDeJurosDesc are the payment-condition interest/discount factors of
 * the product being shown; they apply to the displayed table prices.
 */
@Getter
@Setter
public class ListaPrecoProduto extends IdObject {

    private static final long serialVersionUID = 1L;

    private String codigo;
    private String unidade;
    private double qtdeEmbalagem;
    private String codListaPreco;
    private String codProduto;
    private double percentualDescontoMaximo;
    private boolean permiteVendaFracionaria;
    private Double promocaoValor;
    private Date promocaoDataInicio;
    private Date promocaoDataFim;
    private double valor;
    /** Extra quantities the product may be sold in, besides multiples of qtdeEmbalagem: "6;12". */
    private String multiplosPermitidosPorEmbalagem;
    private Date lancamentoAte;
    private double valorIpiPorUnidade;
    /** Pre-fixed price options separated by ';', decimal point or comma: "10.50;12". */
    private String opcoesDePrecoPreFixado;
    private Double precoTravado;
    private String codCliente;
    private double pesoBruto;
    private double pesoLiquido;
    private double cubagem;
    private double percAcrescimoMaximo;
    private double custoReposicao;
    private Date dataAlteracao;
    private Date dataAlteracaoSincronizacao;
    private String unidadeEmbalagem;
    private String jsonPrecoPorQuantidade;
    private Double valorUnitarioRedespacho;

    private List<Double> fatoresDeJurosDesc = new ArrayList<>();

    public boolean getPermiteVendaFracionaria() {
        return permiteVendaFracionaria;
    }


    public boolean temPrecoTravado() {
        return precoTravado != null && precoTravado > 0;
    }

    /** A promotion runs when it has a positive value and today lies inside its dates. */
    public boolean temPromocao() {
        if (promocaoValor == null || promocaoValor <= 0)
            return false;

        Date hoje = inicioDoDia(new Date());
        if (promocaoDataInicio != null && hoje.before(inicioDoDia(promocaoDataInicio)))
            return false;
        return promocaoDataFim == null || !hoje.after(inicioDoDia(promocaoDataFim));
    }

    /** The promotion is the price that applies: no locked price and no pre-fixed options. */
    public boolean isExibirPrecoPromocao() {
        return temPromocao() && !temPrecoTravado() && !temValoresPreFixadosValidos();
    }

    /** The pre-fixed options are the price that applies: there is no locked price above them. */
    public boolean isPrecoPrefixadoEnquadradoNaHierarquia() {
        return !temPrecoTravado() && temValoresPreFixadosValidos();
    }

    /** A product launch is flagged until the end of the day lancamentoAte. */
    public boolean IsLancamento() {
        return lancamentoAte != null && !inicioDoDia(new Date()).after(inicioDoDia(lancamentoAte));
    }

    public Double getValorTabela() {
        return valor;
    }

    /** The list value with the payment-condition factors. */
    public double getValorUnitarioDeTabela() {
        return Calculo.aplicarFatoresDeJurosDesc(valor, fatoresDeJurosDesc);
    }

    /** The table price before the payment-condition factors: the locked price when there is one. */
    public Double getValorSemJurosCondPag() {
        return temPrecoTravado() ? precoTravado : valor;
    }

    public double getQtdeEmbalagemOuUm() {
        return qtdeEmbalagem > 0 ? qtdeEmbalagem : 1;
    }

    /** "R$ 10,00" struck through followed by the promotional price in bold, as HTML. */
    public String getMensagemValorPromocional(double valorPromocional) {
        return String.format("<strike>%s</strike> <b>%s</b>",
                Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(getValorUnitarioDeTabela()),
                Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(valorPromocional));
    }

    /** The pre-fixed options above zero, in the order they were given, without the factors. */
    public List<Double> getValoresPreFixadosValidos() {
        List<Double> valores = new ArrayList<>();
        for (Double valorOpcao : converterEmNumeros(opcoesDePrecoPreFixado, ";", true)) {
            if (valorOpcao > 0)
                valores.add(valorOpcao);
        }
        return valores;
    }

    public boolean temValoresPreFixadosValidos() {
        return !getValoresPreFixadosValidos().isEmpty();
    }

    /**
     * Option 0 (none chosen yet) and option 1 are the first value, option n the n-th, as in
     * FluxoCalculoItemPedido.
     */
    public double getValorPreFixadoSemJurosDaCondicaoByPosicao(int numOpcaoPrecoPreFixado) {
        List<Double> valores = getValoresPreFixadosValidos();
        return valores.get(numOpcaoPrecoPreFixado <= 0 ? 0 : numOpcaoPrecoPreFixado - 1);
    }

    /** Each valid option with the payment-condition factors, as currency text. */
    public List<String> getValoresPreFixadosFormatados() {
        List<String> formatados = new ArrayList<>();
        for (Double valorOpcao : getValoresPreFixadosValidos()) {
            formatados.add(Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(
                    Calculo.aplicarFatoresDeJurosDesc(valorOpcao, fatoresDeJurosDesc)));
        }
        return formatados;
    }

    public String getTodosValoresPreFixadosFormatados() {
        return String.join(" / ", getValoresPreFixadosFormatados());
    }

    public boolean temValorUnitarioRedespachoValido() {
        return valorUnitarioRedespacho != null && valorUnitarioRedespacho > 0;
    }

    /** Empty means no quantity tiers; anything else must parse as a JSON array, or this throws. */
    public boolean isJsonPrecoPorQuantidadeValido() throws JSONException {
        if (jsonPrecoPorQuantidade == null || jsonPrecoPorQuantidade.trim().isEmpty())
            return true;
        new JSONArray(jsonPrecoPorQuantidade);
        return true;
    }

    /**
     * Every quantity the product may be sold in multiples of: the package quantity, when above 1,
     * and the extra multiples of multiplosPermitidosPorEmbalagem.
     */
    private List<Double> obterTodosMultiplosPermitidos() {
        List<Double> multiplos = new ArrayList<>();
        if (qtdeEmbalagem > 1)
            multiplos.add(qtdeEmbalagem);
        for (Double multiplo : converterEmNumeros(multiplosPermitidosPorEmbalagem, "[;,]", false)) {
            if (multiplo > 0 && !multiplos.contains(multiplo))
                multiplos.add(multiplo);
        }
        return multiplos;
    }

    /** True when there is nothing to respect or qtde is an exact multiple of one allowed quantity. */
    public boolean isQtdeVendaCompativelComEmbalagem(double qtde) {
        List<Double> multiplos = obterTodosMultiplosPermitidos();
        if (multiplos.isEmpty())
            return true;

        for (Double multiplo : multiplos) {
            double vezes = qtde / multiplo;
            if (Math.abs(vezes - Math.rint(vezes)) < 0.000001)
                return true;
        }
        return false;
    }

    /** "6, 12": the allowed multiples for the message shown when a quantity breaks a package. */
    public String obterTodosMultiplosPermitidosParaMsg() {
        List<String> textos = new ArrayList<>();
        for (Double multiplo : obterTodosMultiplosPermitidos()) {
            textos.add(multiplo == Math.rint(multiplo) ? String.valueOf(multiplo.longValue()) : String.valueOf(multiplo));
        }
        return String.join(", ", textos);
    }

    private static List<Double> converterEmNumeros(String texto, String separador, boolean aceitaVirgulaDecimal) {
        List<Double> numeros = new ArrayList<>();
        if (texto == null || texto.trim().isEmpty())
            return numeros;

        for (String parte : texto.split(separador)) {
            String numero = parte.trim();
            if (numero.isEmpty())
                continue;
            if (aceitaVirgulaDecimal)
                numero = numero.replace(',', '.');
            numeros.add(Double.parseDouble(numero));
        }
        return numeros;
    }

    private static Date inicioDoDia(Date data) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
