/*
 * Prints an order's NF-e, its stub, its boletos and its auxiliary document on a Bluetooth device,
 * off the UI thread, or in preview mode collects the stub and NF-e as text lines. Callers
 * configure the task through the chained comPedido, comDevice, somenteVisualizacao, aoDarErro and
 * aoTerminar methods before execute. doInBackground reads the NF-e and boleto JSON from files
 * named after the order's unique ID, then runs imprimirNFe, imprimirBoleto and imprimirDocAuxiliar
 * in that order. Each step repeats by its own copy count from ConfiguracoesAdicionais. Progress
 * text reaches the dialog through publishProgress and onProgressUpdate.
 */
package br.com.fennofen.demander.aplicacao.tasks;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.Impressao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.RStringException;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.ImpressaoLivreA8;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.boleto.BoletoA7;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.boleto.ViaBoletoCliente;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.canhoto.ImpressaoCanhoto;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.documentoauxiliar.ImpressaoDocumentoAuxiliar;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.notafiscal.NotaFiscalA7;
import br.com.fennofen.demander.negocio.pedido.menu_contexto.ExibicaoListaImpressaoPedido;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ImpressaoNfeBoletosA7Task extends AsyncTask<Void, String, Boolean> {

    private BluetoothDevice device;
    private Pedido pedido;
    private ProgressDialog progress;
    private boolean somenteVisualizacao = false;
    /**
     * These printer helpers are created once per task and reused for every copy; each call resets
     * their device and JSON through the chained setters.
     */
    private BoletoA7 boletoA7 = new BoletoA7();
    private NotaFiscalA7 nfe = new NotaFiscalA7();
    private ViaBoletoCliente viaBoletoCliente = new ViaBoletoCliente();
    private WeakReference<Context> ctxContextWeakReference;
    private Runnable onError;
    private Handler handler;
    private Runnable onTerminou;
    /**
     * Filled only in preview mode, then shown by ExibicaoListaImpressaoPedido in onPostExecute.
     */
    private List<String> listaVisualizacao = new ArrayList<>();

    /**
     * The handler is passed to ExibirRunableException so that an error raised on the worker thread
     * can be shown.
     */
    public ImpressaoNfeBoletosA7Task(Context context, Handler handler) {
        this.ctxContextWeakReference = new WeakReference<>(context);
        this.handler = handler;
    }

    /**
     * In preview mode imprimirBoleto and imprimirDocAuxiliar return at once and imprimirNFe only
     * appends lines, so nothing is sent to the device.
     */
    public ImpressaoNfeBoletosA7Task somenteVisualizacao() {
        this.somenteVisualizacao = true;
        return this;
    }

    public ImpressaoNfeBoletosA7Task aoDarErro(Runnable runnable) {
        this.onError = runnable;
        return this;
    }

    public ImpressaoNfeBoletosA7Task aoTerminar(Runnable runnable) {
        this.onTerminou = runnable;
        return this;
    }

    public ImpressaoNfeBoletosA7Task comPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public ImpressaoNfeBoletosA7Task comDevice(BluetoothDevice device) {
        this.device = device;
        return this;
    }

    @Override
    protected void onPreExecute() {
        progress = new ProgressDialog(ctxContextWeakReference.get());
        progress.setTitle(RString.obter(R.string.imprimindo_nfe_boletos));
        progress.setMessage(RString.obter(R.string.imprimindo_nfe));
        progress.show();
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // Throws when no order was set; the catch below turns that into a false result.
            validarParametros();
            Impressao impressao = new Impressao();

            // Both files are read before any printing because the stub printed in imprimirNFe also
            // needs the boleto JSON.
            JSONObject jsonNfe = obterJsonNfe(impressao);
            JSONObject jsonBoleto = obterJsonBoleto(impressao);

            imprimirNFe(jsonNfe, jsonBoleto);
            imprimirBoleto(jsonBoleto);
            imprimirDocAuxiliar();

            Thread.sleep(500);
            return true;

        } catch (Exception e) {
            // Any failure from validation, file reading or printing is reported here and ends the
            // run, so the remaining steps are skipped.
            MetodosBaseActivity.ExibirRunableException(ctxContextWeakReference.get(), e, handler);
            return false;
        }

    }

    private JSONObject obterJsonBoleto(Impressao impressao) throws Exception {
        String uniqueId = pedido.getUniqueID();
        String caminhoBoleto = DirectoryUtils.CriarCaminhoNfe(true, uniqueId, "Boleto" + pedido.getUniqueID() + ".txt");
        return impressao.lerArquivo(caminhoBoleto);
    }

    private JSONObject obterJsonNfe(Impressao impressao) throws Exception {
        String uniqueId = pedido.getUniqueID();
        String caminhoNfe = DirectoryUtils.CriarCaminhoNfe(true, uniqueId, "Nfe" + pedido.getUniqueID() + ".xml");
        return impressao.lerArquivo(caminhoNfe);
    }

    private void validarParametros() throws ETryedExceptionSemSentry {
        if (pedido == null) RStringException.lancarETryedExceptionSemSentry(R.string.nao_encontrei_pedido);
    }


    @Override
    protected void onPostExecute(Boolean sucesso) {
        if (progress != null && progress.isShowing()) progress.dismiss();
        // onError runs only on failure, but the preview list and onTerminou run in both cases;
        // after a failure the preview shows whatever lines were collected before the exception.
        if(!sucesso && onError != null) onError.run();

        if(somenteVisualizacao) new ExibicaoListaImpressaoPedido().setContext(ctxContextWeakReference.get()).executar(listaVisualizacao);
        if(onTerminou != null) onTerminou.run();
    }

    @Override
    protected void onProgressUpdate(String... messages) {
        // Only the first message of each publishProgress call is shown.
        progress.setMessage(messages[0]);
    }


    private void imprimirNFe(JSONObject jsonNfe, JSONObject jsonBoleto) throws Exception {
        // Without an nfeProc key nothing is printed for the NF-e and no error is raised.
        if (jsonNfe != null && jsonNfe.has("nfeProc")) {
            // Each copy prints a stub and then the NF-e. With 2 copies the order is stub, NF-e,
            // stub, NF-e.
            for (int indiceVia = 0; indiceVia < ConfiguracoesAdicionais.getInstance().obterNumViasImpressaoNFe(); indiceVia++) {
                // getJSONObject throws when nfeProc, NFe or infNFe is missing, which fails the
                // whole task.
                final JSONObject jsonObject = jsonNfe.getJSONObject("nfeProc").getJSONObject("NFe").getJSONObject("infNFe");
                publishProgress(RString.obter(R.string.imprimindo_canhoto));

                // Preview adds a header line and a blank line, then the stub lines and the NF-e
                // lines, once per copy.
                if (somenteVisualizacao) {
                    listaVisualizacao.add("Impressao Canhoto");
                    listaVisualizacao.add("");

                    ImpressaoCanhoto impressaoCanhoto = new ImpressaoCanhoto();
                    listaVisualizacao.addAll(impressaoCanhoto.comPedido(pedido).comJsonBoleto(jsonBoleto).getCanhotoA7(jsonObject));
                    listaVisualizacao.addAll(nfe.comDevice(device).comJson(jsonNfe).obterListaImpressaoA7());

                } else {
                    new ImpressaoCanhoto().comPedido(pedido).comJsonBoleto(jsonBoleto).imprimirCanhotoA7(jsonObject);
                    publishProgress(RString.obter(R.string.imprimindo_nfe));
                    nfe.comDevice(device).comJson(jsonNfe).imprimirA7();

                }
            }
        }
    }

    private void imprimirBoleto(JSONObject jsonBoleto) throws Exception {
        if (somenteVisualizacao) return;
        if (!Util.isEmpty(jsonBoleto)) {
            // The "boleto" tag may hold an array of boletos or a single object; each shape has its
            // own branch, and any other shape prints nothing.
            if (Util.jsonTagIsJSONArray(jsonBoleto, "boleto")) {
                final int tamanhoJsonArray = jsonBoleto.getJSONArray("boleto").length();

                // Example: 2 boletos with 2 copies gives client copy 1, boleto 1, client copy 1,
                // boleto 1, then the same for boleto 2, with progress reading "1 de 2" and then "2
                // de 2".
                for (int indice = 0; indice < tamanhoJsonArray; indice++) {
                    for (int indiceVia = 0; indiceVia < ConfiguracoesAdicionais.getInstance().obterNumViasImpressaoBoleto(); indiceVia++) {
                        Thread.sleep(1000);
                        publishProgress(RString.obter(R.string.imprimindo_via_cliente_x_de_x, indice+1, tamanhoJsonArray));
                        viaBoletoCliente.comDevice(device).comJsonObjectBoleto(jsonBoleto.getJSONArray("boleto").getJSONObject(indice)).imprimirViaBoletoClienteA7();
                        publishProgress(RString.obter(R.string.imprimindo_boleto_x_de_x, indice+1 , tamanhoJsonArray));
                        Thread.sleep(1000);
                        boletoA7.comDevice(device).comJsonBoleto(jsonBoleto.getJSONArray("boleto").getJSONObject(indice)).imprimirBoleto();
                    }
                }
            } else if (Util.jsonTagIsJSONObject(jsonBoleto, "boleto")) {
                // A single boleto is reported as 1 of 1 on every copy.
                for (int indice = 0; indice < ConfiguracoesAdicionais.getInstance().obterNumViasImpressaoBoleto(); indice++) {
                    Thread.sleep(1000);
                    publishProgress(RString.obter(R.string.imprimindo_via_cliente_x_de_x , 1, 1));
                    viaBoletoCliente.comDevice(device).comJsonObjectBoleto(jsonBoleto.getJSONObject("boleto")).imprimirViaBoletoClienteA7();
                    publishProgress(RString.obter(R.string.imprimindo_boleto_x_de_x, 1 , 1));
                    Thread.sleep(1000);
                    boletoA7.comDevice(device).comJsonBoleto(jsonBoleto.getJSONObject("boleto")).imprimirBoleto();
                }

            }
        }

    }

    private void imprimirDocAuxiliar() throws Exception {
        if (somenteVisualizacao) return;
        // Each copy builds a new document from the order's default file, printed through
        // ImpressaoLivreA8.
        for (int i = 0; i < ConfiguracoesAdicionais.getInstance().obterNumViasImpressaoDocAuxiliar(); i++) {
            Thread.sleep(500);
            publishProgress(RString.obter(R.string.imprimindo_documento_auxiliar));
            new ImpressaoDocumentoAuxiliar().comDevice(device).comArquivoPadrao(pedido.getUniqueID()).comImpressaora(new ImpressaoLivreA8()).executar();
        }
    }
}
