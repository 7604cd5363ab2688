/*
 * Collects a report's header texts, ranked rows and footer total through chained setters, then
 * opens the Flutter-hosted portable printing screen either to print the report or to show it as a
 * PDF. executar picks a Flutter method name from acaoRelatorio, and abrirTelaFlutter puts the JSON
 * payload, the log functionality id, a readable summary and that method name into an Intent
 * started for a result. montarJson builds the payload from the stored fields and wraps it with
 * ConstrucaoJsonImpressao. Set the activity, action, list and formatting type before executar,
 * because they are dereferenced or switched on without null checks.
 */
package br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.relatorios;

import android.app.Activity;
import android.content.Intent;

import br.com.fennofen.demander.dominio.sqlite.model.ItemRelatorioCurvaABC;
import br.com.fennofen.demander.flutter.negocio.impressao_portatil.actImpressaoPortatilFlutter;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;
import br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.ImpressaoPortatilLargura;
import br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.base.ConstrucaoJsonImpressao;
import br.com.fennofen.demander.negocio.logs.TipoLogFuncionalidade;
import br.com.fennofen.framework.util.Data;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImpressaoRelatoriosController {

    private Activity activity;
    private AcaoRelatorio acaoRelatorio;
    private String titulo;
    private String descPeriodo;
    private String descVendedor;
    private String descRankingDetalhe;
    private String descRankingResultado;
    private List<ItemRelatorioCurvaABC> listaRelatorio;

    private String descRodape;
    /**
     * The footer total is printed at the bottom and is also the base against which each row's
     * percentage share is computed.
     */
    private double descRodapeResultado;
    /**
     * Selects the number format for the footer total and for every row value; a null value makes
     * the switch in formatarResultado throw NullPointerException.
     */
    private TipoFormatacao tipoFormatacaoResultado;

    public enum TipoFormatacao {
        VALOR, QTDE, PESO
    }

    public enum AcaoRelatorio {
        IMPRIMIR, VISUALIZAR_PDF
    }

    public ImpressaoRelatoriosController setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public ImpressaoRelatoriosController setAcaoRelatorio(AcaoRelatorio acaoRelatorio) {
        this.acaoRelatorio = acaoRelatorio;
        return this;
    }

    public ImpressaoRelatoriosController setListaRelatorio(List<ItemRelatorioCurvaABC> listaRelatorio) {
        this.listaRelatorio = listaRelatorio;
        return this;
    }

    public ImpressaoRelatoriosController setTitulo(String titulo) {
        this.titulo = titulo;
        return this;
    }

    public ImpressaoRelatoriosController setDescPeriodo(String descPeriodo) {
        this.descPeriodo = descPeriodo;
        return this;
    }

    public ImpressaoRelatoriosController setDescVendedor(String descVendedor) {
        this.descVendedor = descVendedor;
        return this;
    }

    public ImpressaoRelatoriosController setDescRankingDetalhe(String descRankingDetalhe) {
        this.descRankingDetalhe = descRankingDetalhe;
        return this;
    }

    public ImpressaoRelatoriosController setDescRankingResultado(String descRankingResultado) {
        this.descRankingResultado = descRankingResultado;
        return this;
    }

    public ImpressaoRelatoriosController setDescRodape(String descRodape) {
        this.descRodape = descRodape;
        return this;
    }

    public ImpressaoRelatoriosController setDescRodapeResultado(double descRodapeResultado) {
        this.descRodapeResultado = descRodapeResultado;
        return this;
    }

    public ImpressaoRelatoriosController setTipoFormatacaoResultado(TipoFormatacao tipoFormatacaoResultado) {
        this.tipoFormatacaoResultado = tipoFormatacaoResultado;
        return this;
    }

    /**
     * A null acaoRelatorio throws NullPointerException from the switch; each of the two actions
     * opens the same screen and differs only in the method name passed.
     */
    public void executar() throws Exception {
        switch (acaoRelatorio){
            case IMPRIMIR:
                abrirTelaFlutter("iniciarModuloImpressaoRelatorios");
                break;
            case VISUALIZAR_PDF:
                abrirTelaFlutter("iniciarModuloPDFRelatorios");
                break;
        }
    }

    /**
     * The started activity receives the payload under "jsonDados" and the print-or-PDF choice
     * under "methodName"; its result comes back to the calling activity under
     * RequestCode.ACT_IMPRESSAO_PORTATIL_FLUTTER.
     */
    private void abrirTelaFlutter(String methodName) throws Exception {
        Intent it = new Intent(activity, actImpressaoPortatilFlutter.class);
        it.putExtra("jsonDados", montarJson());
        it.putExtra("idTipoLogFuncionalidade", TipoLogFuncionalidade.IMPRESSAO_RELATORIOS.obterId());
        it.putExtra("infoAdicional", obterInfoAdicional());
        it.putExtra("methodName", methodName);
        activity.startActivityForResult(it, RequestCode.ACT_IMPRESSAO_PORTATIL_FLUTTER);
    }

    private String montarJson() throws Exception {
        JSONObject json = new JSONObject();
        json.put("empresaWhiteLabel", "FENNOFEN");

        JSONObject cabecalho = new JSONObject();
        cabecalho.put("titulo", titulo);
        cabecalho.put("subTitulo1", descPeriodo);
        cabecalho.put("subTitulo2", descVendedor);
        json.put("cabecalho", cabecalho);

        JSONObject cabecalhoRanking = new JSONObject();
        // Only the rank column heading is fixed; the detail and result headings come from the
        // setters.
        cabecalhoRanking.put("descRanking", "Rank");
        cabecalhoRanking.put("descDetalhe", descRankingDetalhe);
        cabecalhoRanking.put("descResultado", descRankingResultado);
        json.put("cabecalhoRanking", cabecalhoRanking);

        // The footer is an array even though only one line is added, with both its label and its
        // formatted total in bold.
        JSONArray arrRodape = new JSONArray();
        JSONObject objRodape = new JSONObject();
        objRodape.put("descEsquerda", descRodape);
        objRodape.put("descDireita", formatarResultado(descRodapeResultado));
        objRodape.put("esquerdaBold", true);
        objRodape.put("direitaBold", true);
        arrRodape.put(objRodape);
        json.put("rodape", arrRodape);

        JSONArray arrItens = new JSONArray();
        for (int i = 0; i < listaRelatorio.size(); i++) {
            ItemRelatorioCurvaABC itemRelatorio = listaRelatorio.get(i);
            JSONObject obj = new JSONObject();
            // Positions are 1-based and follow the list order as given, so the caller must pass
            // the list already sorted by ranking.
            obj.put("posicao", i + 1);
            obj.put("descricao", itemRelatorio.getDescricao());
            obj.put("resultado", formatarResultado(itemRelatorio.getValor()));
            // Each share uses the footer total as base: a row worth 250 against a total of 1000
            // gives (250 / 1000) * 100 = 25.
            obj.put("percRepresentado", formatarPercRepresentado(itemRelatorio.getValor(), descRodapeResultado));
            arrItens.put(obj);
        }
        json.put("itens", arrItens);

        // The title and the current timestamp are joined with no separator to name the generated
        // print image.
        String descricaoImagem = titulo + Data.DateTimeToSqlLite(Data.Agora());

        // The builder tags the payload as a "relatorios" print and allows only the PEQUENO_MEDIO
        // paper widths.
        ConstrucaoJsonImpressao builder = new ConstrucaoJsonImpressao();
        return builder
                .setJsonDados(json)
                .setDescricaoImagemImpressao(descricaoImagem)
                .setTipoImpressao("relatorios")
                .setTamanhosPermitidos(ImpressaoPortatilLargura.PEQUENO_MEDIO)
                .executar()
                .toString();
    }

    /**
     * QTDE and PESO use thousands formatting, and VALOR falls through to default, using currency
     * formatting with the company's decimal places.
     */
    private String formatarResultado(double valor){
        switch (tipoFormatacaoResultado){
            case QTDE:
                return Formatacao.formatarMilhar(valor);
            case PESO:
                return Formatacao.formatarMilharParaPeso(valor);
            case VALOR:
            default:
                return Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(valor);
        }
    }

    /**
     * A zero base returns a formatted 0 instead of dividing, because the double division would
     * give infinity or NaN; the fully qualified framework Formatacao is used because the name
     * clashes with the imported one.
     */
    private String formatarPercRepresentado(double valor, double base) {
        if(base == 0)
            return br.com.fennofen.framework.util.Formatacao.FormatarPercentual(0.0);
        double perc = (valor / base) * 100;
        return br.com.fennofen.framework.util.Formatacao.FormatarPercentual(perc);
    }

    /**
     * Builds the summary sent as "infoAdicional" from the title, period and seller texts.
     */
    private String obterInfoAdicional(){
        return String.format("Impressão do relatorio [%s] no período de [%s] para o vendedor [%s].",
                titulo, descPeriodo, descVendedor);
    }
}
