/*
 * Builds the receipt slip for an electronic invoice from its JSON, which must hold the "ide",
 * "emit", "total.ICMSTot" and "dest" sections. The slip shows the invoice number and series, the
 * issuer, the total value, the payment form, any boleto due dates and a signature area with the
 * client code and name. It comes in two layouts: a StringBuffer tagged with {reset}, {right} and
 * {br}, and a plain list of 47-column lines. Callers set the order with comPedido and, optionally,
 * the boleto JSON with comJsonBoleto before building either layout. imprimirCanhotoA7 prints the
 * plain layout through the shared static printer, which it creates when absent and closes and
 * clears in its finally block.
 */
package br.com.fennofen.demander.negocio.impressao.impressao_antiga.canhoto;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.Impressao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.ImpressaoLivreA8;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Formatacao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImpressaoCanhoto {
    /**
     * Static, so it is shared by every instance; the finally block of imprimirCanhotoA7 sets it
     * back to null, so each print builds and connects a new printer.
     */
    public static ImpressaoLivreA8 receiptprinter;
    /******************************************************************************************************
     * #####################################################################################################
     * ------------------------------------------ COMMONS --------------------------------------------------
     * #####################################################################################################
     * *****************************************************************************************************/

    private static Impressao ImpressaoUtil = new Impressao();

    /**
     * Starts empty, so the signature line reads " - <client name>" when the order has no client or
     * comPedido was never called.
     */
    private String codCliente = "";
    /**
     * Optional; while it is null or empty, obterLinhasVencimentoDoBoleto returns no lines and the
     * slip has no due-date rows.
     */
    private JSONObject jsonBoleto;
    private String formaPagamento;
    private Pedido pedido;

    /**
     * Expects a non-null order, because pedido.getCliente() is called on it directly; only the
     * client code is cached here, and the payment form is read later when a layout is built.
     */
    public ImpressaoCanhoto comPedido(Pedido pedido){
        this.pedido = pedido;
        if (pedido.getCliente() != null) {
            this.codCliente = this.pedido.getCliente().getCodigo();
        }
        return this;
    }

    /**
     * Any exception, such as a missing order or a missing payment form, falls back to an empty
     * string, so the payment line still prints with only its label.
     */
    private void obterFormaPagamento(){
        try{
            this.formaPagamento = this.pedido.getFormaPagamento().getDescricao();
        } catch (Exception e){
            this.formaPagamento = "";
        }
    }

    /******************************************************************************************************
     * #####################################################################################################
     * ------------------------------------------- A7 ------------------------------------------------------
     * #####################################################################################################
     * *****************************************************************************************************/

    public void imprimirCanhotoA7(JSONObject jsonNfe) throws Exception {

        // Every failure is rethrown as ETryedExceptionSemSentry, including the "could not connect"
        // exception thrown inside this try. Its message is the client-copy error text followed by
        // the original message on a new line.
        try {
            if(receiptprinter == null) {
                receiptprinter = new ImpressaoLivreA8();
            }

            // The width of 47 characters per line matches the 47-character dashes and widths used
            // by getCanhotoA7.
            if(receiptprinter.connect(true)){
                receiptprinter.setQuantidadeDeCaracteresPorLinha(47)
                        .imprimirLista(getCanhotoA7(jsonNfe));
            }else{
                throw new ETryedExceptionSemSentry(RString.obter(R.string.falha_conectar_impressora));
            }

        } catch (Exception ex) {
            throw new ETryedExceptionSemSentry(String.format("%s\n%s",
                    RString.obter(R.string.erro_ao_tentar_imprimir_a_via_do_cliente_),ex.getMessage()));
        } finally {
            // Runs after success and after failure alike, so the printer is never left connected
            // between prints.
            if(receiptprinter != null){
                //Desconecta Impressora
                receiptprinter.encerrar(3000);
                receiptprinter = null;
            }
        }
    }

    /**
     * Tagged layout: each line starts with {reset} and ends with {br}, and {right} marks
     * right-aligned text. Any missing JSON section or key throws from getJSONObject or getString
     * before anything is built. Unlike the A7 layout, the value goes through FormatDouble2Casas
     * and the series label has its accents removed.
     */
    public StringBuffer getCanhotoDPP350(JSONObject jsonNfe) throws Exception {
        JSONObject ide = jsonNfe.getJSONObject("ide");
        JSONObject emit = jsonNfe.getJSONObject("emit");
        JSONObject valorNfe = jsonNfe.getJSONObject("total");
        JSONObject vNFee = valorNfe.getJSONObject("ICMSTot");
        JSONObject dest = jsonNfe.getJSONObject("dest");

        obterFormaPagamento();

        String cod = ide.getString("nNF");
        String serie = ide.getString("serie");
        String nomeEmitente = emit.getString("xNome");
        String vNF = vNFee.getString("vNF");
        String rotuloRecebemosDa = RString.obter(R.string.recebemos_da);
        String rotuloProdutosServicos = RString.obter(R.string.produtos_eou_servicos_constantes_nfe_indicada_ao_lado_valor_rs);
        String rotuloFormaPagamento = RString.obter(R.string.forma_pagto);
        String rotuloSerie = RString.obterSemAcentos(R.string.serie);
        String rotuloNfe = RString.obter(R.string.nfe);
        String rotuloAssinatura = RString.obterToUpper(R.string.identificacao_assinatura);
        String nomeCliente = dest.getString("xNome");

        StringBuffer sb = new StringBuffer();
        sb.append("{reset}_______________________________________________{br}");

        // The number and the series are joined into the format string itself, and only the two
        // labels fill the %s slots.
        sb.append(String.format("{reset}%s :" + cod + "{right} %s: " + serie + "{br}"
                , rotuloNfe, rotuloSerie));
        sb.append(String.format("{reset}%s: {br}", rotuloRecebemosDa));
        sb.append("{reset}" + nomeEmitente + "{br}");
        sb.append(String.format("{reset}%s " + Formatacao.FormatDouble2Casas(vNF) + "{br}"
                , rotuloProdutosServicos));
        sb.append(String.format("{reset}%s: %s{br}"
                , rotuloFormaPagamento, formaPagamento));

        // Passing the tags as prefix and suffix makes each boleto row a complete tagged line.
        List<String> ldate = obterLinhasVencimentoDoBoleto("{reset}","{br}");
        for (String data: ldate) {
            sb.append(data);
        }

        sb.append("{reset}_______________________________________________{br}");
        sb.append(String.format("{reset}{right}%s{br}", rotuloAssinatura));
        // A blank line, then a ___|___|___ box on the left and a right-aligned signature rule.
        sb.append("{reset}{br}{reset} ___|___|___ {reset}{right} ________________________{br}");
        sb.append("{reset}{right}" + codCliente + " - " + nomeCliente + "{br}");
        sb.append("{reset}_______________________________________________{br}");

        return sb;
    }

    /**
     * Plain-text layout: no tags, one list entry per printed line. Here vNF is printed exactly as
     * it appears in the JSON, and the products label is upper-cased.
     */
    public List<String> getCanhotoA7(JSONObject jsonNfe) throws Exception {

        JSONObject ide = jsonNfe.getJSONObject("ide");
        JSONObject emit = jsonNfe.getJSONObject("emit");
        JSONObject valorNfe = jsonNfe.getJSONObject("total");
        JSONObject vNFee = valorNfe.getJSONObject("ICMSTot");
        JSONObject dest = jsonNfe.getJSONObject("dest");


            obterFormaPagamento();

            String cod = ide.getString("nNF");
            String serie = ide.getString("serie");
            String nomeEmitente = emit.getString("xNome");
            String vNF = vNFee.getString("vNF");
            String rotuloRecebemosDa = RString.obter(R.string.recebemos_da);
            String rotuloProdutosServicos = RString.obterToUpper(R.string.produtos_eou_servicos_constantes_nfe_indicada_ao_lado_valor_rs);
            String rotuloFormaPagamento = RString.obter(R.string.forma_pagto);
            String rotuloAssinatura = RString.obterToUpper(R.string.identificacao_assinatura);
            String nomeCliente = dest.getString("xNome");
            String espaco = "";
            String pula = "    ";
            String tracos = "_______________________________________________";

            List<String> linhas = new ArrayList<>();


            linhas.add(tracos);

            // Two padded fields are joined into one line, the number at width 24 and the series at
            // width 20.
            linhas.add(ImpressaoUtil.criaLinhaNaImpressao("NF-e :",cod,espaco,24) +
                    ImpressaoUtil.criaLinhaNaImpressao("Serie: ",serie, 20));

            linhas.add(String.format("%s:",rotuloRecebemosDa));
            linhas.add(nomeEmitente);
            linhas.add(rotuloProdutosServicos + " " + vNF);
            linhas.add(String.format("%s: %s", rotuloFormaPagamento, formaPagamento));


            // Empty prefix and suffix, because the plain lines carry no tags.
            List<String> ldate = obterLinhasVencimentoDoBoleto("","");
            linhas.addAll(ldate);

            linhas.add(tracos);
            linhas.add(ImpressaoUtil.criaLinhaNaImpressao(espaco,espaco,rotuloAssinatura,47));
            // A four-space entry is printed as a blank spacer line.
            linhas.add(pula);
            linhas.add(ImpressaoUtil.criaLinhaNaImpressao(" ___|___|___",espaco,
                    "________________________",47));
            linhas.add(pula);
            // The width passed is 47 minus the length of the client code, " - " and the name,
            // which are cut to 46 characters when longer (the padding is at least one space).
            String linhaCliente = codCliente + " - " + nomeCliente;
            if (linhaCliente.length() > 46) linhaCliente = linhaCliente.substring(0, 46);
            linhas.add(ImpressaoUtil.criaLinhaNaImpressao(espaco, espaco, (47 - linhaCliente.length()))
                    + linhaCliente);
            linhas.add(tracos);

            // Three blank 47-wide lines at the end of the slip.
            for (int i = 0; i < 3; i++) {
                linhas.add(ImpressaoUtil.criaLinhaNaImpressao(espaco,espaco,47));
            }



        return linhas;
    }

    /******************************************************************************************************
     * #####################################################################################################
     * ------------------------------------------ COMMONS --------------------------------------------------
     * #####################################################################################################
     * *****************************************************************************************************/

    public List<String> obterLinhasVencimentoDoBoleto(String br, String pulaLinha) throws Exception {
        // The "boleto" value may be an array of several titles or a single object; any other type
        // yields no lines. A non-empty jsonBoleto without a "boleto" key throws from get. Each
        // title becomes one string: br, the due-date label, the date, then the value label, ": ",
        // the value and pulaLinha. For example, with br "{reset}", pulaLinha "{br}", vencimento
        // "10/05" and doc_valor "50.00", the result is "{reset}<due-date label> 10/05 <value
        // label>: 50.00{br}". Both fields are read as strings and printed without formatting.
        List<String> stringList = new ArrayList<>();
        if (jsonBoleto != null && jsonBoleto.length() >= 1){

            if(jsonBoleto.get("boleto").getClass().equals(JSONArray.class)) { //boleto: Vários
                int tam = jsonBoleto.getJSONArray("boleto").length();

                for(int i = 0; i < tam; i++){
                    JSONObject titulos = jsonBoleto.getJSONArray("boleto").getJSONObject(i);
                    String vencimento = titulos.getString("vencimento");
                    String valor = titulos.getString("doc_valor");

                    String vencimentoFormatado = String.format("%s %s", String.format("%s%s","" + br, RString.obter(R.string.vencimento)), vencimento);
                    String valorFormatado =  String.format("%s: %s", RString.obter(R.string.Valor), valor + "" + pulaLinha);
                    stringList.add(String.format("%s %s", vencimentoFormatado, valorFormatado));
                }


            } else {
                if(jsonBoleto.get("boleto").getClass().equals(JSONObject.class)) { //boleto: único
                    JSONObject socieremetente = jsonBoleto.getJSONObject("boleto");
                    String vencimento = socieremetente.getString("vencimento");
                    String valor = socieremetente.getString("doc_valor");

                    String vencimentoFormatado = String.format("%s %s", String.format("%s%s","" + br, RString.obter(R.string.vencimento)), vencimento);
                    String valorFormatado =  String.format("%s: %s", RString.obter(R.string.Valor), valor + "" + pulaLinha);
                    stringList.add(String.format("%s %s", vencimentoFormatado, valorFormatado));
                }
            }
        }
        return stringList;
    }

    /**
     * Optional; a null or empty object leaves the slip without due-date rows.
     */
    public ImpressaoCanhoto comJsonBoleto(JSONObject jsonBoleto){
        this.jsonBoleto = jsonBoleto;
        return this;
    }
}
