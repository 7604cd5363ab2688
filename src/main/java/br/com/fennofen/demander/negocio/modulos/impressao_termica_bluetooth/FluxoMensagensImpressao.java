package br.com.fennofen.demander.negocio.modulos.impressao_termica_bluetooth;

import lombok.Getter;
import lombok.Setter;

/**
 * The texts shown at each stage of a thermal print (ImpressaoListaDeDadosTask): dialog title, start,
 * connecting, printing, and the success and failure conclusions.
 */
@Getter
@Setter
public class FluxoMensagensImpressao {

    private String tituloGeral;
    private String textoInicial;
    private String textoConexaoImpressora;
    private String textoImpressaoEmAndamento;
    private String textoConclusaoSucesso;
    private String textoConclusaoErro;
}
