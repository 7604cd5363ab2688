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
 * export sends ({"Pedido":{...},"Itens":[...]}), in a folder per day inside the order backup
 * folder: PedidoBackup/yyyy-MM-dd/Pedido_&lt;uniqueID&gt;.txt. Saving the order again the same day
 * replaces its file.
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

        String dia = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        File pastaDoDia = new File(DirectoryUtils.diretorioBackupsPedido(), dia);
        if (!pastaDoDia.exists()) {
            pastaDoDia.mkdirs();
        }

        File arquivo = new File(pastaDoDia, "Pedido_" + pedido.getUniqueID() + ".txt");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(arquivo), StandardCharsets.UTF_8)) {
            writer.write(json);
        }
    }
}
