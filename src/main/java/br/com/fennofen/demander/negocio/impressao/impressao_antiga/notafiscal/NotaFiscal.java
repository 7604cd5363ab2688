/*
 * Prints a simplified DANFE on a Bluetooth printer reached by device name, from an NF-e given as
 * JSON under nfeProc. comDevice must be called before imprimeirNfe. imprimeirNfe connects and
 * reads the ide, emit, dest, det, total and infAdic sections plus the access key from protNFe. It
 * prints the header, access key and barcode, operation nature, emitter, receiver, tax table, item
 * lines, total, observations and a paper feed, in that order. Any failure after connect returns is
 * rethrown as an ETryedException carrying the original error text, and a finally block resets and
 * closes the printer.
 */
package br.com.fennofen.demander.negocio.impressao.impressao_antiga.notafiscal;

import android.bluetooth.BluetoothDevice;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.Impressao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.Formatacao;
import br.com.fennofen.framework.util.StringUtils;
import br.com.fennofen.impressao.leopard.NfePrinterA7;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotaFiscal {
    private BluetoothDevice device;
    /**
     * Created anew on each print call and set back to null once a print that got past connecting
     * ends.
     */
    public NfePrinterA7 nfeprinter;
    private boolean connected = false;
    /**
     * Helper for the header, item and receiver formatting; the tax, total and observation sections
     * use a second instance, imp.
     */
    private Impressao ImpressaoUtil = new Impressao();


    public NotaFiscal comDevice(BluetoothDevice device) {
        this.device = device;
        return this;
    }


    /**
     * jsonDocum must contain nfeProc.NFe.infNFe and nfeProc.protNFe.infProt.chNFe. A missing
     * required key throws a JSONException inside the guarded block, which the caller receives as
     * an ETryedException.
     */
    public void imprimeirNfe(JSONObject jsonDocum) throws Exception {
        // One row per item with five strings: description, quantity, unit, unit price and total;
        // the three numbers are formatted to two decimals.
        String[][] detitem = null;
        try {
            // Falhas ao conectar propagam sem o tratamento abaixo
            this.nfeprinter = new NfePrinterA7();
            // When no link is made connect returns false instead of throwing, and the else branch
            // below handles that case.
            this.connected = this.nfeprinter.connect(device.getName(), false);

            try {

                if (this.connected) {
                    JSONObject jsonInfNFe = jsonDocum.getJSONObject("nfeProc").getJSONObject("NFe").getJSONObject("infNFe");

                    String chaveAcesso = jsonDocum.getJSONObject("nfeProc").getJSONObject("protNFe").getJSONObject("infProt").getString("chNFe");

                    JSONObject jsonIde = jsonInfNFe.getJSONObject("ide");
                    JSONObject jsonDest = jsonInfNFe.getJSONObject("dest");
                    JSONObject jsonEmit = jsonInfNFe.getJSONObject("emit");
                    // Unlike the other sections, infAdic may come back null, and it is checked
                    // before the observations use it.
                    JSONObject jsonInfAdic = this.ImpressaoUtil.validaLinhaJson(jsonInfNFe, "infAdic");

                    Object objetoProd = jsonInfNFe.get("det");



                    // det is a single object for one item and an array otherwise, and both shapes
                    // are turned into the same detitem table. Any other type fails the cast and
                    // aborts the print.
                    if (objetoProd.getClass().equals(JSONObject.class)) {
                        JSONObject jsonProdutos = (JSONObject) objetoProd;
                        detitem = new String[1][5];
                        detitem[0][0] = jsonProdutos.getJSONObject("prod").getString("xProd");
                        detitem[0][1] = Formatacao.FormatDouble2Casas(jsonProdutos.getJSONObject("prod").getString("qCom"));
                        detitem[0][2]=  jsonProdutos.getJSONObject("prod").getString("uCom");
                        detitem[0][3] = Formatacao.FormatDouble2Casas(jsonProdutos.getJSONObject("prod").getString("vUnTrib"));
                        detitem[0][4] = Formatacao.FormatDouble2Casas(jsonProdutos.getJSONObject("prod").getString("vProd"));

                    } else {
                        JSONArray jsonProdutos = (JSONArray) objetoProd;
                        detitem = new String[jsonProdutos.length()][5];
                        for (int x = 0; x < jsonProdutos.length(); x++) {
                            detitem[x][0]= jsonProdutos.getJSONObject(x).getJSONObject("prod").getString("xProd");
                            detitem[x][1]=Formatacao.FormatDouble2Casas(jsonProdutos.getJSONObject(x).getJSONObject("prod").getString("qCom"));
                            detitem[x][2]=jsonProdutos.getJSONObject(x).getJSONObject("prod").getString("uCom");
                            detitem[x][3]=Formatacao.FormatDouble2Casas(jsonProdutos.getJSONObject(x).getJSONObject("prod").getString("vUnTrib"));
                            detitem[x][4]=Formatacao.FormatDouble2Casas(jsonProdutos.getJSONObject(x).getJSONObject("prod").getString("vProd"));
                        }
                    }

                    //Cria Cabecalho

                    StringBuilder sb = new StringBuilder();
                    // Four header lines built at width 48 (title, note number, series and a blank
                    // line) are sent as one string after special characters are replaced.
                    sb
                            .append(this.ImpressaoUtil.criaLinhaNaImpressao("  Danfe Simplificado        1-Saida    ", "", 48))
                            .append(this.ImpressaoUtil.criaLinhaNaImpressao("  Documento Auxiliar da     NFe  :", jsonIde.getString("nNF"), 48))
                            .append(this.ImpressaoUtil.criaLinhaNaImpressao("  Nota Fiscal Eletronica    Serie: ", jsonIde.getString("serie"), 48))
                            .append(this.ImpressaoUtil.criaLinhaNaImpressao("", "", 48));


                    //Imprime Cabecalho
                    try {
                        this.nfeprinter.getMobilePrinter().SendString(StringUtils.replaceSpecial(sb.toString(),null,null));
                    } catch (UnsupportedEncodingException e) {
                        // This exception, like every exception thrown inside the inner try, is
                        // caught below and rewrapped as ETryedException.
                        throw new ETryedExceptionSemSentry(
                                RString.obter(R.string.falha_imprimir_cabecalho));
                    }

                    // Both the access-key generator and the barcode generator receive the same
                    // key, and the printer is reset before the template-driven sections.
                    this.nfeprinter.genAccessKey(chaveAcesso);

                    this.nfeprinter.genBarCode128HorNRI6(chaveAcesso);
                    this.nfeprinter.getMobilePrinter().Reset();

                    //Imprime A21
                    this.nfeprinter.genAllByFields(this.nfeprinter.templateNatOp1,
                            this.nfeprinter.tagsNatOp1,
                            this.ImpressaoUtil.quebraLinhaEmPosicaoString(jsonIde.getString("natOp"), 33, true));

                    //Imprime A10
                    JSONObject jsonEnderEmit = jsonEmit.getJSONObject("enderEmit");
                    // Emitter values in tag order: name, street with number, district-city-state,
                    // postal code, phone cut to 33, masked CNPJ and IE. The values read with
                    // getString throw when their key is absent.
                    this.nfeprinter
                            .genAllByFields(
                                    this.nfeprinter.templateEmitter,
                                    this.nfeprinter.tagsEmitter,
                                    new String[]{
                                            jsonEmit.getString("xNome"),
                                            jsonEnderEmit.getString("xLgr") + " N " + jsonEnderEmit.getString("nro"),
                                            jsonEnderEmit.getString("xBairro") + " - " + jsonEnderEmit.getString("xMun") + " - " + jsonEnderEmit.getString("UF"),
                                            jsonEnderEmit.getString("CEP"),
                                            this.ImpressaoUtil.ValidaETruncaLinha(jsonEnderEmit,"fone", 33),
                                            Util.obterMascaraCpfCnpj(jsonEmit.getString("CNPJ")),
                                            jsonEmit.getString("IE")
                                    });

                    //A11 - Imprime
                    JSONObject jsonEnderDest = jsonDest.getJSONObject("enderDest");
                    // Each part is cut to 30 characters. The joined strings are cut to 30 again
                    // when passed below, because the separators can push them past that.
                    String xlgr = this.ImpressaoUtil.ValidaETruncaLinha(jsonEnderDest, "xLgr", 30) + ", " + this.ImpressaoUtil.ValidaETruncaLinha(jsonEnderDest, "nro", 30);
                    String xmun =  this.ImpressaoUtil.ValidaETruncaLinha(jsonEnderDest,"xMun", 30) + " - " + this.ImpressaoUtil.ValidaETruncaLinha(jsonEnderDest,"xBairro", 30) + " - " + this.ImpressaoUtil.ValidaETruncaLinha(jsonEnderDest,"UF", 30);

                    // dhEmi is required. The exit date uses the first ten characters of dhSaiEnt
                    // only when that key exists, the phone falls back to SEM FONE, and CPF is used
                    // when CNPJ is absent.
                    this.nfeprinter.genAllByFields(
                            this.nfeprinter.templateReceiver,
                            this.nfeprinter.tagsReceiver,
                            new String[]{
                                    this.ImpressaoUtil.ValidaETruncaLinha(jsonDest,"xNome", 30),
                                    Data.FormatDate("dd/MM/yyyy", Data.StrSqlLiteToDate(jsonIde.getString("dhEmi"))),
                                    this.ImpressaoUtil.TruncaLinha(xlgr, 30),
                                    this.ImpressaoUtil.TruncaLinha(xmun, 30),
                                    jsonIde.has("dhSaiEnt") ? Data.FormatDate("dd/MM/yyyy", Data.StrSqlLiteToDate(jsonIde.getString("dhSaiEnt").substring(0, 10))) : "",
                                    this.ImpressaoUtil.ValidaETruncaLinha(jsonEnderDest,"CEP", 30),
                                    (jsonEnderDest.has("fone")) ? jsonEnderDest.getString("fone") : "SEM FONE",
                                    jsonDest.has("CNPJ") ? this.ImpressaoUtil.ValidaETruncaLinha(jsonDest,"CNPJ", 30)  : this.ImpressaoUtil.ValidaETruncaLinha(jsonDest,"CPF", 30),
                                    this.ImpressaoUtil.ValidaETruncaLinha(jsonIde,"dhSaiEnt", 11,19),
                                    this.ImpressaoUtil.ValidaETruncaLinha(jsonDest,"IE", 30)
                            },
                            1,
                            this.nfeprinter.sizeslastitem,
                            1);
                    //A12 - imprime
                    // 48 caracteres.

                    List<String> linhasItens = new ArrayList<String>();
                    // These lines are collected here but are sent only after the tax table.
                    linhasItens.add("Descricao do Produto                            ");
                    linhasItens.add("   Quantidade Unidade     R$ Unidade     R$ Total");
                    linhasItens.add("------------------------------------------------");

                    //Corpo
                    for (int a = 0; a < detitem.length; a++) {
                        String linhaItem = detitem[a][0];
                        // The helper splits long descriptions at 48 characters, and each piece
                        // becomes its own line above the figures.
                        String linhas[] = this.ImpressaoUtil.quebraLinhaEmPosicaoString(linhaItem,48,false);
                        int tamLinha = linhas.length;

                        for (int x = 0; x < tamLinha; x++){
                            linhasItens.add(linhas[x]);
                        }

                        // The columns add up to 48: 12 plus a space, 7, 13 plus R$, and 11 plus
                        // R$, which is 13 + 7 + 15 + 13. Each numeric width is reduced by the
                        // value's length so the value ends at the column's right edge; for
                        // example, a five-character quantity leaves a padding width of 7.
                        String col1 = this.ImpressaoUtil.criaLinhaNaImpressao("","",12 - detitem[a][1].length() ) + detitem[a][1] + " ";
                        String col2 = this.ImpressaoUtil.criaLinhaNaImpressao(detitem[a][2],"",7 );
                        String col3 = this.ImpressaoUtil.criaLinhaNaImpressao("","",13 - detitem[a][3].length() ) + "R$" + detitem[a][3];
                        String col4 = this.ImpressaoUtil.criaLinhaNaImpressao("","",11 - detitem[a][4].length() ) + "R$" + detitem[a][4];

                        linhasItens.add(
                                            col1 +
                                            col2 +
                                            col3 +
                                            col4
                                       );
                        linhasItens.add("------------------------------------------------");
                    }

                    // A single space is sent before the tax table, and the item lines built above
                    // are printed after that table.
                    this.nfeprinter.getMobilePrinter().SendString(" ");
                    //A13 - Imprime calculo imposto
                    JSONObject jsonVal = jsonInfNFe
                            .getJSONObject("total")
                            .getJSONObject("ICMSTot");
                    Impressao imp = new Impressao();

                    // Each tax row puts the first value, ending in the | divider, in a 24-wide
                    // cell and the second value in a 20-wide cell, under a caption of width 47.
                    List<String> linhasImpCal = new ArrayList<String>();
                    linhasImpCal.add(imp.criaLinhaNaImpressao("CALCULO DO IMPOSTO", "", 47));
                    linhasImpCal.add("-----------------------------------------------");
                    linhasImpCal.add(imp.criaLinhaNaImpressao("Base de calculo ICMS   | Valor ICMS", "", 47));
                    String col1 = imp.validaLinha(jsonVal, "vBC") + "|";
                    String col2 = imp.validaLinha(jsonVal, "vICMS");
                    linhasImpCal.add(imp.criaLinhaNaImpressao("", "", col1,24) + imp.criaLinhaNaImpressao("", "", col2, 20));
                    linhasImpCal.add("-----------------------------------------------");
                    linhasImpCal.add(imp.criaLinhaNaImpressao("Base calculo ST        | Valor ST", "", 47));
                    col1 = imp.validaLinha(jsonVal, "vBCST") + "|";
                    col2 = imp.validaLinha(jsonVal, "vST");
                    linhasImpCal.add(imp.criaLinhaNaImpressao("", "", col1,24) + imp.criaLinhaNaImpressao("", "", col2, 20));
                    linhasImpCal.add("-----------------------------------------------");
                    linhasImpCal.add(imp.criaLinhaNaImpressao("Valor desconto         | Valor IPI ", "", 47));
                    col1 = imp.validaLinha(jsonVal, "vDesc") + "|";
                    col2 = imp.validaLinha(jsonVal, "vIPI");
                    linhasImpCal.add(imp.criaLinhaNaImpressao("", "", col1,24) + imp.criaLinhaNaImpressao("", "", col2, 20));
                    linhasImpCal.add("-----------------------------------------------");
                    linhasImpCal.add(imp.criaLinhaNaImpressao("Outras desp. acessorias| Total aprox. tributos", "", 47));
                    col1 = imp.validaLinha(jsonVal, "vOutro") + "|";
                    col2 = imp.validaLinha(jsonVal, "vTotTrib");
                    linhasImpCal.add(imp.criaLinhaNaImpressao("", "", col1,24) + imp.criaLinhaNaImpressao("", "", col2, 20));
                    linhasImpCal.add("-----------------------------------------------");
                    linhasImpCal.add(imp.criaLinhaNaImpressao("Valor frete            | Total dos produtos ", "", 47));
                    col1 = imp.validaLinha(jsonVal, "vFrete") + "|";
                    col2 = imp.validaLinha(jsonVal, "vProd");
                    linhasImpCal.add(imp.criaLinhaNaImpressao("", "", col1,24) + imp.criaLinhaNaImpressao("", "", col2, 20));
                    linhasImpCal.add("-----------------------------------------------");
                    linhasImpCal.add(" ");
                    // The tax table is sent in a single ImprimirLista call, while the item lines
                    // go one SendString at a time after special-character replacement.
                    this.nfeprinter.ImprimirLista(linhasImpCal);

                    //A12 - Imprime Corpo
                    for(int i = 0; i < linhasItens.size(); i++) {
                        this.nfeprinter.getMobilePrinter().SendString(StringUtils.replaceSpecial(linhasItens.get(i), null, null));
                    }

                    //A17 - Imprime total nota
                    String vNf = Formatacao.FormatDouble2Casas(jsonVal.getString("vNF"));
                    vNf = "R$" + vNf;
                    String totalCol1 = imp.criaLinhaNaImpressao("Total: ", "", 48 - vNf.length());
                    String linhaTotal = totalCol1 + vNf;
                    linhaTotal = StringUtils.replaceSpecial(linhaTotal,null,null);
                    this.nfeprinter.getMobilePrinter().SendString(linhaTotal);

                    //  A18 - Imprime informacoes adicionais
                    List<String> A18 = new ArrayList<String >();
                    // The observations start with a blank line and a caption, each built at width
                    // 47.
                    A18.add(imp.criaLinhaNaImpressao(" ", "", 47));
                    A18.add(imp.criaLinhaNaImpressao("Observacao", "", 47));

                    // The observation text is added only when jsonInfAdic is non-null and contains
                    // infCpl.
                    if (jsonInfAdic != null && jsonInfAdic.has("infCpl")) {
                        A18.add(
                                imp.criaLinhaNaImpressao(jsonInfAdic.getString("infCpl"), "", 47)
                        );
                    }

                    this.nfeprinter.ImprimirLista(A18);
                    this.nfeprinter.getMobilePrinter().Reset();

                    // After the reset, five line feeds end the printout.
                    StringBuilder sbFim = new StringBuilder().append("\n\n\n\n\n");

                    try {
                        this.nfeprinter.getMobilePrinter().SendString(StringUtils.replaceSpecial(sbFim.toString(),null,null));
                    } catch (UnsupportedEncodingException e) {
                        throw new ETryedExceptionSemSentry(RString.obter(R.string.a_impressao_do_codigo_de_barras_falhou));
                    }
                } else {
                    // This branch runs when connect returned false; its message is also rewrapped
                    // by the catch below.
                    throw new ETryedExceptionSemSentry(
                            RString.obter(R.string.falha_conectar_impressora));
                }
            } catch (Exception ex) {
                // The new message includes ex.toString(), so the original exception's class and
                // text reach the user.
                throw new ETryedException(
                        RString.obter(R.string.erro_ao_tentar_imprimir_nfe_x, ex.toString()));
            } finally {
                // This block runs once connect has returned, whether the print succeeded or not.
                // After four seconds the printer is reset, the nested finally closes the
                // connection even when Reset throws, and the field is cleared.
                Thread.sleep(4000);
                try {
                    this.nfeprinter.getMobilePrinter().Reset();
                } finally {
                this.nfeprinter.getMobilePrinter().CloseConnect();

               if (this.nfeprinter != null) {
                   this.nfeprinter.disconnect();
                   this.nfeprinter = null;
               }
                }
            }
        } catch (Throwable  throwable) {
            // Everything is rethrown unchanged, so a failure in the constructor or in connect
            // reaches the caller as it is.
            throw throwable;
        }
    }
}
