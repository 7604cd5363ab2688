/*
 * Resolves a local file path for an event photo, downloading it first when no local copy is found,
 * and passes the path to an IPostExecute callback. Both setters must be called before execute,
 * since onPreExecute and onPostExecute call the callback and doInBackground reads the event ID.
 * The result is the absolute path of the most recent matching file, or an empty string when
 * nothing is found or an exception occurs.
 */
package br.com.fennofen.demander.aplicacao.tasks;

import android.os.AsyncTask;

import br.com.fennofen.demander.infraestrutura.interfaces.IPostExecute;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.JobUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;

import java.io.File;

public class ObterFotoEventoTask extends AsyncTask<Void, Void, String> {

    private String uniqueIdEvento;
    private IPostExecute<String> iPostExecute;

    public ObterFotoEventoTask setIPostExecute(IPostExecute<String> iPostExecute){
        this.iPostExecute = iPostExecute;
        return this;
    }

    public ObterFotoEventoTask setUniqueIdEvento(String uniqueIdEvento){
        this.uniqueIdEvento = uniqueIdEvento;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.iPostExecute.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {//Verificar se não ja existe a foto local
        try {
            // Tenta obter a foto local primeiro
            File fotoEvento = DirectoryUtils.getFotoEventoMaisRecentePorNome(uniqueIdEvento);

            if (fotoEvento != null && fotoEvento.exists()) {
                return fotoEvento.getAbsolutePath();
            } else {
                // Se não há foto local, tenta baixar do servidor
                String fennofenCodigo = Util.getClienteFennofen().getCodigo() + "/";
                String caminho = "https://s3-sa-east-1.amazonaws.com/fotos-evento/" + fennofenCodigo + uniqueIdEvento;
                // Clears any files under this name first, so the lookup after the download can
                // only see what the download wrote.
                DirectoryUtils.deleteFotosEventoByName(uniqueIdEvento);
                // Tries each known extension; the destination is the event images folder plus the
                // event ID, with no extension.
                new JobUtils().baixarAnexoParaCadaExtensao(caminho, DirectoryUtils.getCaminhoPastaImagensEvento() + uniqueIdEvento);

                fotoEvento = DirectoryUtils.getFotoEventoMaisRecentePorNome(uniqueIdEvento);
                if (fotoEvento != null && fotoEvento.exists()) {
                    return fotoEvento.getAbsolutePath();
                } else {
                    return "";
                }
            }
        } catch (Exception e) {
            // Em caso de exceção, retorna string vazia em vez de propagar a exceção
            iPostExecute.doInBackgroundError(e);
            return "";
        }
    }

    @Override
    protected void onPostExecute(String logoAppPath) {
        super.onPostExecute(logoAppPath);
        this.iPostExecute.onPostExecute(logoAppPath);
    }

}
