/*
 * Opens a WhatsApp chat with a given phone number and prefilled text. Callers chain the setters,
 * with the activity and phone required, and then call executar. executar checks which of regular
 * WhatsApp and WhatsApp Business are installed. It asks the user through a dialog when both are
 * present, opens the one that is installed otherwise, or shows a toast when neither is.
 * abrirWhastapp builds an api.whatsapp.com/send URL, limits the intent to the chosen package, and
 * turns launch failures into toasts.
 */
package br.com.fennofen.demander.negocio.whatsapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.MyToast;
import br.com.fennofen.demander.infraestrutura.util.Util;

import java.net.URLEncoder;

public class AbrirWhatsapp {

  /**
   * This is the raw phone text. It is normalized to digits with a country code only when the URL
   * is built.
   */
  private String telefone;
  /**
   * When this is null, abrirWhastapp falls back to a greeting that uses the logged-in
   * salesperson's name.
   */
  private String mensagem;
  private Activity activity;

  //---------------------------------------------------------------

  public AbrirWhatsapp setActivity(Activity pActivity) {
    this.activity = pActivity;
    return this;
  }

  //---------------------------------------------------------------

  public AbrirWhatsapp setTelefone(String pTelefone) {
    this.telefone = pTelefone;
    return this;
  }

  //---------------------------------------------------------------

  public AbrirWhatsapp setMensagem(String mensagem) {
    this.mensagem = mensagem;
    return this;
  }

  //---------------------------------------------------------------

  public void executar() {

    boolean temWhatsappInstalado = Util.temWhatsappInstalado(activity);
    boolean temBusinessInstalado = Util.temWhatsappBusinessInstalado(activity);

    if (temWhatsappInstalado && temBusinessInstalado) {
      escolherEmQualWhatsappEnviar();
      return;
    }

    if (temWhatsappInstalado) {
      abrirWhastapp("com.whatsapp");
      return;
    }

    if (temBusinessInstalado) {
      abrirWhastapp("com.whatsapp.w4b");
      return;
    }

    MyToast.longoComFundoPreto(activity.getString(R.string.para_poder_enviar_mensagens_voce_precisa_ter_o_whatsapp_instalado), 80);
  }

  //---------------------------------------------------------------

  private void escolherEmQualWhatsappEnviar() {
    AlertDialog.Builder lAlert = new AlertDialog.Builder(activity);
    lAlert.setTitle(R.string.em_qual_aplicativo_deseja_enviar_a_mensagem);
    // Item index 0 is Business and index 1 is regular WhatsApp. The listener below depends on this
    // order.
    lAlert.setItems(
            new CharSequence[]{
                    String.format(activity.getString(R.string.abrir_no), activity.getString(R.string.whatsapp_busines)),
                    String.format(activity.getString(R.string.abrir_no), activity.getString(R.string.whatsapp))
            },
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int pePos) {
                if (pePos == 0) {
                  abrirWhastapp("com.whatsapp.w4b");
                  return;
                }

                if (pePos == 1) {
                  abrirWhastapp("com.whatsapp");
                  return;
                }
              }
            }
    );

    // A null listener on the back button just closes the dialog without opening any app.
    lAlert.setNegativeButton(br.com.fennofen.demander3.R.string.voltar, null);
    lAlert.show();
  }

  //---------------------------------------------------------------

  private void abrirWhastapp(String pPackage) {
    try {
      String lTexto = "Olá, " +
              "sou " + Util.getVendedorLogado().getNome()
              ;

      if (mensagem != null) {
        lTexto = mensagem;
      }

      Intent lIntent = new Intent(Intent.ACTION_VIEW);
      // The text is URL-encoded as UTF-8 so that spaces and accented characters survive as a query
      // parameter. For example, "Olá, sou Ana" becomes "Ol%C3%A1%2C+sou+Ana".
      String lSendMsg = "https://api.whatsapp.com/send?phone="+ajustarNumeroTelefone(telefone) +"&text="+URLEncoder.encode(lTexto, "UTF-8");
      // Limiting the intent to one package skips the system chooser. If that package cannot handle
      // it, an ActivityNotFoundException leads to a toast naming the app.
      lIntent.setPackage(pPackage);
      lIntent.setData(Uri.parse(lSendMsg));
      activity.startActivity(lIntent);
    } catch (ActivityNotFoundException e) {

      if (pPackage.equals("com.whatsapp.w4b")) {
        MyToast.longoComFundoPreto(String.format(activity.getString(R.string.o_app_nao_esta_instalado_no_dispositivo), activity.getString(R.string.whatsapp_busines)), 80);
      } else {
        MyToast.longoComFundoPreto(String.format(activity.getString(R.string.o_app_nao_esta_instalado_no_dispositivo), activity.getString(R.string.whatsapp)), 80);
      }
    } catch (Exception e) {
      // Any other failure, including one while building the default text, shows a generic message
      // with the exception text added.
      MyToast.longoComFundoPreto(activity.getString(R.string.whatsapp_nao_encontrado) + e.getMessage(), 80);
    }
  }

  //---------------------------------------------------------------

  String ajustarNumeroTelefone(String pTelefone) {
    // Every non-digit is removed. For example, "(011) 98765-4321" becomes "011987654321".
    String lTelefone = pTelefone.replaceAll("[^0-9]*", "");

    // Only one leading zero is dropped, so "011987654321" becomes "11987654321".
    if (lTelefone.startsWith("0"))
      lTelefone = lTelefone.substring(1);

    /**
     * Acrescenta o código do país (55) quando ele não estiver presente
     */
    if ((lTelefone.startsWith("55")) && lTelefone.length() >= 12) {
      // A number that already starts with 55 and has at least 12 digits is kept as is, e.g.
      // "5511987654321".
      return lTelefone;
    }

    // Numbers starting with 55 but shorter than 12 digits also get the prefix. For example,
    // "11987654321" becomes "5511987654321", and "5512345" becomes "555512345".
    return String.format("%s%s", "55", lTelefone);
  }

  //---------------------------------------------------------------

}
