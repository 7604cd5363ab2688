/*
 * Extracts code strings from domain lists and turns lists and delimited strings into arrays, lists
 * and quoted SQL value lists. The obterLista methods map each entity to its code, and
 * converterListStringParaStringSql turns such a code list into text to place inside an IN clause.
 * The parsing methods accept either ';' or ',' as separators, and each conversion method returns a
 * single space or an empty array for empty input. All methods are static and keep no state.
 */
package br.com.fennofen.demander.infraestrutura.util;

import br.com.fennofen.demander.dominio.realm.model.FormaPagamento_Restricoes;
import br.com.fennofen.demander.dominio.sqlite.model.CondicaoPagamento_Restricoes;
import br.com.fennofen.demander.dominio.sqlite.model.GrupoProduto;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class ListUtils
{

    /**
     * Keeps the input order and any duplicates; a null input list throws NullPointerException.
     */
    public static List<String> obterListaCodGruposProduto(List<GrupoProduto> gruposProduto)
    {
        List<String> lista = new ArrayList<>();
        for (GrupoProduto grupoProduto : gruposProduto)
        {
            lista.add(grupoProduto.getCodigo());
        }
        return lista;
    }

    public static String obterListaCodGruposProdutoParaSql(List<GrupoProduto> gruposProduto) {
        return converterListStringParaStringSql(obterListaCodGruposProduto(gruposProduto));
    }

    public static List<String> obterListaCodProdutos(List<Produto> produtos)
    {
        List<String> lista = new ArrayList<>();
        for (Produto produto : produtos)
        {
            lista.add(produto.getCodigo());
        }
        return lista;
    }

    public static List<String> obterListaCodigosCondPag(List<CondicaoPagamento_Restricoes> condicoesPagRestritas)
    {
        List<String> lista = new ArrayList<>();
        for (CondicaoPagamento_Restricoes CondRestrita : condicoesPagRestritas)
        {
            lista.add(CondRestrita.getCodCondicaoPagamento());
        }
        return lista;
    }

    public static List<String> obterListaCodigosFormaPagRestritas(List<FormaPagamento_Restricoes> formaPagRestritas)
    {
        List<String> lista = new ArrayList<>();
        for (FormaPagamento_Restricoes formaPagRestrita : formaPagRestritas)
        {
            lista.add(formaPagRestrita.getCodFormaPagamento());
        }
        return lista;
    }

    public static String[] converterListStringToArray(List<String> lista)
    {
        if(lista == null || lista.isEmpty())
            return new String[]{};
        return lista.toArray(new String[lista.size()]);
    }

    /**
     * Doubles single quotes and wraps each value in quotes joined by commas. Example: ["A", "O'B"]
     * gives 'A','O''B'. An empty list gives " ", so the caller's SQL must still parse with no
     * values.
     */
    public static String converterListStringParaStringSql(List<String> listParam) {
        if(listParam.isEmpty()){return " ";}
        return  listParam.stream()
                .map(value -> value == null ? null : value.replace("'", "''"))
                .collect(Collectors.joining("','","'","'"));
    }

    /**
     * Numbers are quoted as text. Example: [1, 2] builds " '1' , '2' ,", drops the last comma and
     * adds a space, giving " '1' , '2'  ". listaIntEmStringSql produces the same output.
     */
    public static String converterListIntegerParaStringSql(List<Integer> listParam) {
        if(listParam.isEmpty()){return " ";}

        String results = "";
        for (Integer value : listParam) {
            results += String.format(
                    " '%s' ,",
                    value
            );
        }
        return  results.substring(0, results.lastIndexOf(","))+" ";
    }

    /**
     * quebraDeItems is a regular expression, so separators such as "|" or "." must be escaped by
     * the caller. As with any String.split, trailing empty items are dropped.
     */
    public static String[] converterEmArray(String campos, String quebraDeItems) {
        String[] lista = new String[] {};
        if(br.com.fennofen.framework.util.Util.isEmpty(campos) || br.com.fennofen.framework.util.Util.isEmpty(quebraDeItems))
            return lista;

        String[] items = campos.split(quebraDeItems);
        return items;
    }

    /**
     * Semicolons are first turned into commas, so "a;b,c" gives [a, b, c].
     */
    public static String[] converterEmArray(String campos) {
        String[] lista = new String[]{};
        if(br.com.fennofen.framework.util.Util.isEmpty(campos))
            return lista;

        String camposAux = campos.replaceAll(";", ",");
        return camposAux.split(",");
    }

    /**
     * Items are not trimmed, so "1; 2" fails on " 2" with NumberFormatException, and an empty item
     * between separators fails as well.
     */
    public static Integer[] converterEmIntArray(String campos) {
        if(br.com.fennofen.framework.util.Util.isEmpty(campos))
            return new Integer[]{};

        String camposAux = campos.replaceAll(";", ",");
        String[] camposString = camposAux.split(",");
        Integer[] result = new Integer[camposString.length];
        for(int i = 0; i< camposString.length; i++) {
            result[i] = Integer.parseInt(camposString[i]);
        }
        return result;
    }

    public static List<String> converterStringEmLista(String campos, String quebraDeItems) {
        List<String> lista;
        String[] items = converterEmArray(campos, quebraDeItems);
        // Copying into an ArrayList gives a list that callers can resize, which Arrays.asList
        // alone would not allow.
        lista = new ArrayList<>(Arrays.asList(items));
        return lista;
    }

    public static List<String> converterStringEmLista(String campos) {
        List<String> lista;
        String[] items = converterEmArray(campos);
        lista = new ArrayList<>(Arrays.asList(items));
        return lista;
    }

    /**
     * Uses the same quote doubling as converterListStringParaStringSql but the spaced format of
     * converterListIntegerParaStringSql, such as " 'A' , 'O''B'  ".
     */
    public static String listaStringEmStringSql(List<String> listParam) {
        if(listParam.isEmpty()){return " ";}

        String results = "";
        for (String value : listParam) {
            results += String.format(
                    " '%s' ,",
                    value == null ? null : value.replace("'", "''")
            );
        }
        return  results.substring(0, results.lastIndexOf(","))+" ";
    }

    public static String listaIntEmStringSql(List<Integer> listParam) {
        if(listParam.isEmpty()){return " ";}

        String results = "";
        for (Integer value : listParam) {
            results += String.format(
                    " '%s' ,",
                    value
            );
        }
        return  results.substring(0, results.lastIndexOf(","))+" ";
    }

}
