/*
 * Opens an Android share chooser that sends backup files by email to a fixed support address. The
 * subject comes from a string resource. The body names the logged-in seller and, when one is set,
 * that seller's company. Any failure while building or launching the intent becomes a long toast
 * instead of an exception.
 */
package br.com.fennofen.demander.negocio.compartilhamento;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;

import java.io.File;

public class Email
{
    public static void compartilharBackupsPorEmail(Context activity, File[] files) {

        try {
            Intent it = new Intent(Intent.ACTION_SEND);
            it.setType("text/plain");
            it.putExtra(Intent.EXTRA_EMAIL, new String[] { "suporte@exemplo.example" });
            for (File arquivo : files) {
                // Each URI comes from the FileProvider with this authority, so the receiving app
                // can read the file. getUriForFile throws when the file lies outside the
                // provider's configured paths, and the catch below handles that.
                it.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,"br.com.fennofen.demander3.provider", arquivo));
            }
            String titulo = RString.obter(R.string.backup_demander_android);
            String texto = "";

            Vendedor v = Util.getVendedorLogado();
            // With no logged-in seller the body stays an empty string.
            if (v != null) {
                texto = String.format("%s %s<br>", RString.obter(R.string.Vendedor), v.getCodigoENome());
                if (v.getClienteFennofen() != null)
                    texto += String.format(" %s: %s", RString.obter(R.string.Empresa), v.getClienteFennofen().getCodigoEDescricao());
            }

            it.putExtra(Intent.EXTRA_SUBJECT, titulo);
            // The body is built with an HTML line break, so it goes through Html.fromHtml and
            // arrives as styled text rather than raw tags.
            it.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(texto));

            activity.startActivity(Intent.createChooser(it, RString.obter(R.string.enviando_email)));

        } catch (Exception e) {
            // The toast joins the resource error message and the exception message on separate
            // lines.
            Toast.makeText(activity, String.format("%s\n%s", RString.obter(R.string.Erro_ao_tentar_anexar_o_arquivo_no_pdf), e.getMessage()), Toast.LENGTH_LONG).show();
        }
    }
}
