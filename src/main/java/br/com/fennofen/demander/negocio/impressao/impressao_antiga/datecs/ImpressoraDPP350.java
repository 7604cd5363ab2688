package br.com.fennofen.demander.negocio.impressao.impressao_antiga.datecs;

/**
 * Marks, for ProcessoNfeBoleto, that the screen printing NF-e and boletos works with Datecs DPP-350
 * printers; ProcessoNfeBoleto refuses to start without it. The printer itself is found and reached
 * later by the printer search and ConexaoDPP350Task, so this holds nothing.
 */
public class ImpressoraDPP350 {
}
