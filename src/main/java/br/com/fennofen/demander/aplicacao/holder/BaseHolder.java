package br.com.fennofen.demander.aplicacao.holder;

/**
 * Base of the row view holders that show one record: the code of the record the row shows now,
 * so work started for a recycled row can tell whether the row still shows the same record.
 */
public class BaseHolder {
    public String codigo;
}
