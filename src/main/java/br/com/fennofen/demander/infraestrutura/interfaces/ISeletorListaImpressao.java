package br.com.fennofen.demander.infraestrutura.interfaces;

import java.util.List;

/**
 * Builds the lines to print for the width of the connected printer, 47 or 32 characters.
 */
public interface ISeletorListaImpressao {
    List<String> montarListaPara47Caracteres() throws Exception;

    List<String> montarListaPara32Caracteres() throws Exception;
}
