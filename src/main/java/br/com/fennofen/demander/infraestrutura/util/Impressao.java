/*
 * Formats fixed-width print lines and reads print data from XML files. criaLinhaNaImpressao pads
 * text with spaces to a column width, and quebraLinhaEmPosicaoString uses it to split a long
 * string into equal-width lines. lerArquivo turns an XML file into a JSONObject, and the
 * validaLinha and ValidaETruncaLinha helpers then read keys from it, returning an empty string
 * when the key is missing. The class holds no state, so each method depends only on its arguments.
 */
package br.com.fennofen.demander.infraestrutura.util;

import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.json.XML;

public class Impressao {

    public Impressao(){}

    /**
     * Pads the text to a multiple of maxPos and cuts it into pieces of exactly maxPos characters;
     * maxPos must be positive. Example: 15 characters, maxPos 10 and addEspacoNoFim true gives
     * 15+33=48, padded to 50, so 5 lines.
     */
    public String[] quebraLinhaEmPosicaoString(String linha, int maxPos, boolean addEspacoNoFim){

        if(linha.length() % maxPos != 0 && addEspacoNoFim){
            linha += "                                 ";
        }

        // The padding length comes from criaLinhaNaImpressao with empty text, which yields exactly
        // the requested count of spaces.
        linha += criaLinhaNaImpressao("","",maxPos - linha.length() % maxPos );
        String[] linhas = new String[linha.length() / maxPos];

        for(int i = 0; i < linhas.length; i++) {
            linhas[i] = linha.substring(0, maxPos);
            linha = linha.substring(maxPos);
        }

        return linhas;
    }

    public String criaLinhaNaImpressao(String label, int maxLimite) {
        return criaLinhaNaImpressao(label,"", " " ,maxLimite);
    }

    public String criaLinhaNaImpressao(String label, String lastImpressao, int maxLimite) {
        return criaLinhaNaImpressao(label,lastImpressao ," ", maxLimite);
    }

    /**
     * Joins label and lastImpressao, adds spaces until the length plus primeiroString reaches
     * maxLimite, and then appends primeiroString. Example: "Total", "", " ", 10 gives "Total" and
     * 4 spaces plus " ", 10 characters in all. Longer text is neither padded nor cut.
     */
    public String criaLinhaNaImpressao(String label, String lastImpressao,String primeiroString, int maxLimite){

        label += lastImpressao;
        int tamanhoInicial = label.length();
        int quantidadeEspaco = 0;

        while (tamanhoInicial + quantidadeEspaco + primeiroString.length() < maxLimite){
            label += " ";
            quantidadeEspaco++;
        }
        return label + primeiroString;
    }

    /**
     * Null becomes empty; text of at least maxSize characters is cut to its first maxSize.
     */
    public String TruncaLinha(String label, int maxSize){

        if(label == null)
            return "";

        if (label.length() < maxSize)
            return label;

        return label.substring(0, maxSize);
    }


    public String ValidaETruncaLinha(JSONObject json, String label, int maxSize) throws Exception{
        if(json == null || label == null || !json.has(label))
            return "";

        return TruncaLinha(json.getString(label), maxSize);
    }


    /**
     * Unlike the other overload, it does no length check, so an inicio or fim outside the value
     * throws StringIndexOutOfBoundsException.
     */
    public String ValidaETruncaLinha(JSONObject json, String label, int inicio, int fim) throws Exception{
        if(json == null || label == null || !json.has(label))
            return "";

        return json.getString(label).substring(inicio,fim);
    }
    public String validaLinha(JSONObject json, String label) throws Exception{
        if(json == null || label == null || !json.has(label))
            return "";

        return json.getString(label);
    }


    /**
     * Returns null instead of an empty value when the key is absent, so callers must check for
     * null.
     */
    public JSONObject validaLinhaJson(JSONObject json, String label) throws Exception{
        if(json == null || label == null || !json.has(label))
            return null;

        return json.getJSONObject(label);
    }

    public JSONObject lerArquivo(String pathFile) throws Exception {
        File file = new File(pathFile) ;
        return lerArquivo(file);

    }
    public JSONObject lerArquivo(File file) throws Exception {
        FileReader inputStreamReader = new FileReader(file);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder stringBuilder = new StringBuilder();
        String line = "";
        // readLine drops line breaks, so a line break is put back between the joined lines.
        while ((line = bufferedReader.readLine()) != null) {
            if (stringBuilder.length() > 0)
                stringBuilder.append('\n');
            stringBuilder.append(line);
        }
        inputStreamReader.close();
        bufferedReader.close();

        // An empty file returns null, while malformed XML ends in the exception below.
        if(stringBuilder.length() == 0)
            return null;

        String conteudoXml = stringBuilder.toString();
        // Escapes loose ampersands that are not already part of a predefined XML entity or numeric character reference
        if(!conteudoXml.contains("<!ENTITY")) {
            Pattern ampersandPattern = Pattern.compile("&(?!(amp;|lt;|gt;|quot;|apos;|#[0-9]+;|#[xX][0-9a-fA-F]+;))");
            conteudoXml = ampersandPattern.matcher(conteudoXml).replaceAll("&amp;");
        }
        try {
            JSONObject jsonObject = XML.toJSONObject(conteudoXml);
            return jsonObject;
        } catch (Exception e) {
            // Every conversion failure is replaced by one user-facing message, and the original
            // cause is not passed on.
            throw new ETryedExceptionSemSentry("Ocorreu um problema ao ler os dados do xml de impressão. Por favor, verifique se o arquivo está no formato correto e tente novamente.");
        }
    }


}
