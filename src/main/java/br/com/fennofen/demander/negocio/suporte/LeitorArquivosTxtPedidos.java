package br.com.fennofen.demander.negocio.suporte;

import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Reads the orders' JSON backups (the .txt files in the day folders of PedidoBackup) written in the last
 * diasAtras days, newest first. A file that cannot be read as JSON is reported and skipped.
 */
public class LeitorArquivosTxtPedidos {

    private int diasAtras;

    public LeitorArquivosTxtPedidos setDiasAtras(int diasAtras) {
        this.diasAtras = diasAtras;
        return this;
    }

    public List<JSONObject> executar() {
        long limite = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(diasAtras);
        List<File> arquivos = new ArrayList<>();
        // BackupArquivoJsonPedido writes each day's backups in a folder of their own
        File[] pastas = DirectoryUtils.diretorioBackupsPedido().listFiles(File::isDirectory);
        for (File pasta : pastas != null ? pastas : new File[0]) {
            File[] todos = pasta.listFiles();
            for (File arquivo : todos != null ? todos : new File[0]) {
                if (arquivo.isFile() && arquivo.getName().toLowerCase().endsWith(".txt") && arquivo.lastModified() >= limite) {
                    arquivos.add(arquivo);
                }
            }
        }
        arquivos.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));

        List<JSONObject> pedidos = new ArrayList<>();
        for (File arquivo : arquivos) {
            try {
                pedidos.add(new JSONObject(new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                MyException.capturarException(e);
            }
        }
        return pedidos;
    }
}
