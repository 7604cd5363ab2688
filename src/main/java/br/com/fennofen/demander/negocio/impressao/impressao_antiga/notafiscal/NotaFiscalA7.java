/*
 * Turns the nfeProc JSON into a simplified DANFE. Each section method takes the JSON sub-object it
 * reads and returns a StringBuffer of tagged lines. obterListaImpressaoA7 joins them in a fixed
 * order: both headers, nature of operation, issuer, recipient, taxes, products, then optional
 * extra information. It then removes the tags. comJson must come before printing or listing, and
 * comDevice before imprimirA7, which hands both to NotaFiscal.
 */
package br.com.fennofen.demander.negocio.impressao.impressao_antiga.notafiscal;

import android.bluetooth.BluetoothDevice;

import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.Formatacao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The simplified DANFE of an NF-e ("nfeProc" JSON) for 47-column printers: as Datecs tagged text,
 * section by section, for the DPP-350 ({reset}, {b}, {center}, {right} and {br} tags); as a printout
 * on a Leopard A7 through NotaFiscal; or as plain lines for on-screen preview.
 */
public class NotaFiscalA7 {

    /**
     * Full-width dashed separator that opens most sections. The leading {reset} clears the
     * formatting of the line before.
     */
    private static final String TRACOS = "{reset}-----------------------------------------------{br}";

    private BluetoothDevice device;
    private JSONObject jsonNfe;

    public NotaFiscalA7 comDevice(BluetoothDevice device) {
        this.device = device;
        return this;
    }

    public NotaFiscalA7 comJson(JSONObject jsonNfe) {
        this.jsonNfe = jsonNfe;
        return this;
    }

    /** Prints the DANFE on the device given to comDevice. */
    public void imprimirA7() throws Exception {
        new NotaFiscal().comDevice(device).imprimeirNfe(jsonNfe);
    }

    /** The DANFE as plain lines, without formatting tags. */
    public List<String> obterListaImpressaoA7() throws Exception {
        // Required path: nfeProc.NFe.infNFe, nfeProc.protNFe.infProt and infNFe.total.ICMSTot. If
        // any of them is missing, getJSONObject throws before any text is built.
        JSONObject nfeProc = jsonNfe.getJSONObject("nfeProc");
        JSONObject infNFe = nfeProc.getJSONObject("NFe").getJSONObject("infNFe");
        JSONObject infProt = nfeProc.getJSONObject("protNFe").getJSONObject("infProt");
        JSONObject icmsTot = infNFe.getJSONObject("total").getJSONObject("ICMSTot");

        StringBuffer texto = new StringBuffer()
                .append(cabecalhoUmNotaFiscalDPP350(infNFe.getJSONObject("ide")))
                .append(cabecalhoDoisNotaFiscalDPP350(infProt))
                .append(natOpDPP350(infNFe.getJSONObject("ide")))
                .append(emitenteDPP350(infNFe.getJSONObject("emit"), infNFe.getJSONObject("emit").getJSONObject("enderEmit")))
                .append(destinatarioDPP350(infNFe))
                .append(calculoImpostosDPP350(icmsTot))
                .append(calculoProdutoDPP350(icmsTot, infNFe.get("det")));
        // infAdic is optional. Without it the extra-information section, including its separator,
        // is left out entirely.
        if (infNFe.has("infAdic")) {
            texto.append(observacaoesDPP350(infNFe.getJSONObject("infAdic")));
        }

        List<String> linhas = new ArrayList<>();
        // Same tag removal as for boletos. "NF-e: 12{right}Serie: 1" becomes "NF-e: 12 Serie: 1".
        // split drops the empty string after the last {br}, so the list ends with no blank line.
        for (String linha : texto.toString().split("\\{br\\}")) {
            linhas.add(linha.replace("{right}", " ").replaceAll("\\{[a-z/]+\\}", ""));
        }
        return linhas;
    }

    /**
     * nNF and serie are required. dhEmi is optional, and when absent the issue line shows an empty
     * date.
     */
    public StringBuffer cabecalhoUmNotaFiscalDPP350(JSONObject ide) throws Exception {
        return new StringBuffer()
                .append("{reset}{center}{b}DANFE SIMPLIFICADO{br}")
                .append("{reset}{center}Documento Auxiliar da Nota Fiscal Eletronica{br}")
                .append(String.format("{reset}NF-e: %s{right}Serie: %s{br}", ide.getString("nNF"), ide.getString("serie")))
                .append(String.format("{reset}Emissao: %s{br}", dataNfe(ide.optString("dhEmi"))));
    }

    /**
     * nProt and dhRecbto may be absent and then print as empty text. chNFe is required.
     */
    public StringBuffer cabecalhoDoisNotaFiscalDPP350(JSONObject infProt) throws Exception {
        return new StringBuffer()
                .append("{reset}Protocolo de autorizacao:{br}")
                .append(String.format("{reset}%s %s{br}", infProt.optString("nProt"), dataNfe(infProt.optString("dhRecbto"))))
                .append("{reset}Chave de acesso:{br}")
                .append(String.format("{reset}%s{br}", agruparChave(infProt.getString("chNFe"))));
    }

    /** The access key alone, the content of the Code 128 barcode. */
    public StringBuffer keyBarCodeDPP350(JSONObject infProt) throws Exception {
        // No tags and no grouping, unlike the key printed in the second header, so the barcode
        // encodes the bare digits.
        return new StringBuffer(infProt.getString("chNFe"));
    }

    public StringBuffer natOpDPP350(JSONObject ide) throws Exception {
        return new StringBuffer()
                .append(TRACOS)
                .append("{reset}Natureza da operacao:{br}")
                .append(String.format("{reset}%s{br}", ide.getString("natOp")));
    }

    public StringBuffer emitenteDPP350(JSONObject emit, JSONObject enderEmit) throws Exception {
        return new StringBuffer()
                .append(TRACOS)
                .append("{reset}{b}EMITENTE{br}")
                .append(String.format("{reset}%s{br}", emit.getString("xNome")))
                .append(endereco(enderEmit))
                .append(String.format("{reset}CNPJ: %s{right}IE: %s{br}", Util.obterMascaraCpfCnpj(emit.optString("CNPJ")), emit.optString("IE")));
    }

    public StringBuffer destinatarioDPP350(JSONObject infNFe) throws Exception {
        JSONObject dest = infNFe.getJSONObject("dest");
        // CNPJ wins when both are present. Otherwise CPF is used, or an empty string when neither
        // exists, and that value goes to the mask.
        String documento = dest.has("CNPJ") ? dest.getString("CNPJ") : dest.optString("CPF");
        StringBuffer sb = new StringBuffer()
                .append(TRACOS)
                .append("{reset}{b}DESTINATARIO{br}")
                .append(String.format("{reset}%s{br}", dest.getString("xNome")))
                .append(String.format("{reset}CNPJ/CPF: %s{right}IE: %s{br}", Util.obterMascaraCpfCnpj(documento), dest.optString("IE")));
        // enderDest is optional. Without it the recipient section ends with the document and IE
        // line.
        if (dest.has("enderDest")) {
            sb.append(endereco(dest.getJSONObject("enderDest")));
        }
        return sb;
    }

    public StringBuffer calculoImpostosDPP350(JSONObject icmsTot) throws Exception {
        return new StringBuffer()
                .append(TRACOS)
                .append("{reset}{b}CALCULO DO IMPOSTO{br}")
                .append(valor("Base de calculo ICMS", icmsTot, "vBC"))
                .append(valor("Valor ICMS", icmsTot, "vICMS"))
                .append(valor("Base de calculo ST", icmsTot, "vBCST"))
                .append(valor("Valor ST", icmsTot, "vST"))
                .append(valor("Valor frete", icmsTot, "vFrete"))
                .append(valor("Valor desconto", icmsTot, "vDesc"))
                .append(valor("Valor IPI", icmsTot, "vIPI"))
                .append(valor("Outras desp. acessorias", icmsTot, "vOutro"))
                .append(valor("Total aprox. tributos", icmsTot, "vTotTrib"));
    }

    /** det is the item object, or an array of them when the note has several items. */
    public StringBuffer calculoProdutoDPP350(JSONObject icmsTot, Object det) throws Exception {
        // A single det object is wrapped in a one-element array, so the loop handles one item and
        // many items the same way.
        JSONArray itens = det instanceof JSONArray ? (JSONArray) det : new JSONArray().put(det);
        StringBuffer sb = new StringBuffer()
                .append(TRACOS)
                .append("{reset}{b}PRODUTOS{br}");
        for (int i = 0; i < itens.length(); i++) {
            JSONObject prod = itens.getJSONObject(i).getJSONObject("prod");
            sb.append(String.format("{reset}%s{br}", prod.getString("xProd")));
            // Two lines per item: the description, then quantity, unit and unit price, with the
            // item total placed after {right}. Numbers are formatted to two decimals by
            // Formatacao. xProd, qCom, uCom, vUnCom and vProd are all required.
            sb.append(String.format("{reset}%s %s x R$%s{right}R$%s{br}",
                    Formatacao.FormatDouble2Casas(prod.getString("qCom")),
                    prod.getString("uCom"),
                    Formatacao.FormatDouble2Casas(prod.getString("vUnCom")),
                    Formatacao.FormatDouble2Casas(prod.getString("vProd"))));
        }
        // vNF is required. Total of products goes through valor, so a missing vProd prints as
        // zero.
        return sb.append(TRACOS)
                .append(valor("Total dos produtos", icmsTot, "vProd"))
                .append(String.format("{reset}{b}VALOR TOTAL DA NOTA{right}R$%s{br}", Formatacao.FormatDouble2Casas(icmsTot.getString("vNF"))));
    }

    public StringBuffer observacaoesDPP350(JSONObject infAdic) throws Exception {
        return new StringBuffer()
                .append(TRACOS)
                .append("{reset}{b}INFORMACOES COMPLEMENTARES{br}")
                .append(String.format("{reset}%s{br}", infAdic.optString("infCpl")));
    }

    private static StringBuffer endereco(JSONObject ender) {
        return new StringBuffer()
                .append(String.format("{reset}%s, %s{br}", ender.optString("xLgr"), ender.optString("nro")))
                .append(String.format("{reset}%s - %s - %s{br}", ender.optString("xBairro"), ender.optString("xMun"), ender.optString("UF")))
                .append(String.format("{reset}CEP: %s{br}", ender.optString("CEP")));
    }

    private static String valor(String descricao, JSONObject json, String chave) {
        // A missing key prints as zero instead of throwing, so a note without ST or IPI fields
        // still prints every tax line.
        String valor = json.has(chave) ? Formatacao.FormatDouble2Casas(json.optString(chave)) : Formatacao.FormatDouble2Casas(0);
        return String.format("{reset}%s{right}R$%s{br}", descricao, valor);
    }

    /** dd/MM/yyyy of an NF-e date-time ("2024-03-05T10:20:00-03:00"); empty stays empty. */
    private static String dataNfe(String dataHora) {
        // Fewer than 10 characters cannot hold yyyy-MM-dd. Returning empty here avoids an
        // exception from substring.
        if (Util.isEmpty(dataHora) || dataHora.length() < 10) {
            return "";
        }
        // Only the date part before the 'T' is kept. Time and UTC offset are dropped without
        // conversion, so the date printed is the one written in the note.
        return Data.FormatDate("dd/MM/yyyy", Data.StrSqlLiteToDate(dataHora.substring(0, 10)));
    }

    /** The 44-digit key in groups of four, as printed on DANFEs. */
    private static String agruparChave(String chave) {
        StringBuilder sb = new StringBuilder();
        // Steps through the key four characters at a time. 44 digits give 11 groups separated by
        // single spaces. An empty key gives an empty string.
        for (int i = 0; i < chave.length(); i += 4) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // Math.min keeps the last chunk in bounds when the length is not a multiple of four. A
            // 45-character key would end with a one-character group.
            sb.append(chave, i, Math.min(i + 4, chave.length()));
        }
        return sb.toString();
    }
}
