/*
 * Builds the bank copy of a boleto from its JSON as tagged text, and can print it on a Bluetooth
 * printer. Call comJsonBoleto before boletoDPP350, and call both setters before imprimirBoleto.
 * imprimirBoleto reuses the tagged text: it turns it into plain lines, prints them, then prints
 * the barcode from the same JSON. The device and JSON are held in fields, so the instance prints
 * whatever was set last.
 */
package br.com.fennofen.demander.negocio.impressao.impressao_antiga.boleto;

import android.bluetooth.BluetoothDevice;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.ImpressaoLivreA8;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.impressao.leopard.mobilePrinter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The bank copy of a boleto ("boleto" object of the boleto file): as Datecs tagged text for the
 * DPP-350, whose caller prints the barcode (codigo_barras) itself, or printed whole, barcode
 * included (Interleaved 2 of 5), on a Leopard A7.
 */
public class BoletoA7 {

    /**
     * A full-width separator. It starts with {reset} so formatting from the line before does not
     * carry over, and it ends with {br} like every other line.
     */
    private static final String TRACOS = "{reset}_______________________________________________{br}";

    private BluetoothDevice device;
    private JSONObject boleto;

    public BoletoA7 comDevice(BluetoothDevice device) {
        this.device = device;
        return this;
    }

    public BoletoA7 comJsonBoleto(JSONObject boleto) {
        this.boleto = boleto;
        return this;
    }

    public StringBuffer boletoDPP350() throws Exception {
        // getString throws JSONException when a key is missing, so every field read this way is
        // required. Only linha_digitavel is read with optString, so it may be absent or empty, and
        // then its line is left out.
        StringBuffer sb = new StringBuffer()
                .append(TRACOS)
                .append(String.format("{reset}{b}%s: %s{br}", RString.obter(R.string.cedente), boleto.getString("cedente_nome")))
                .append(String.format("{reset}%s: %s{br}", RString.obter(R.string.cnpj_cpf_cedente), boleto.getString("cedente_cnpj")));
        if (Util.isNotEmpty(boleto.optString("linha_digitavel"))) {
            sb.append(String.format("{reset}{b}%s{br}", boleto.getString("linha_digitavel")));
        }
        return sb.append(TRACOS)
                .append(linha(R.string.vencimento, boleto.getString("vencimento")))
                .append(String.format("{reset}%s: %s{br}", RString.obter(R.string.pagador), boleto.getString("pagador_nome")))
                .append(linha(R.string.num_documento, boleto.getString("doc_numero")))
                .append(linha(R.string.nosso_numero, boleto.getString("nosso_numero")))
                .append(TRACOS)
                .append(linha(R.string.valor_documento, boleto.getString("doc_valor")))
                .append(linha(R.string.desc_abatimento, boleto.getString("desconto_destacado")))
                .append(linha(R.string.mora_multa, boleto.getString("mora_multa")))
                .append(String.format("{reset}{b}%s{right}%s{br}", RString.obter(R.string.valor_cobrado), boleto.getString("valor")))
                .append(TRACOS)
                .append(String.format("{reset}{center}%s{br}", RString.obter(R.string.autenticacao_mecanica)));
    }

    /** Connects to the device given to comDevice, prints the boleto and its barcode, and disconnects. */
    public void imprimirBoleto() throws Exception {
        ImpressaoLivreA8 impressora = new ImpressaoLivreA8();
        try {
            if (!impressora.connect(device.getName(), true)) {
                throw new ETryedExceptionSemSentry(RString.obter(R.string.falha_conectar_impressora));
            }
            List<String> linhas = new ArrayList<>();
            // Java's split drops trailing empty strings, so the final {br} adds no blank line.
            // {right} becomes one space, and any other lowercase tag is removed. For example,
            // "{reset}{b}Total{right}10,00" becomes "Total 10,00".
            for (String linha : boletoDPP350().toString().split("\\{br\\}")) {
                linhas.add(linha.replace("{right}", " ").replaceAll("\\{[a-z/]+\\}", ""));
            }
            // 47 characters per line, the width the tagged text is laid out for.
            impressora.setQuantidadeDeCaracteresPorLinha(47).imprimirLista(linhas);
            // Interleaved 2 of 5 barcode with module width 2, height 80 and no human-readable
            // digits. codigo_barras is required, so a missing key throws after the text has
            // already printed.
            impressora.getMobilePrinter().PrintBarcode(mobilePrinter.BC_ITF, 2, 80, mobilePrinter.BC_HRINONE, boleto.getString("codigo_barras"));
            impressora.getMobilePrinter().FeedLines(4);
        } finally {
            // Runs on success and on any exception, including a failed connection, so the printer
            // is always reset and disconnected before the exception goes up.
            impressora.getMobilePrinter().Reset();
            impressora.disconnect();
        }
    }

    /**
     * A label from a string resource, then the value after {right}. On the Leopard path {right}
     * becomes one space.
     */
    private static String linha(int idDescricao, String valor) {
        return String.format("{reset}%s{right}%s{br}", RString.obter(idDescricao), valor);
    }
}
