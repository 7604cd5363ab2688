/*
 * Maps a database column type name to a Java class by case-insensitive substring match against
 * five lists, checked in the order string, date, int, boolean, double. Any name that matches none
 * of them falls back to String.class.
 */
package br.com.fennofen.demander.infraestrutura.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TipoDeDados {

    public static final List<String> tiposString = Arrays.asList("string", "varchar");
    public static final List<String> tiposDate = Arrays.asList("date", "timestamp", "datetime");
    public static final List<String> tiposInt = Arrays.asList("int", "bigint", "tinyint", "integer");
    public static final List<String> tiposBoolean = Collections.singletonList("boolean");
    public static final List<String> tiposDouble = Arrays.asList("double", "decimal");

    public static Class<?> getClassePorTipoDados(String valor) {
        // A null valor throws NullPointerException here.
        valor = valor.toLowerCase();

        // Order matters because matching is by substring: "varchar(50)" gives String, "datetime"
        // matches "date" and gives Date, and "bigint" or "integer" match "int".
        if (tiposString.stream().anyMatch(valor::contains)) return String.class;
        if (tiposDate.stream().anyMatch(valor::contains)) return Date.class;
        if (tiposInt.stream().anyMatch(valor::contains)) return int.class;
        if (tiposBoolean.stream().anyMatch(valor::contains)) return boolean.class;
        if (tiposDouble.stream().anyMatch(valor::contains)) return double.class;

        return String.class;
    }
}
