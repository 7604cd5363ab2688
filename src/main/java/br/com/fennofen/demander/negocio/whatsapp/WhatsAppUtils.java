/*
 * Static helpers that hand files or a text message to WhatsApp. File sharing builds a SEND intent
 * for one file or a SEND_MULTIPLE intent for several. Each file becomes a content URI from the
 * app's FileProvider. The intent carries a zip MIME type and the title as text, and it is limited
 * to the regular WhatsApp package. Message sending goes to AbrirWhatsapp, which chooses between
 * regular WhatsApp and Business.
 */
package br.com.fennofen.demander.negocio.whatsapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.RString;

import java.io.File;
import java.util.ArrayList;

public class WhatsAppUtils {

    public static void compartilharMultiplosArquivos(Context context, File[] files, String titulo) {
        compartilharArquivosWhatsApp(context, files, true, titulo);
    }

    public static void compartilharArquivo(Context context, File file, String titulo) {
        // A single file is wrapped in a one-element array, and only files[0] is read.
        compartilharArquivosWhatsApp(context, new File[]{file}, false, titulo);
    }

    public static void enviarMensagem(String telefone, String mensagem, Activity activity) {
        new AbrirWhatsapp()
                .setActivity(activity)
                .setTelefone(telefone)
                .setMensagem(mensagem)
                .executar();
    }

    private static void compartilharArquivosWhatsApp(Context context, File[] files, boolean isMultiplosArquivos, String titulo) {
        try {
            Intent it;

            if (isMultiplosArquivos) {
                it = new Intent(Intent.ACTION_SEND_MULTIPLE);
                ArrayList<Uri> uris = new ArrayList<>();
                for (File file : files) {
                    // The authority must match the FileProvider declared by the app. A file
                    // outside its configured paths makes getUriForFile throw
                    // IllegalArgumentException, which the catch below turns into a toast.
                    Uri uri = FileProvider.getUriForFile(context, "br.com.fennofen.demander3.provider", file);
                    uris.add(uri);
                }
                it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else {
                it = new Intent(Intent.ACTION_SEND);
                Uri uri = FileProvider.getUriForFile(context, "br.com.fennofen.demander3.provider", files[0]);
                it.putExtra(Intent.EXTRA_STREAM, uri);
            }

            // The MIME type is always zip, whatever the files contain.
            it.setType("application/zip");
            it.putExtra(Intent.EXTRA_TEXT, titulo);
            it.setPackage("com.whatsapp");

            // resolveActivity returns null when no activity in com.whatsapp accepts this intent.
            // In that case a "not installed" toast is shown instead of starting the share.
            if (it.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(it);
            } else {
                Toast.makeText(context, RString.obter(R.string.whatsapp_nao_instalado), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any failure while building or starting the share shows a toast with the exception
            // message added.
            Toast.makeText(context, "Erro ao compartilhar arquivo: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
