/*
 * Builds a JSON object of the fields that differ between two objects, compared by reflection.
 * After setObjAtual, setObjNovo and optionally setColunasNaoUsadas, executar walks the fields
 * declared on the current object's class. For each one it reads the same-named field on the new
 * object and records any difference as "atual" and "novo" values under the field name. Fields
 * declared only in superclasses are not visited.
 */
package br.com.fennofen.demander.negocio.global;

import br.com.fennofen.framework.util.Data;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class UcObtemJsonSoComAlteracoes {

    private Object objAtual;
    private Object objNovo;
    private List<String> colunasNaoUsadas;

    public UcObtemJsonSoComAlteracoes setObjAtual(Object objAtual) {
        this.objAtual = objAtual;
        return this;
    }

    public UcObtemJsonSoComAlteracoes setObjNovo(Object objNovo) {
        this.objNovo = objNovo;
        return this;
    }

    public UcObtemJsonSoComAlteracoes setColunasNaoUsadas(List<String> colunasNaoUsadas) {
        this.colunasNaoUsadas = colunasNaoUsadas;
        return this;
    }

    public JSONObject executar() throws Exception {

        JSONObject json = new JSONObject();

        // getDeclaredField throws NoSuchFieldException when the new object's class lacks a field
        // of the current one, so both classes need matching field names.
        for (Field field : objAtual.getClass().getDeclaredFields()) {

            String nomeDoCampo = field.getName();
            if (this.colunasNaoUsadas != null && this.colunasNaoUsadas.contains(nomeDoCampo)){
                continue;
            }

            Field fieldNovo = objNovo.getClass().getDeclaredField(nomeDoCampo);
            field.setAccessible(true);
            fieldNovo.setAccessible(true);

            Object valorAtual = field.get(objAtual);
            Object novoValor = fieldNovo.get(objNovo);

            // Null and the empty string count as the same absence, so a change between them is not
            // recorded.
            if (valorAtual == null && novoValor == null) {
                continue;
            }
            if (valorAtual != null && valorAtual.equals("") && novoValor == null) {
                continue;
            }
            if (novoValor != null && novoValor.equals("") && valorAtual == null) {
                continue;
            }

            // Date fields are turned into text by Data.DateTimeToSqlLite before comparing, so both
            // the comparison and the JSON use that text.
            valorAtual = formatarValorSePrecisar(fieldNovo, valorAtual);
            novoValor = formatarValorSePrecisar(fieldNovo, novoValor);
            // Only the output key is renamed; the field has already been read under its real name.
            if (nomeDoCampo.equals("codCondPagamento")) {
                nomeDoCampo = "codCondicaoPagamento";
            }

            // A missing side is written as the string "null" rather than as JSON null.
            if (novoValor == null) {
                JSONObject jsonAlteracao = new JSONObject();
                jsonAlteracao.put("atual", valorAtual);
                jsonAlteracao.put("novo", "null");
                json.put(nomeDoCampo, jsonAlteracao);

            } else if (valorAtual == null) {
                JSONObject jsonAlteracao = new JSONObject();
                jsonAlteracao.put("atual", "null");
                jsonAlteracao.put("novo", novoValor);
                json.put(nomeDoCampo, jsonAlteracao);

            } else if (valorAtual.equals(novoValor) == false) {
                JSONObject jsonAlteracao = new JSONObject();
                jsonAlteracao.put("atual", valorAtual);
                jsonAlteracao.put("novo", novoValor);
                json.put(nomeDoCampo, jsonAlteracao);
            }
        }

        return json;
    }

    private Object formatarValorSePrecisar(Field fieldNovo, Object valorAtual) {
        try {
            // The type comes from the new object's field and decides the formatting of both sides.
            if (fieldNovo.getType().equals(Date.class)) {
                valorAtual = Data.DateTimeToSqlLite((Date) valorAtual);
            }
        } catch (Exception e) {
            //se cair aqui não tem problema, era só uma tentativa de formatar o tipo "Date"
        }
        return valorAtual;
    }

}
