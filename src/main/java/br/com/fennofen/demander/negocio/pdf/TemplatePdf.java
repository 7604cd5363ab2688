package br.com.fennofen.demander.negocio.pdf;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class TemplatePdf {

    private String identificador;
    private String descricao;
    private String explicacao;

    /**
     * Identificador interno deste objeto TemplatePdf.
     * @return identificador interno do template.
     */
    public String getIdentificador() { return identificador; }

    public String getDescricao() { return descricao; }

    public String getExplicacao() { return explicacao; }

    /**
     * Retorna o array de objetos hidratado com os dados do JSON array informado...
     * @param mArray JSON array com os templates.
     * @return Array de objetos TemplatePdf's parseados do parâmetro informado, ou null em caso de erro.
     */
    public static List<TemplatePdf> fromJson(JsonArray mArray) {
        // An empty array yields an empty list.
        List<TemplatePdf> list = new ArrayList<>();

        Gson gson = new Gson();

        // One bad element, or a null array, makes the whole call return null rather than a partial
        // list. Callers must check for null.
        try {
            for (JsonElement mElement : mArray) {
                TemplatePdf template = gson.fromJson(mElement, TemplatePdf.class);
                list.add(template);
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }
}
