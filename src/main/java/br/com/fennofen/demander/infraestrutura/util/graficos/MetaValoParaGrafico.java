package br.com.fennofen.demander.infraestrutura.util.graficos;

/**
 * One day of a goal chart: the date (SQLite text, "yyyy-MM-dd"), that day's goal and the value
 * billed on it.
 */
public class MetaValoParaGrafico {
    public String data;
    public Double metaDiaria;
    public Double valorFaturado;
}
