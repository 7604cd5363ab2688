/*
 * Opens a Bluetooth serial (SPP) connection to a printer at a given address and prints one of two
 * things. If a list of text lines was supplied, it prints that list, with optional logo and
 * signature images. Otherwise it reads the order's NF-e and boleto files into JSON and prints the
 * canhoto and NF-e sections, the boletos and the auxiliary document. The chained setters must be
 * called before execute() or executarForaDaTask(). executar connects, wraps the socket streams in
 * ProtocolAdapter and Printer through initPrinter, prints, and always closes the connection in its
 * finally block. Failures are shown through Mensagem.exibirRunableException with the activity and
 * handler.
 */
package br.com.fennofen.demander.aplicacao.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.printer_datecs.utilidades.Printer;
import br.com.fennofen.demander.infraestrutura.printer_datecs.utilidades.ProtocolAdapter;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.Impressao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.boleto.BoletoA7;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.boleto.ViaBoletoCliente;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.canhoto.ImpressaoCanhoto;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.documentoauxiliar.ImpressaoDocumentoAuxiliar;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.notafiscal.NotaFiscalA7;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.utils.AquisicaoFotoAsinaturaMenorDoPedido;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.utils.ImpressaoBitmapUtils;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.mensagem.Mensagem;
import br.com.fennofen.framework.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Progress values are String messages shown in the dialog; the Boolean result is passed to
 * onPostExecute but never read there.
 */
public class ConexaoDPP350Task extends AsyncTask<Void, String, Boolean>
{
    /**
     * Null on devices without a Bluetooth adapter, in which case conectarDPP350 returns false.
     */
    private BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Assigned only after connect() succeeds, and cleared again by closeBluetoothConnection.
     */
    private BluetoothSocket   mBtSocket;
    private InputStream       in  = null;
    private OutputStream      out = null;
    private String            endereco;
    private Activity          act;
    private ProgressDialog    dialog;
    private JSONObject        jsonNfe;
    private JSONObject        jsonBoleto;
    /**
     * Scratch buffer that holds each NF-e section in turn before it is printed.
     */
    private StringBuffer      nfe;
    /**
     * When non-null, executar prints these lines and skips the NF-e, boleto and auxiliary-document
     * path entirely.
     */
    private List<String>      listaTextoImpressao = null;

    private Handler      handler;
    private Pedido       pedido;
    /**
     * Filled as a side effect of validaSeOsArquivoExistemPeloPedido;
     * converterArquivosBoletoNfeEmJson builds its file paths from it, so the validation must run
     * first.
     */
    private String       uniqueId;
    /**
     * Null until initPrinter runs and again after closePrinterConnection; every print helper
     * dereferences it without checking.
     */
    private Printer      mPrinter;
    private ProtocolAdapter        mProtocolAdapter;
    private ProtocolAdapter.Channel mPrinterChannel;
    /**
     * True prints with the Printer's default charset; false (the default) passes "ISO-8859-1"
     * explicitly.
     */
    private boolean encodePadrao;

    public ConexaoDPP350Task setEncodePadrao(boolean encodePadrao) {
        this.encodePadrao = encodePadrao;
        return this;
    }

    public ConexaoDPP350Task comHandler(Handler handler)
    {
        this.handler = handler;
        return this;
    }

    public ConexaoDPP350Task comPedido(Pedido pedido)
    {
        this.pedido = pedido;
        return this;
    }

    public ConexaoDPP350Task comEndereco(String endereco)
    {
        this.endereco = endereco;
        return this;
    }

    public ConexaoDPP350Task comActivity(Activity act)
    {
        this.act = act;
        return this;
    }

    public ConexaoDPP350Task comListaTextoImpressao(List<String> listaTextoImpressao) {
        this.listaTextoImpressao = listaTextoImpressao;
        return this;
    }

    /**
     * The dialog cannot be cancelled by the user, so it stays up until onPostExecute dismisses it;
     * it is built from act, so act must be set before execute().
     */
    private void criarDialogTentandoConectar()
    {
        dialog = new ProgressDialog(act);
        dialog.setTitle(RString.obter(R.string.aguarde_));
        dialog.setMessage(RString.obter(R.string.conectando_dispositivo));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Returns true only when the socket is connected and initPrinter has finished. If connect()
     * throws, mBtSocket is not yet assigned, so only the local socket is closed. If initPrinter
     * throws, socket equals mBtSocket, so closeActiveConnection also releases any printer or
     * adapter already created.
     */
    private boolean conectarDPP350()
    {
        if (endereco == null)
        {
            return false;
        }
        if (btAdapter == null)
        {
            return false;
        }

        try
        {
            // Serial Port Profile (SPP)
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            // A malformed address makes getRemoteDevice throw; the outer catch turns that into
            // false.
            BluetoothDevice device = btAdapter.getRemoteDevice(endereco);
            BluetoothSocket socket = null;
            try
            {
                socket = device.createRfcommSocketToServiceRecord(uuid);
                socket.connect();
                this.mBtSocket = socket;
                in = mBtSocket.getInputStream();
                out = mBtSocket.getOutputStream();
                initPrinter(in, out);
                return true;
            }
            catch (Exception ignore)
            {
                if (socket != null && socket == mBtSocket)
                    closeActiveConnection();
                else if (socket != null)
                {
                    try { socket.close(); } catch (IOException e) { e.printStackTrace(); }
                }
            }
        }
        catch (Exception erro)
        {
            return false;
        }
        // Reached when connect or initPrinter threw.
        return false;
    }

    /**
     * Connectivity probe: it connects and initializes the printer, then closes everything at once
     * without printing, so the caller learns only whether the printer is reachable.
     */
    public boolean tentarConectar()
    {
        boolean tentarConectar = conectarDPP350();
        if(tentarConectar){
            closeActiveConnection();
        }
        return tentarConectar;
    }

    /**
     * Both JSON fields are cleared first so data from an earlier run is never printed. If either
     * file is missing, the error is shown and jsonNfe stays null, which executar treats as
     * failure.
     */
    private void buscarEPreencherNfeEBoleto()
    {
        jsonNfe = null;
        jsonBoleto = null;
        if (!validaSeOsArquivoExistemPeloPedido())
        {
            ETryedException exception = new ETryedException(RString.obter(R.string.arquivos_nao_encontrados));
            Mensagem.exibirRunableException(act, exception, handler);
            return;
        }

        // Conversion runs only when both files exist.
        converterArquivosBoletoNfeEmJson();
    }

    /**
     * Prints nothing when the setting is off, the logo file is absent or it cannot be decoded into
     * a bitmap.
     */
    private void imprimirLogoTipoDaEmpresaSeConfigurado() throws Exception
    {
        if (ConfiguracoesAdicionais.isAtivadoImprimirLogotipoNoPedido())
        {
            File arquivoLogoTelaInicial = DirectoryUtils.getArquivoLogoTelaInicial();
            if (arquivoLogoTelaInicial.exists())
            {
                Bitmap bitmap = BitmapFactory.decodeFile(arquivoLogoTelaInicial.getAbsolutePath());
                if (bitmap == null)
                    return;
                int bmp[] = new ImpressaoBitmapUtils().getIntArray(bitmap);
                mPrinter.reset();
                mPrinter.printImage(bmp, bitmap.getWidth(), bitmap.getHeight(), 1, true);
                mPrinter.flush();
            }
        }
    }

    /**
     * The signature is scaled to a fixed 350x100 before conversion, so the width and height passed
     * to printImage always match the pixel array.
     */
    private void imprimirAssinaturaDoPedidoSeConfigurado() throws Exception
    {
        if (ConfiguracoesAdicionais.isAtivadoImprimirAssinaturaNoPedido())
        {
            AquisicaoFotoAsinaturaMenorDoPedido aquisicaoFotoAsinaturaMenorDoPedido = new AquisicaoFotoAsinaturaMenorDoPedido().setPedido(pedido);
            File arquivo = aquisicaoFotoAsinaturaMenorDoPedido.executar();
            if (arquivo != null)
            {
                if (arquivo.exists())
                {
                    Bitmap bitmap = BitmapFactory.decodeFile(arquivo.getAbsolutePath());
                    if (bitmap == null)
                        return;
                    bitmap = Bitmap.createScaledBitmap(bitmap, 350, 100, false);
                    int bmp[] = new ImpressaoBitmapUtils().getIntArray(bitmap, 350, 100);
                    mPrinter.reset();
                    mPrinter.printImage(bmp, 350, 100, 1, true);
                    mPrinter.flush();
                }
            }
        }
    }

    /**
     * True only when the signature file exists and the setting is on. The acquisition runs before
     * the setting is checked, so its work happens even when the result is false.
     */
    private boolean podeImprimirAssinaturaDoPedido(){
        boolean podeImprimir = false;
        AquisicaoFotoAsinaturaMenorDoPedido aquisicaoFotoAsinaturaMenorDoPedido = new AquisicaoFotoAsinaturaMenorDoPedido().setPedido(pedido);
        File arquivo =  aquisicaoFotoAsinaturaMenorDoPedido.executar();
        if (arquivo != null)
        {
            if (arquivo.exists())
            {
                if(ConfiguracoesAdicionais.isAtivadoImprimirAssinaturaNoPedido())
                    podeImprimir = true;
            }
        }
        return podeImprimir;
    }

    /**
     * Lines are buffered into one tagged string, each wrapped as {reset}line{br}. On a line
     * containing the "Ass..........." marker, when a signature can be printed, the buffer so far
     * is printed with a 1-unit feed, the code waits, and the signature image replaces that line.
     * Otherwise the marker line stays as text. After a 1500 ms pause the rest prints with the
     * 50-unit feed.
     */
    private void imprimirLinhaTexto() throws Exception {
        StringBuffer texto = new StringBuffer();
        imprimirLogoTipoDaEmpresaSeConfigurado();

        for (String linha : listaTextoImpressao){
            if(linha.contains("Ass...........") && podeImprimirAssinaturaDoPedido()){
                imprimirTexto(texto, 1);
                texto = new StringBuffer();

                // The wait grows with the order's item count and never drops below 3 seconds.
                Thread.sleep(milisParaEsperarEnquantoImprimeItens());

                imprimirAssinaturaDoPedidoSeConfigurado();
            }else {
                texto.append("{reset}" + linha + "{br}");
            }
        }

        Thread.sleep(1500);
        imprimirTexto(texto);
    }

    /**
     * Waits one second per three items, converted to milliseconds and truncated, with a floor of
     * 3000. Example: 12 items gives 4.0, so 4000 ms; 6 items gives 2000, so 3000 is returned.
     */
    private int milisParaEsperarEnquantoImprimeItens(){
        double qtdeItens = pedido.getQtdeItens();
        double decimo = qtdeItens / 3.0;
        int i = (int) (decimo * 1000.0);
        if(i < 3000)
            return 3000;
        return i;
    }

    /**
     * Prints nothing when the JSON has no "nfeProc" key. Otherwise the whole sequence repeats once
     * per configured NF-e copy. Any missing nested key makes getJSONObject throw, which propagates
     * to executar's catch and ends the print.
     */
    private void imprimirCanhotoENfe() throws Exception
    {
        ImpressaoCanhoto canhoto = new ImpressaoCanhoto();
        NotaFiscalA7 notaFiscal = new NotaFiscalA7();
        if (jsonNfe.has("nfeProc"))
        {
            for (int i = 0; i < ConfiguracoesAdicionais.getInstance().obterNumViasImpressaoNFe(); i++)
            {
                /*========================= CANHOTO =========================================================*/
                nfe = canhoto.comPedido(pedido).comJsonBoleto(jsonBoleto).getCanhotoDPP350(jsonNfe.getJSONObject("nfeProc").getJSONObject("NFe").getJSONObject("infNFe"));
                imprimirTexto(nfe);

                /*===================== Cabecalho Um NFE =======================================*/
                nfe = notaFiscal.cabecalhoUmNotaFiscalDPP350(jsonNfe.getJSONObject("nfeProc").getJSONObject("NFe").getJSONObject("infNFe").getJSONObject("ide"));
                imprimirTexto(nfe);

                /*===================== Cabecalho Dois NFE =======================================*/
                nfe = notaFiscal.cabecalhoDoisNotaFiscalDPP350(jsonNfe.getJSONObject("nfeProc").getJSONObject("protNFe").getJSONObject("infProt"));
                imprimirTexto(nfe);

                /*===================== Key BarCode NFE =======================================*/
                nfe = notaFiscal.keyBarCodeDPP350(jsonNfe.getJSONObject("nfeProc").getJSONObject("protNFe").getJSONObject("infProt"));
                // The access-key section is sent as a barcode, not as tagged text.
                imprimirBarCode128(nfe.toString());

                /*===================== Nat Op NFE =======================================*/
                nfe = notaFiscal.natOpDPP350(jsonNfe.getJSONObject("nfeProc").getJSONObject("NFe").getJSONObject("infNFe").getJSONObject("ide"));
                imprimirTexto(nfe);

                /*===================== Emitente NFE =======================================*/
                nfe = notaFiscal.emitenteDPP350(jsonNfe.getJSONObject("nfeProc").getJSONObject("NFe").getJSONObject("infNFe").getJSONObject("emit"), jsonNfe.getJSONObject("nfeProc").getJSONObject("NFe").getJSONObject("infNFe").getJSONObject("emit").getJSONObject("enderEmit"));
                imprimirTexto(nfe);

                /*===================== Destinatario NFE =======================================*/
                nfe = notaFiscal.destinatarioDPP350(jsonNfe.getJSONObject("nfeProc").getJSONObject("NFe").getJSONObject("infNFe"));
                imprimirTexto(nfe);

                /*===================== Calculo Imposto NFE =======================================*/
                nfe = notaFiscal.calculoImpostosDPP350(jsonNfe.getJSONObject("nfeProc").getJSONObject("NFe").getJSONObject("infNFe").getJSONObject("total").getJSONObject("ICMSTot"));
                imprimirTexto(nfe);

                /*===================== Calculo dos Produtos NFE =======================================*/
                Object prod = jsonNfe.getJSONObject("nfeProc").getJSONObject("NFe").getJSONObject("infNFe").get("det");
                nfe = notaFiscal.calculoProdutoDPP350(jsonNfe.getJSONObject("nfeProc").getJSONObject("NFe").getJSONObject("infNFe").getJSONObject("total").getJSONObject("ICMSTot"), prod);
                imprimirTexto(nfe);

                /*===================== Observacoes NFE =======================================*/
                if (jsonNfe.getJSONObject("nfeProc").getJSONObject("NFe").getJSONObject("infNFe").has("infAdic"))
                {
                    nfe = notaFiscal.observacaoesDPP350(jsonNfe.getJSONObject("nfeProc").getJSONObject("NFe").getJSONObject("infNFe").getJSONObject("infAdic"));
                    imprimirTexto(nfe);
                }
            }
        }
    }

    private void imprimirBarCode128(String barcode) throws Exception
    {
        // Resetting first means formatting from the preceding text does not carry into the
        // barcode.
        mPrinter.reset();
        mPrinter.setBarcode(1, false, 2, 3, 100);
        mPrinter.printBarcode(75, barcode);
        mPrinter.flush();
    }

    /**
     * Special characters are replaced through StringUtils before the tagged text is sent, then 50
     * units of paper are fed and the output is flushed.
     */
    private void imprimirTexto(StringBuffer texto) throws IOException
    {
        mPrinter.reset();
        if(encodePadrao)
            mPrinter.printTaggedText(StringUtils.replaceSpecial(texto.toString(), null, null));
        else
            mPrinter.printTaggedText(StringUtils.replaceSpecial(texto.toString(), null, null), "ISO-8859-1");
        mPrinter.feedPaper(50);
        mPrinter.flush();
    }

    /**
     * Same as the other overload, except the caller chooses the feed; imprimirLinhaTexto passes 1
     * so the signature follows the text closely.
     */
    private void imprimirTexto(StringBuffer texto, int paper) throws IOException
    {
        mPrinter.reset();
        if(encodePadrao)
            mPrinter.printTaggedText(StringUtils.replaceSpecial(texto.toString(), null, null));
        else
            mPrinter.printTaggedText(StringUtils.replaceSpecial(texto.toString(), null, null), "ISO-8859-1");
        mPrinter.feedPaper(paper);
        mPrinter.flush();
    }

    /**
     * The boleto text and optional barcode are laid out in page mode within a 640x1600 region and
     * output together by printPage. The printer then returns to standard mode before feeding 110
     * units, so later text prints normally.
     */
    private void imprimirBoleto(String barCode, StringBuffer boleto) throws IOException
    {
        mPrinter.reset();
        mPrinter.selectPageMode();
        mPrinter.setPageRegion(0, 0, 640, 1600, 3);

        if(encodePadrao)
            mPrinter.printTaggedText(StringUtils.replaceSpecial(boleto.toString(), null, null));
        else
            mPrinter.printTaggedText(StringUtils.replaceSpecial(boleto.toString(), null, null), "ISO-8859-1");

        if (barCode != null)
        {
            mPrinter.setBarcode(0, false, 2, 0, 100);
            mPrinter.printBarcode(70, barCode);
        }
        mPrinter.printPage();
        mPrinter.selectStandardMode();
        mPrinter.feedPaper(110);
        mPrinter.flush();
    }

    /**
     * Any read or parse error shows a message and leaves the fields as they are. If only the
     * boleto read fails, jsonNfe is set and jsonBoleto stays null; the NF-e then prints, and
     * trasformaBoletoJsonObjectEmJsonArraySeNecessario throws afterwards.
     */
    private void converterArquivosBoletoNfeEmJson()
    {
        try
        {
            Impressao imprimir = new Impressao();
            jsonNfe = imprimir.lerArquivo(DirectoryUtils.CriarCaminhoNfe(true, uniqueId, "Nfe" + uniqueId + ".xml"));
            jsonBoleto = imprimir.lerArquivo(DirectoryUtils.CriarCaminhoNfe(true, uniqueId, "Boleto" + uniqueId + ".txt"));
        }
        catch (Exception erro)
        {
            ETryedException exception = new ETryedException(RString.obter(R.string.falha_ler_arquivos));
            Mensagem.exibirRunableException(act, exception, handler);
        }
    }

    /**
     * Normalizes the "boleto" key into an array. An array is returned as is, a single object
     * becomes a one-element array, and a missing key or any other type yields null, meaning there
     * are no boletos. A null jsonBoleto throws instead.
     */
    private JSONArray trasformaBoletoJsonObjectEmJsonArraySeNecessario() throws Exception {
        if(jsonBoleto == null)
            throw new ETryedExceptionSemSentry(RString.obter(R.string.nenhum_boleto_impresso_nenhum_arquivo_encontrado));

        if(!jsonBoleto.has("boleto"))
            return null;

        if(jsonBoleto.get("boleto").getClass().equals(JSONArray.class))
            return (JSONArray) jsonBoleto.get("boleto");
        else if(jsonBoleto.get("boleto").getClass().equals(JSONObject.class))
            return new JSONArray().put(jsonBoleto.get("boleto"));

        return null;
    }

    /**
     * For each configured copy and each boleto, prints the customer copy, pauses 2 s, prints the
     * boleto page with its barcode, then pauses 6 s. Example: 2 copies of 3 boletos give 6
     * customer copies, 6 boleto pages and 48 s of pauses. Progress messages show j+1 and the array
     * length.
     */
    private void imprimirBoletoEAtualizaProgress() throws Exception
    {
        JSONArray arrayBoleto = trasformaBoletoJsonObjectEmJsonArraySeNecessario();
        if(arrayBoleto != null){
            for (int i = 0; i < ConfiguracoesAdicionais.getInstance().obterNumViasImpressaoBoleto(); i++){
                for (int j = 0; j < arrayBoleto.length(); j++)
                {
                    publishProgress(RString.obter(R.string.imprimindo_via_cliente_x_de_x, j + 1, arrayBoleto.length()));
                    imprimirTexto(new ViaBoletoCliente().comJsonObjectBoleto(arrayBoleto.getJSONObject(j)).viaBoletoClienteDPP350());
                    Thread.sleep(2000);

                    publishProgress(RString.obter(R.string.imprimindo_boleto_x_de_x, j + 1, arrayBoleto.length()));
                    StringBuffer boleto = new BoletoA7().comJsonBoleto(arrayBoleto.getJSONObject(j)).boletoDPP350();
                    imprimirBoleto(arrayBoleto.getJSONObject(j).getString("codigo_barras"), boleto);
                    Thread.sleep(6000);
                }
            }
        }
    }

    /**
     * False for a null order or when either file is absent; both the NF-e XML and the boleto text
     * must exist. It also sets uniqueId as a side effect.
     */
    private boolean validaSeOsArquivoExistemPeloPedido() {
        if (pedido == null)
            return false;

        uniqueId = pedido.getUniqueID();
        boolean existeArquivoNfe   = new File(DirectoryUtils.CriarCaminhoNfe(true, uniqueId, "Nfe" + uniqueId + ".xml")).exists();
        boolean existeArquivoBoleto = new File(DirectoryUtils.CriarCaminhoNfe(true, uniqueId, "Boleto" + uniqueId + ".txt")).exists();
        return existeArquivoNfe && existeArquivoBoleto;
    }

    /**
     * Runs after executar has already closed the connection; repeating the close is harmless
     * because each close step null-checks and clears its fields.
     */
    private void fecharDialogTentandoConectar()
    {
        dialog.dismiss();
        closeActiveConnection();
    }

    /**
     * Skipped when there is no order or the builder returns null. Otherwise the document is
     * printed once per configured copy, with a 1 s pause after each.
     */
    private void imprimirDocAux() throws Exception
    {
        if (pedido != null)
        {
            StringBuffer docAux = new ImpressaoDocumentoAuxiliar().comArquivoPadrao(pedido.getUniqueID()).docAuxiliarDPP350();
            if (docAux != null)
            {
                for (int i = 0; i < ConfiguracoesAdicionais.getInstance().obterNumViasImpressaoDocAuxiliar(); i++)
                {
                    imprimirTexto(docAux);
                    Thread.sleep(1000);
                }
            }
        }
    }

    /**
     * Only the first message of each update is used, and nothing happens when no dialog exists.
     */
    @Override
    protected void onProgressUpdate(String... msg)
    {
        if (dialog != null)
            dialog.setMessage(msg[0]);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        criarDialogTentandoConectar();
    }

    /**
     * Runs on the background thread; the dialog sees its publishProgress messages through
     * onProgressUpdate.
     */
    @Override
    protected Boolean doInBackground(Void... voids)
    {
        return executar();
    }

    /**
     * The dialog is dismissed whatever the result.
     */
    @Override
    protected void onPostExecute(Boolean realizouImpressao)
    {
        fecharDialogTentandoConectar();
    }

    /**
     * Runs the whole print on the calling thread, with no dialog created, and discards the result.
     */
    public void executarForaDaTask(){
        executar();
    }

    private boolean executar() {
        // A failed connection returns before the try block, so the finally close never runs for
        // it; conectarDPP350 has already closed the partial socket.
        if(!conectarDPP350()){
            String mensag = String.format("%s %s", RString.obter(R.string.falha_conectar_impressora), RString.obter(R.string.verifique_sua_conexao));
            ETryedExceptionSemSentry exception = new ETryedExceptionSemSentry(mensag);
            Mensagem.exibirRunableException(act, exception, handler);
            return false;
        }

        try
        {
            // A supplied text list chooses the simple text print; otherwise the NF-e flow runs.
            if(listaTextoImpressao != null){
                imprimirLinhaTexto();
            }else{
                publishProgress(RString.obter(R.string.buscando_preenchendo_info_nfe_boletos));
                buscarEPreencherNfeEBoleto();
                // Null when the files are missing or the NF-e read failed; the error has already
                // been shown.
                if (jsonNfe == null)
                    return false;

                publishProgress(RString.obter(R.string.imprimindo_nfe));
                imprimirCanhotoENfe();

                publishProgress(RString.obter(R.string.imprimindo_boletos));
                imprimirBoletoEAtualizaProgress();

                publishProgress(RString.obter(R.string.imprimindo_documentos_auxiliares));
                imprimirDocAux();
            }
        }
        catch (Exception erro)
        {
            // The message joins the localized failure and support texts, with the exception's
            // toString on a second line.
            String mensag = String.format("%s\n%s", String.format("%s %s", RString.obter(R.string.falha_imprimir), RString.obter(R.string.entre_contato_suporte)), erro.toString());
            ETryedException exception = new ETryedException(mensag);
            Mensagem.exibirRunableException(act, exception, handler);
            return false;

        }finally {
            try {
                // Reached only after a successful connection, so the connection is closed on
                // both success and failure.
                closeActiveConnection();
            }catch (Exception e){
                MyException.capturarException(e);
            }
        }
        return true;
    }

    /**
     * With the protocol enabled, state-change callbacks show messages for overheating, paper out
     * and low battery, and the Printer uses channel 1's streams. Otherwise the Printer writes
     * directly to the adapter's raw streams.
     */
    protected void initPrinter(InputStream in, OutputStream out) throws IOException
    {
        Printer.setDebug(true);
        mProtocolAdapter = new ProtocolAdapter(in, out);
        if (mProtocolAdapter.isProtocolEnabled())
        {
            mProtocolAdapter.setPrinterListener(new ProtocolAdapter.PrinterListener()
            {
                @Override
                public void onThermalHeadStateChanged(boolean overheated) {
                    if (overheated)
                    {
                        ETryedExceptionSemSentry exception = new ETryedExceptionSemSentry(RString.obter(R.string.impressora_muito_quente));
                        Mensagem.exibirRunableException(act, exception, handler);
                    }
                }

                @Override
                public void onPaperStateChanged(boolean paperOut) {
                    if (paperOut)
                    {
                        ETryedExceptionSemSentry exception = new ETryedExceptionSemSentry(RString.obter(R.string.impressora_sem_papel));
                        Mensagem.exibirRunableException(act, exception, handler);
                    }
                }

                @Override
                public void onBatteryStateChanged(boolean lowBattery) {
                    if (lowBattery)
                    {
                        ETryedExceptionSemSentry exception = new ETryedExceptionSemSentry(RString.obter(R.string.impressora_pouca_bateria));
                        Mensagem.exibirRunableException(act, exception, handler);
                    }
                }
            });
            mPrinterChannel = mProtocolAdapter.getChannel(1);
            mPrinter = new Printer(mPrinterChannel.getInputStream(), mPrinterChannel.getOutputStream());
        }
        else
        {
            mPrinter = new Printer(mProtocolAdapter.getRawInputStream(), mProtocolAdapter.getRawOutputStream());
        }
    }

    /**
     * Synchronized because the close runs both from executar's finally on the worker thread and
     * from onPostExecute on the UI thread. The printer and adapter are closed before the socket.
     */
    private synchronized void closeActiveConnection() {
        closePrinterConnection();
        closeBluetoothConnection();
    }

    private synchronized void closePrinterConnection() {
        if (mPrinter != null)
            mPrinter.close();
        if (mProtocolAdapter != null)
            mProtocolAdapter.close();
        mPrinter = null;
        mProtocolAdapter = null;
    }

    /**
     * The field is copied and cleared before closing, so repeated calls close a given socket only
     * once.
     */
    private synchronized void closeBluetoothConnection() {
        BluetoothSocket socket = mBtSocket;
        mBtSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
