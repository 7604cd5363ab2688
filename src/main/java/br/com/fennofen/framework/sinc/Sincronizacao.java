/*
 * Runs a download-and-import under a progress dialog. doInBackground calls the configured URL with
 * credentials, app version and extra parameters. When the Server-Message header is "Ok", it
 * repeats the request against the download path and saves the zip. It then checks the zip's
 * SHA-256 against the File-Hash header, checks its entry paths, unpacks it and hands each line of
 * sinc.sic to the IImportarLinha. The returned string is a status ("Ok", "NaoConectado" or error
 * text), which onPostExecute turns into an alert. Progress text flows through publishProgress to
 * onProgressUpdate, which needs the dialog created in onPreExecute.
 */
package br.com.fennofen.framework.sinc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import br.com.fennofen.framework.ui.Messages;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.DirectoryUtils;
import br.com.fennofen.framework.util.FileUtils;
import br.com.fennofen.framework.util.HashUtils;
import br.com.fennofen.framework.util.InfoApp;
import br.com.fennofen.framework.util.Preferences;
import br.com.fennofen.framework.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Sincronizacao extends AsyncTask<Void,String,String> {

    /**
     * Preference key under which the first line of the imported file is stored after a successful
     * import.
     */
    public static final String DT_ULTIMA_SINC = "dt_ultima_sinc";
    /**
     * Created on the UI thread in onPreExecute; onProgressUpdate and onPostExecute assume it
     * exists.
     */
    private ProgressDialog progress;
    private Context context;
    private SincAtributes atributos;
    private IImportarLinha importador;

    /**
     * May be null; it runs only after the user presses the button on the success dialog.
     */
    private Runnable postRun;

    public Sincronizacao(Context context, SincAtributes atributos, IImportarLinha importador, Runnable postRun) {
        this.context = context;
        this.atributos = atributos;
        this.importador = importador;
        this.postRun = postRun;
    }

    @Override
    protected void onPreExecute() {
        progress = new ProgressDialog(context);
        progress.setTitle("Importação");
        progress.setCancelable(false);
        progress.show();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        InputStream input = null;
        OutputStream output = null;
        BufferedReader dis = null;
        try {
            // Stays empty unless the import file is read; whatever it holds is saved under
            // DT_ULTIMA_SINC.
            String dataSinc = "";
            if (Util.conectadoInternet(context)) {
                publishProgress("Conectando ao servidor");
                String strUrl = atributos.getUrl();
                // Login, password and each extra parameter go through codificar; Imei, version
                // values and the date are appended as they are.
                strUrl += "?Login=" + codificar(atributos.getLogin());
                strUrl += "&Pass=" + codificar(atributos.getPass());

                strUrl += "&Imei=" + atributos.getImei();
                strUrl += "&VersionCode=" + InfoApp.getVersionCode();
                strUrl += "&VersionName=" + InfoApp.getVersionName();
                strUrl += "&DataUltimaSincAndroid=" + Data.DateTimeToSqlLite(atributos.getDtUltimaSinc());

                if(atributos.getMapParams() != null){
                    for(String key : atributos.getMapParams().keySet()){
                        strUrl += "&" + codificar(key) + "=" + codificar(atributos.getMapParams().get(key));
                    }
                }

                // Spaces left in the unencoded parts become %20 so that URL accepts the string.
                strUrl = strUrl.replaceAll(" ", "%20");

                URL url = new URL(strUrl);

                URLConnection connection = url.openConnection();

                connection.setDoInput(true);
                connection.setDoOutput(true);
                // The first request waits up to 10 s to connect and 60 s to read, while the
                // download request below uses 5 s and 30 s.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(60000);
                connection.connect();

                publishProgress("Baixando o arquivo");
                // The server reports status in a custom header. Any value other than "Ok" is
                // returned as the error text, and a missing header gives a fixed message.
                String message = connection.getHeaderField("Server-Message");
                if(message != null){
                    if(message.equals("Ok")){
                        // The server names the generated file. The name is appended and
                        // "gerar_dados" in the path becomes "download", so the second request
                        // fetches that file.
                        String nomeArquivo = connection.getHeaderField("File-Name");
                        strUrl += "&nomeArquivo=" + nomeArquivo;
                        //Baixar o arquivo zip
                        strUrl = strUrl.replace("gerar_dados","download");
                        url = new URL(strUrl);
                        connection = url.openConnection();
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(30000);
                        connection.connect();

                        message = connection.getHeaderField("Server-Message");
                        if(message != null){
                            if(message.equals("Ok")){
                                // File-Size must be present and numeric, or parseLong throws and
                                // the catch returns its message; it only feeds the percentage.
                                long fileSize = Long.parseLong(connection.getHeaderField("File-Size"));
                                // The sync folder is wiped first so files from an earlier run are
                                // not mixed with the new unpack.
                                DirectoryUtils.deleteDirectory(new File(DirectoryUtils.getPastaAppSinc(context)));
                                File fileZip = new File(DirectoryUtils.getPastaAppSinc(context) + File.separator + "sinc.zip");
                                if(fileZip.exists()){
                                    fileZip.delete();
                                }
                                // download the file
                                input = new BufferedInputStream(url.openStream());
                                output = new FileOutputStream(fileZip);

                                // The data comes from url.openStream(), a fresh connection to the
                                // same URL, while the headers are read from connection. Percent is
                                // total*100/fileSize; for example, with fileSize 2048, the first
                                // 1024-byte read gives 50. A message is published only when the
                                // whole percent changes.
                                byte data[] = new byte[1024];
                                long total = 0;
                                int count;
                                int anterior = 0;
                                while ((count = input.read(data)) != -1) {
                                    total += count;
                                    long percent = (total * 100);
                                    if(anterior != (int)(percent/fileSize)){
                                        publishProgress("Baixando o arquivo: " + (int)(percent/fileSize) + " %");
                                        anterior = (int)(percent/fileSize);
                                    }
                                    // writing data to file
                                    output.write(data, 0, count);
                                }

                                // flushing output
                                output.flush();

                                // Both streams are closed before hashing so every byte is on disk;
                                // the finally block closes them again harmlessly.
                                output.close();
                                input.close();

                                publishProgress("Descompactando arquivo");
                                // A hash mismatch returns a retry message and nothing is unpacked
                                // or imported.
                                String hashAtual = connection.getHeaderField("File-Hash");
                                String hashArquivoDownload = HashUtils.hashFileSHA256(fileZip);

                                if (hashAtual.equals(hashArquivoDownload)) {
                                    //Foi baixado com sucesso
                                    verificarEntradasZip(fileZip, DirectoryUtils.getPastaAppSinc(context));
                                    // Unpacking happens only if verificarEntradasZip found every
                                    // entry inside the sync folder; otherwise its IOException ends
                                    // up as the returned message.
                                    FileUtils.descompactarArquivoZip(fileZip, DirectoryUtils.getPastaAppSinc(context));
                                    publishProgress("Importando os dados");
                                    File fileSync = new File(DirectoryUtils.getPastaAppSinc(context) + File.separator + "sinc.sic");
                                    String linhaFinal = FileUtils.lerUltimaLinha(fileSync);
                                    // The last line must look like "Registros=N", for example
                                    // "Registros=200" giving 200; anything non-numeric throws into
                                    // the catch.
                                    int totalRegistros = Integer.parseInt(linhaFinal.replace("Registros=", ""));
                                    dis = new BufferedReader(new FileReader(fileSync));

                                    String linha;
                                    int contadorLinhas = 0, anterioLinhas = 0;
                                    // Every line, including the first date line and the trailing
                                    // Registros line, is passed to the importer.
                                    while ((linha = dis.readLine()) != null) {
                                        contadorLinhas = contadorLinhas + 1;
                                        if (contadorLinhas == 1) {
                                            //Primeira linha
                                            dataSinc = linha;
                                        }
                                        if(totalRegistros > 0){
                                            if(anterioLinhas != (int)(contadorLinhas * 100)/ totalRegistros){
                                                publishProgress("Importando os dados: " + (int)(contadorLinhas * 100)/ totalRegistros + "%");
                                                anterioLinhas = (int)(contadorLinhas * 100)/ totalRegistros;
                                            }
                                        }
                                        // The second argument reflects the JaSincronizou
                                        // preference, which is written only in the finally block,
                                        // so during the current run it still holds the value left
                                        // by an earlier run.
                                        this.importador.ImportarRegistro(linha, this.precisaPesquisarAntesDeSalvar());
                                    }
                                    // Close our streams
                                    dis.close();

                                    //Salva a data de atualização do servidor
                                    Preferences.SavePreference(Sincronizacao.DT_ULTIMA_SINC, dataSinc);

                                }else{
                                    return "Houve algum problema com o Download do arquivo\nPor favor tente novamente.";
                                }
                            }else{
                                return message;
                            }
                        }else{
                            return "Não foi possivel obter uma resposta do servidor";
                        }
                    }else{
                        return message;
                    }
                }else{
                    return "Não foi possivel obter uma resposta do servidor";
                }
            } else {
                return "NaoConectado";
            }
        } catch (Exception ex) {
            // The message may be null; in that case decoding in onPostExecute fails and the
            // generic error dialog shows "null".
            return ex.getMessage();
        } finally {
            // This runs on every path, including no connection and errors, so later runs ask the
            // importer to search before saving.
            Preferences.SavePreference("JaSincronizou", true);
            try {
                if (dis != null) {
                    dis.close();
                }
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (Exception ex) {
            }

        }
        // Reached only when the import finishes without an earlier return.
        return "Ok";
    }

    /**
     * URLEncoder writes spaces as '+', which are turned into %20; for example, "a b" becomes
     * "a%20b". String.valueOf turns null into "null".
     */
    private static String codificar(Object valor) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(valor), "UTF-8").replace("+", "%20");
    }

    /**
     * Compares canonical paths, so an entry such as "../x" that resolves outside pastaDestino
     * throws before anything is written.
     */
    private static void verificarEntradasZip(File arquivoZip, String pastaDestino) throws IOException {
        String base = new File(pastaDestino).getCanonicalPath();
        ZipFile zip = new ZipFile(arquivoZip);
        try {
            Enumeration<? extends ZipEntry> entradas = zip.entries();
            while (entradas.hasMoreElements()) {
                ZipEntry entrada = entradas.nextElement();
                String destino = new File(base, entrada.getName()).getCanonicalPath();
                // Requiring the separator keeps a sibling such as "/sinc2/x" from passing as
                // inside "/sinc".
                if (!destino.equals(base) && !destino.startsWith(base + File.separator)) {
                    throw new IOException("Entrada inválida no arquivo compactado: " + entrada.getName());
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * Returns false only when the stored text is "false", which is also the default when the
     * preference was never set.
     */
    private Boolean precisaPesquisarAntesDeSalvar(){
        if (Preferences.getPreference("JaSincronizou", "false").equals("false")) {
            return false;
        } else {
            return true;
        }
    }


    @Override
    protected void onPostExecute(String result) {
        // Dismissal is skipped for a destroyed Activity.
        if (!(context instanceof Activity) || !((Activity) context).isDestroyed())
            progress.dismiss();
        try {
            // Server texts may arrive URL-encoded; "Ok" passes through unchanged, and a decoding
            // failure leaves result as it was.
            result = URLDecoder.decode(result, "UTF-8");
        } catch (Exception ex) {

        }
        if(result != null && result.equals("Ok")){
            Messages.ExibeAlertDialog(this.context, "Atenção", "Sincronização concluída com sucesso!", false, "Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(postRun != null){
                        postRun.run();
                    }
                }
            }, null, null);
        }else if (result != null && result.equals("NaoConectado")) {
            Messages.ExibeAlertDialog(this.context, "Atenção", "Você não possui uma conexão com a internet disponível.\nPor favor verifique suas configurações",false, "Configurações", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // For "NaoConectado", the button opens the system settings screen.
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    context.startActivity(intent);
                }
            }, "Fechar", null);
        } else {
            Messages.ExibeAlertDialog(this.context, "Atenção", "Ocorreu um erro: " + result);

        }
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Only the first published value is shown.
        progress.setMessage(values[0]);
        super.onProgressUpdate(values);
    }

}
