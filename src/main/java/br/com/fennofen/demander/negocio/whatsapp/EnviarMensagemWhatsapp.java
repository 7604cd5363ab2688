/*
 * Chooses which of a contact's two phone numbers to open in WhatsApp. Each number is first checked
 * with ValidarTelefoneIsWhatsapp. If both pass, a dialog lets the user pick one. If only one
 * passes, it is used directly. If neither passes, nothing happens and no message is shown. Sending
 * goes to AbrirWhatsapp with no message set, so the chat opens with its default greeting.
 */
package br.com.fennofen.demander.negocio.whatsapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.ValidarTelefoneIsWhatsapp;

public class EnviarMensagemWhatsapp {

  /**
   * These default to empty strings, so a number that is never set reaches the validator as ""
   * rather than null.
   */
  private String telefone1 = "";
  private String telefone2 = "";
  private Activity activity;

  //---------------------------------------------------------------

  public EnviarMensagemWhatsapp setActivity(Activity pActivity) {
    this.activity = pActivity;
    return this;
  }

  //---------------------------------------------------------------

  public EnviarMensagemWhatsapp setTelefone1(String pValue) {
    this.telefone1 = pValue;
    return this;
  }

  //---------------------------------------------------------------

  public EnviarMensagemWhatsapp setTelefone2(String pValue) {
    this.telefone2 = pValue;
    return this;
  }

  //---------------------------------------------------------------

  public void executar() {
    boolean lTelefone1Valido = ValidarTelefoneIsWhatsapp.executar(telefone1);
    boolean lTelefone2Valido = ValidarTelefoneIsWhatsapp.executar(telefone2);

    if (lTelefone1Valido && lTelefone2Valido) {
      escolherEmQualNumeroEnviarMensagem();
      return;
    }

    // Phone 1 takes priority when only one number has to be chosen.
    if (lTelefone1Valido) {
      enviarMensagem(telefone1);
    } else if (lTelefone2Valido) {
      enviarMensagem(telefone2);
    }
  }

  //---------------------------------------------------------------

  private void escolherEmQualNumeroEnviarMensagem() {
    AlertDialog.Builder lAlert = new AlertDialog.Builder(activity);
    lAlert.setTitle(R.string.para_qual_numero_deseja_enviar_a_mensagem);

    // Index 0 maps to telefone1 and index 1 to telefone2. The click handler relies on this order.
    lAlert.setItems(
            new CharSequence[]{
                    String.format("Telefone 1: %s", telefone1),
                    String.format("Telefone 2: %s", telefone2)
            },
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int pePos) {
                if (pePos == 0) {
                  enviarMensagem(telefone1);
                  return;
                }

                if (pePos == 1) {
                  enviarMensagem(telefone2);
                  return;
                }
              }
            }
    );

    // Back closes the dialog without sending anything.
    lAlert.setNegativeButton(br.com.fennofen.demander3.R.string.voltar, null);
    lAlert.show();
  }

  //---------------------------------------------------------------

  private void enviarMensagem(String pTelefone) {
    new AbrirWhatsapp()
            .setActivity(activity)
            .setTelefone(pTelefone)
            .executar();
  }

  //---------------------------------------------------------------

}
