package br.com.fennofen.impressao.leopard;

import br.com.fennofen.framework.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives a mobilePrinter (Leopard A7, 48 columns) for the simplified DANFE: connection to a paired
 * printer by name, text lines, the access key and its Code 128 barcode, and the fixed blocks
 * (nature of operation, issuer, receiver) filled from templates. A template is a text of lines;
 * each tag in it is replaced by the value at the same position, a missing value by nothing, and a
 * line left with nothing but spaces (and its label) because all its tags were empty is not printed.
 */
public class NfePrinterA7 {

    private static final int TENTATIVAS = 3;

    public final String templateNatOp1 =
            "Natureza Op.: [natOp1]\n" +
            "              [natOp2]\n" +
            "              [natOp3]\n";
    public final String[] tagsNatOp1 = {"[natOp1]", "[natOp2]", "[natOp3]"};

    public final String templateEmitter =
            "EMITENTE\n" +
            "[nome]\n" +
            "[endereco]\n" +
            "[bairroMunicipio]\n" +
            "CEP: [cep]\n" +
            "Fone: [fone]\n" +
            "CNPJ: [cnpj]\n" +
            "IE: [ie]\n";
    public final String[] tagsEmitter = {"[nome]", "[endereco]", "[bairroMunicipio]", "[cep]", "[fone]", "[cnpj]", "[ie]"};

    public final String templateReceiver =
            "DESTINATARIO\n" +
            "[nome]\n" +
            "Emissao: [emissao]\n" +
            "[endereco]\n" +
            "[municipio]\n" +
            "Saida: [saida] [horaSaida]\n" +
            "CEP: [cep]\n" +
            "Fone: [fone]\n" +
            "CNPJ/CPF: [documento]\n" +
            "IE: [ie]\n";
    public final String[] tagsReceiver = {"[nome]", "[emissao]", "[endereco]", "[municipio]", "[saida]", "[cep]", "[fone]", "[documento]", "[horaSaida]", "[ie]"};

    /** Width the last value of a block is cut to. */
    public final int sizeslastitem = 30;

    private final mobilePrinter printer = new mobilePrinter();

    public mobilePrinter getMobilePrinter() {
        return printer;
    }

    /**
     * Connects to the paired printer of this name (case and surrounding spaces ignored), or to the
     * first paired printer of a known model when the name is null. comNovasTentativas allows up to
     * three attempts; without it, one. False when Bluetooth cannot be started, the printer is not
     * paired, or every attempt fails.
     */
    public boolean connect(String nomeDispositivo, boolean comNovasTentativas) {
        if (!printer.LnitLib()) {
            return false;
        }
        ArrayList<String> dispositivos = printer.GetBondedDevices();
        if (dispositivos == null || dispositivos.isEmpty()) {
            return false;
        }
        int indice = nomeDispositivo == null ? 0 : -1;
        for (int i = 0; indice < 0 && i < dispositivos.size(); i += 2) {
            if (dispositivos.get(i).trim().equalsIgnoreCase(nomeDispositivo.trim())) {
                indice = i;
            }
        }
        if (indice < 0) {
            return false;
        }
        int tentativas = comNovasTentativas ? TENTATIVAS : 1;
        for (int i = 0; i < tentativas; i++) {
            if (printer.ConnectDevice(dispositivos, indice)) {
                return true;
            }
        }
        return false;
    }

    /** Closes the connection if it is still open. */
    public void disconnect() {
        printer.CloseConnect();
    }

    /** Each line as typed, accents replaced, ending in a line feed. */
    public void ImprimirLista(List<String> linhas) throws UnsupportedEncodingException {
        for (String linha : linhas) {
            enviar(linha);
        }
    }

    /** The access key, centred, in groups of four digits. */
    public void genAccessKey(String chaveAcesso) throws UnsupportedEncodingException {
        StringBuilder agrupada = new StringBuilder();
        for (int i = 0; i < chaveAcesso.length(); i += 4) {
            agrupada.append(chaveAcesso, i, Math.min(i + 4, chaveAcesso.length())).append(' ');
        }
        printer.AlignType(mobilePrinter.AT_CENTER);
        enviar("CHAVE DE ACESSO");
        String texto = agrupada.toString().trim();
        while (texto.length() > 48) {
            int corte = texto.lastIndexOf(' ', 48);
            enviar(texto.substring(0, corte));
            texto = texto.substring(corte + 1);
        }
        enviar(texto);
        printer.AlignType(mobilePrinter.AT_LEFT);
    }

    /**
     * The digits as a horizontal Code 128 barcode in code set C (two digits per symbol), centred,
     * 6 mm high (48 dots), with no human-readable text.
     */
    public void genBarCode128HorNRI6(String digitos) {
        StringBuilder conteudo = new StringBuilder("{C");
        for (int i = 0; i + 1 < digitos.length(); i += 2) {
            conteudo.append((char) Integer.parseInt(digitos.substring(i, i + 2)));
        }
        printer.AlignType(mobilePrinter.AT_CENTER);
        printer.PrintBarcode(mobilePrinter.BC_CODE128, 1, 48, mobilePrinter.BC_HRINONE, conteudo.toString());
        printer.FeedLines(1);
        printer.AlignType(mobilePrinter.AT_LEFT);
    }

    public void genAllByFields(String template, String[] tags, String[] valores) throws UnsupportedEncodingException {
        genAllByFields(template, tags, valores, 0, 0, 0);
    }

    /**
     * Prints the template with linhasAntes blank lines before it and linhasDepois after it; with
     * tamanhoUltimoItem above zero the last value is cut to that width.
     */
    public void genAllByFields(String template, String[] tags, String[] valores, int linhasAntes, int tamanhoUltimoItem, int linhasDepois) throws UnsupportedEncodingException {
        for (int i = 0; i < linhasAntes; i++) {
            enviar("");
        }
        for (String linha : template.split("\n")) {
            boolean temTag = false;
            boolean temValor = false;
            for (int i = 0; i < tags.length; i++) {
                if (!linha.contains(tags[i])) {
                    continue;
                }
                temTag = true;
                String valor = i < valores.length && valores[i] != null ? valores[i] : "";
                if (i == tags.length - 1 && tamanhoUltimoItem > 0 && valor.length() > tamanhoUltimoItem) {
                    valor = valor.substring(0, tamanhoUltimoItem);
                }
                temValor |= !valor.trim().isEmpty();
                linha = linha.replace(tags[i], valor);
            }
            if (!temTag || temValor) {
                enviar(linha);
            }
        }
        for (int i = 0; i < linhasDepois; i++) {
            enviar("");
        }
    }

    private void enviar(String linha) throws UnsupportedEncodingException {
        printer.SendString(StringUtils.replaceSpecial(linha, null, null) + "\n");
    }
}
