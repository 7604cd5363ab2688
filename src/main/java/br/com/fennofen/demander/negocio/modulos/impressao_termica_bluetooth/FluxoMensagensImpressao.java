package br.com.fennofen.demander.negocio.modulos.impressao_termica_bluetooth;

/**
 * The texts shown at each stage of a thermal print (ImpressaoListaDeDadosTask): dialog title, start,
 * connecting, printing, and the success and failure conclusions.
 */
public class FluxoMensagensImpressao {

    private String tituloGeral;
    private String textoInicial;
    private String textoConexaoImpressora;
    private String textoImpressaoEmAndamento;
    private String textoConclusaoSucesso;
    private String textoConclusaoErro;

    public String getTituloGeral() {
        return tituloGeral;
    }

    public void setTituloGeral(String tituloGeral) {
        this.tituloGeral = tituloGeral;
    }

    public String getTextoInicial() {
        return textoInicial;
    }

    public void setTextoInicial(String textoInicial) {
        this.textoInicial = textoInicial;
    }

    public String getTextoConexaoImpressora() {
        return textoConexaoImpressora;
    }

    public void setTextoConexaoImpressora(String textoConexaoImpressora) {
        this.textoConexaoImpressora = textoConexaoImpressora;
    }

    public String getTextoImpressaoEmAndamento() {
        return textoImpressaoEmAndamento;
    }

    public void setTextoImpressaoEmAndamento(String textoImpressaoEmAndamento) {
        this.textoImpressaoEmAndamento = textoImpressaoEmAndamento;
    }

    public String getTextoConclusaoSucesso() {
        return textoConclusaoSucesso;
    }

    public void setTextoConclusaoSucesso(String textoConclusaoSucesso) {
        this.textoConclusaoSucesso = textoConclusaoSucesso;
    }

    public String getTextoConclusaoErro() {
        return textoConclusaoErro;
    }

    public void setTextoConclusaoErro(String textoConclusaoErro) {
        this.textoConclusaoErro = textoConclusaoErro;
    }
}
