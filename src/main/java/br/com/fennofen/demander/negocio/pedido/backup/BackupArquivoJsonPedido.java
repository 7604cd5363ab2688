package br.com.fennofen.demander.negocio.pedido.backup;

import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

import org.apache.http.NameValuePair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the order just saved (the one being edited) as a text file holding the JSON the order
 * export sends ({"Pedido":{...},"Itens":[...]}), one file per save, in a folder per day inside
 * the order backup folder: PedidoBackup/yyyy-MM-dd/Pedido_&lt;uniqueID&gt;_yyyyMMdd_HHmmssSSS.txt.
 * The order backup zip takes the files one level below that folder under their bare names, so a
 * name is never repeated.
 */
public class BackupArquivoJsonPedido {

    public void executar() throws Exception {
        Pedido pedido = PedidoEmEdicao.getInstance().getPedidoOriginal();

        String json = null;
        for (NameValuePair parametro : pedido.obterParametrosExportacao()) {
            if (parametro.getName().equals("Pedido")) {
                json = parametro.getValue();
            }
        }
        if (json == null) {
            return;
        }

        Date agora = new Date();
        String dia = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(agora);
        File pastaDoDia = new File(DirectoryUtils.diretorioBackupsPedido(), dia);
        if (!pastaDoDia.exists()) {
            pastaDoDia.mkdirs();
        }

        String momento = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(agora);
        File arquivo = new File(pastaDoDia, "Pedido_" + pedido.getUniqueID() + "_" + momento + ".txt");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(arquivo), StandardCharsets.UTF_8)) {
            writer.write(json);
        }
    }
}
