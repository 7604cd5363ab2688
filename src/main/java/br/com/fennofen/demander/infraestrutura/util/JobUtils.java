/*
 * Downloads attachment and product photo files from server URLs into local files. Each URL goes
 * through EnderecoServidor.aplicar before it is opened. Before writing a photo,
 * ExcluiOutrasImagens removes a sibling file named like the target without its extension.
 * baixarAnexo writes through a temporary file and renames it at the end, while
 * baixarAnexoParaCadaExtensao writes straight to the target and tries .png before .jpg.
 * getContentFotos sends a request through MyRequisicaoPost instead of streaming a file.
 */
package br.com.fennofen.demander.infraestrutura.util;

import br.com.fennofen.demander.infraestrutura.requisicoes.MyRequisicaoPost;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyTipoRequisicao;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class JobUtils {
    public void baixarAnexo(String urlAnexo, File destinoAquivo) throws IOException {
        URL url = new URL(br.com.fennofen.framework.conexao.EnderecoServidor.aplicar(urlAnexo));
        ExcluiOutrasImagens(destinoAquivo);
        // The download goes to a temporary file first. Parent folders are created when missing.
        File arquivoTemporario = new File(destinoAquivo.getPath() + ".tmp");
        if (destinoAquivo.getParentFile() != null) {
            destinoAquivo.getParentFile().mkdirs();
        }
        try (BufferedInputStream in = new BufferedInputStream(url.openStream());
             FileOutputStream fout = new FileOutputStream(arquivoTemporario)) {
            final byte data[] = new byte[1024];
            int count;
            while ((count = in.read(data, 0, 1024)) > 0) {
                fout.write(data, 0, count);
            }
        }
        // An existing file is deleted only after a complete download, so the new file replaces it.
        if (destinoAquivo.exists()) {
            destinoAquivo.delete();
        }
        // The result of renameTo is not checked, so a failed rename passes silently and leaves the
        // data in the .tmp file.
        arquivoTemporario.renameTo(destinoAquivo);
    }

    // Tries each allowed extension in turn and stops at the first successful download
    public void baixarAnexoParaCadaExtensao(String urlbase, String pastaDestino) {
        List<String> permitidas = new ArrayList<>();
        permitidas.add(".png");
        permitidas.add(".jpg");
        // The order matters: a .png found on the server wins, and .jpg is requested only when the
        // .png attempt throws.
        for(String extensoesArquivo : permitidas) {
            try {
                File destinoArquivo = new File(pastaDestino + extensoesArquivo);
                URL url = new URL(br.com.fennofen.framework.conexao.EnderecoServidor.aplicar(urlbase + extensoesArquivo));
                ExcluiOutrasImagens(destinoArquivo);
                // Here the old file is deleted before the download, so a failed attempt leaves no
                // file or only part of one under that extension.
                if (destinoArquivo.exists()) {
                    destinoArquivo.delete();
                } else if (destinoArquivo.getParentFile() != null) {
                    destinoArquivo.getParentFile().mkdirs();
                }
                try (BufferedInputStream in = new BufferedInputStream(url.openStream());
                     FileOutputStream fout = new FileOutputStream(pastaDestino + extensoesArquivo)) {
                    final byte data[] = new byte[1024];
                    int count;
                    while ((count = in.read(data, 0, 1024)) > 0) {
                        fout.write(data, 0, count);
                    }
                }
                // Leaving the loop after the first completed copy means at most one of the
                // extensions is saved.
                break;
            } catch (Exception e) {
                continue;
            }
        }
    }

    /**
     * Acts only for .png, .jpg or .bmp targets. It deletes files whose whole name equals the
     * target name with the extension removed, so for foto.png a file named foto is deleted, but
     * foto.jpg is not.
     */
    public void ExcluiOutrasImagens(File destinoArquivo) {
        if(destinoContemExtensoesPermitidas(destinoArquivo)){
            File[] fotos = destinoArquivo.getParentFile().listFiles((dir, name) ->
                    name.equals(destinoArquivo.getName().substring(0, destinoArquivo.getName().lastIndexOf("."))));

            if(fotos != null) {
                for(File foto : fotos) {
                    foto.delete();
                }
            }
        }
    }

    private boolean destinoContemExtensoesPermitidas(File destinoArquivo){
        return destinoArquivo.getPath().toLowerCase().endsWith(".png")
                || destinoArquivo.getPath().toLowerCase().endsWith(".jpg")
                || destinoArquivo.getPath().toLowerCase().endsWith(".bmp");
    }

    /**
     * Returns whatever executar produces for a request of type DOWNLOAD_FOTOS_PRODUTO on the given
     * URL.
     */
    public String getContentFotos(String url) throws Exception {
        return new MyRequisicaoPost().setUrlRequisicao(url).setTipoRequisitor(MyTipoRequisicao.DOWNLOAD_FOTOS_PRODUTO).executar();
    }
}
