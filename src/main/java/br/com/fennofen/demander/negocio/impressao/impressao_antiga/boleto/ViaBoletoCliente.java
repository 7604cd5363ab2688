/*
 * Lays out the customer copy of a boleto from a JSONObject in two forms. viaBoletoClienteDPP350
 * returns tagged text for a DPP-350 and leaves the printing to its caller.
 * imprimirViaBoletoClienteA7 builds a list of plain lines and prints them on an ImpressaoLivreA8
 * set to 47 characters per line. Both read the same JSON keys and RString labels in the same
 * order: payee, tax id, payer, due date, document value and discount, charged value and fees,
 * document number and our number, then a mechanical-authentication footer. comJsonObjectBoleto
 * must be called first. The printer instance is static and shared, and it is closed after each A7
 * print.
 */
package br.com.fennofen.demander.negocio.impressao.impressao_antiga.boleto;

import android.bluetooth.BluetoothDevice;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.Impressao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.ImpressaoLivreA8;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ViaBoletoCliente {

    /**
     * This printer is shared by every instance and is not thread-confined.
     * imprimirViaBoletoClienteA7 creates it when it is null, and sets it back to null in its
     * finally block, so each print opens a new connection.
     */
    public static ImpressaoLivreA8 receiptprinter;
    /**
     * A single static line-formatting helper, shared by all instances.
     */
    private static Impressao ImpressaoUtil = new Impressao();
    private JSONObject boletoImprimir;
    private BluetoothDevice device;
    /**
     * Dados para realizar a impressão
     */
    private static final int QUANTIDADE_CARACTERE_A7 = 47;
    /**
     * Holds the same value as the first-column width, 24, that is passed literally to
     * criaLinhaNaImpressao below.
     */
    private static final int METAE_CARACTERE_A7 = 24;
    /**
     * Holds the same value as the second-column width, 20, that is passed literally to
     * criaLinhaNaImpressao below.
     */
    private static final int OUTRA_METADE_A7 = 20;

    public ViaBoletoCliente comJsonObjectBoleto(JSONObject boletoImprimir) {
        this.boletoImprimir = boletoImprimir;
        return this;
    }

    public ViaBoletoCliente comDevice(BluetoothDevice device) {
        this.device = device;
        return this;
    }

    /**
     * Returns the tagged text and does not print it. {reset}, {br} and {center} are markup that
     * the DPP output path interprets. Every value comes from JSONObject.getString, so a missing
     * key throws a JSONException and no partial text is returned. The second value of each row
     * (discount, fees, our number) is appended right after the first column with no fixed width,
     * whereas the A7 version pads it to 20.
     */
    public StringBuffer viaBoletoClienteDPP350() throws Exception{
        StringBuffer sb = new StringBuffer();

        // Each pair of rows is a label line followed by a value line. The spaces before "|" in the
        // label formats help line the label columns up with the values formatted at width 24
        // below.
        sb.append("{reset}_______________________________________________{br}")

                .append(String.format(
                        "{reset}%s: %s" + "{br}"

                        , RString.obter(R.string.cedente)
                        , boletoImprimir.getString( "cedente_nome")

                ))
                .append(String.format(
                        "{reset}%s: %s" + "{br}"

                        , RString.obter(R.string.cnpj_cpf_cedente)
                        , boletoImprimir.getString( "cedente_cnpj")

                ))
                .append(String.format(
                        "{reset}%s: %s" + "{br}"

                        , RString.obter(R.string.pagador)
                        , boletoImprimir.getString( "pagador_nome")

                ))

                .append("{reset}_______________________________________________{br}")
                .append("{reset}_______________________________________________{br}")
                .append(String.format(
                        "{reset}%s             | %s" + "{br}"

                        , RString.obter(R.string.vencimento)
                        , RString.obter(R.string.agencia_cod_benefic)

                ))

                .append("{reset}" +  ImpressaoUtil.criaLinhaNaImpressao(
                         boletoImprimir.getString( "vencimento")
                         ,""
                         ,"|"
                         ,24)+ "{br}")

                .append( "{reset}_______________________________________________{br}")
                .append(String.format(
                        "{reset}%s        | %s" + "{br}"

                        , RString.obter(R.string.valor_documento)
                        , RString.obter(R.string.desc_abatimento)

                ))
                .append("{reset}" +  ImpressaoUtil.criaLinhaNaImpressao(
                        boletoImprimir.getString( "doc_valor")
                        ,""
                        ,"|"
                        ,24)
                        + boletoImprimir.getString("desconto_destacado") + "{br}")

                .append( "{reset}_______________________________________________{br}")
                .append(String.format(
                        "{reset}%s          | %s" + "{br}"

                        , RString.obter(R.string.valor_cobrado)
                        , RString.obter(R.string.mora_multa)

                ))
                .append("{reset}" +  ImpressaoUtil.criaLinhaNaImpressao(
                        boletoImprimir.getString( "valor")
                        ,""
                        ,"|"
                        ,24)
                        + boletoImprimir.getString("mora_multa") + "{br}")

                .append("{reset}_______________________________________________{br}")
                .append(String.format(
                        "{reset}%s          | %s" + "{br}"

                        , RString.obter(R.string.num_documento)
                        , RString.obter(R.string.nosso_numero)

                ))
                .append("{reset}" +  ImpressaoUtil.criaLinhaNaImpressao(
                        boletoImprimir.getString( "doc_numero")
                        ,""
                        ,"|"
                        ,24)
                        + boletoImprimir.getString("nosso_numero") + "{br}")
                .append("{reset}_______________________________________________{br}")

                .append(String.format("{reset}{center}%s{br}", RString.obter(R.string.autenticacao_mecanica))
                        + "{reset}{br}"
                        + "{reset}{br}"
                        + "{reset}{br}"
                        + "{reset}{br}")

        ;

        // Four blank {reset}{br} lines close the text after the centered authentication label.
        // They leave room below it on the paper.
        return sb;
    }

    /**
     * Every failure inside the try is rethrown as one ETryedExceptionSemSentry whose text is the
     * failed-print message, a newline, and the original message. That includes the missing-boleto
     * check, a failed connection and a missing JSON key. In every case the finally block still
     * closes the shared printer.
     */
    public void imprimirViaBoletoClienteA7() throws Exception{
        try {
            if(boletoImprimir == null){
                throw new ETryedExceptionSemSentry(RString.obter(R.string.boleto_nao_encontrado));
            }
            // The printer is created lazily and connected with connect(true). A false result
            // aborts before any line is built.
            if (receiptprinter == null) {
                receiptprinter = new ImpressaoLivreA8();
            }
            if (!receiptprinter.connect(true)) {
                throw new ETryedExceptionSemSentry(
                        RString.obter(R.string.falha_conectar_impressora)
                );
            }

            // One entry for each printed line, in print order. The printer receives the whole list
            // in one imprimirLista call after the width is set.
            List<String> valores = new ArrayList<String>();

            //LISTA O CABEÇALHO DA NOTA
            valores.add("_______________________________________________");

                valores.add(
                        String.format(
                        "%s: %s",
                        RString.obter(R.string.cedente),
                        boletoImprimir.getString("cedente_nome")
                ));
                valores.add(
                        String.format(
                        "%s: %s",
                        RString.obter(R.string.cnpj_cpf_cedente),
                        boletoImprimir.getString("cedente_cnpj")
                ));
                valores.add(
                        String.format(
                        "%s: %s",
                        RString.obter(R.string.pagador),
                        boletoImprimir.getString("pagador_nome")
                ));
                valores.add("_______________________________________________");
                valores.add("_______________________________________________");
                valores.add(
                        String.format(
                        "%s             | %s",
                        RString.obter(R.string.vencimento),
                        RString.obter(R.string.agencia_cod_benefic)
                ));
                // The value line has two parts: the value at width 24 with the "|" separator, then
                // blank filler at width 20. That keeps this row's width in step with the two-value
                // rows below it.
                valores.add(
                        ImpressaoUtil.criaLinhaNaImpressao(
                                boletoImprimir.getString("vencimento")
                                ,""
                        ,"|"
                        ,24)
                        + ImpressaoUtil.criaLinhaNaImpressao("","",20));
                valores.add("_______________________________________________");
                valores.add(
                        String.format(
                        "%s        | %s",
                        RString.obter(R.string.valor_documento),
                        RString.obter(R.string.desc_abatimento)
                ));
                // Same two-column pattern as the due-date row, but here the second column carries
                // desconto_destacado at width 20 instead of blank filler.
                valores.add(
                        ImpressaoUtil.criaLinhaNaImpressao(
                                boletoImprimir.getString("doc_valor")
                        ,""
                        ,"|"
                        ,24)
                        + ImpressaoUtil.criaLinhaNaImpressao(
                                boletoImprimir.getString("desconto_destacado")
                                ,""
                                ,20
                                ));
                valores.add("_______________________________________________");
                valores.add(
                        String.format(
                                "%s          | %s",
                                RString.obter(R.string.valor_cobrado),
                                RString.obter(R.string.mora_multa)
                        ));
                valores.add(
                        ImpressaoUtil.criaLinhaNaImpressao(
                                boletoImprimir.getString("valor")
                                ,""
                                ,"|"
                                ,24)
                                + ImpressaoUtil.criaLinhaNaImpressao(
                                boletoImprimir.getString("mora_multa")
                                ,""
                                ,20
                        ));
                valores.add("_______________________________________________");
                valores.add(
                        String.format(
                                "%s          | %s",
                                RString.obter(R.string.num_documento),
                                RString.obter(R.string.nosso_numero)
                        ));
                valores.add(
                        ImpressaoUtil.criaLinhaNaImpressao(
                                boletoImprimir.getString("doc_numero")
                                ,""
                                ,"|"
                                ,24)
                                + ImpressaoUtil.criaLinhaNaImpressao(
                                boletoImprimir.getString("nosso_numero")
                                ,""
                                ,20
                        ));

                valores.add("_______________________________________________");
                // The label is centered by fixed runs of spaces because the A7 path sends plain
                // text and has no {center} tag.
                valores.add(
                        String.format(
                        "             %s             ",
                        RString.obter(R.string.autenticacao_mecanica)
                        ));
                // Four blank lines of width 47 match the four trailing {br} of the DPP layout and
                // leave space after the authentication label.
                valores.add(ImpressaoUtil.criaLinhaNaImpressao("","",47));
                valores.add(ImpressaoUtil.criaLinhaNaImpressao("","",47));
                valores.add(ImpressaoUtil.criaLinhaNaImpressao("","",47));
                valores.add(ImpressaoUtil.criaLinhaNaImpressao("","",47));

            // The width is set just before printing, because the printer object may have just been
            // created with its own default width.
            receiptprinter
                    .setQuantidadeDeCaracteresPorLinha(QUANTIDADE_CARACTERE_A7)
                    .imprimirLista(valores);
        } catch (Exception e) {
            throw new ETryedExceptionSemSentry(String.format(
                    "%s\n%s",
                    RString.obter(R.string.falha_imprimir_boleto_cliente),
                    e.getMessage()
            ));
        } finally {
            // The wait runs even after a failure, before the connection is reset and closed. An
            // interrupted sleep or a failing reset does not skip the disconnect below.
            if (receiptprinter != null) {
                // Passes 3000 to encerrar. The field is then cleared so the next call starts with
                // a new printer.
                receiptprinter.encerrar(3000);
                receiptprinter = null;
            }
        }

    }
    
}
