/*
 * Static helpers for user feedback from screens: toasts, one- and two-button alert dialogs, and a
 * mapping from exceptions to messages. Activity and adapter wrappers call these with their own
 * context. The Runnable variants post the display through a Handler, so code running off that
 * handler's thread can still report errors on it. ExibeExceptionAlert always logs through
 * MyBaseApplication.tratarException before it chooses a message text.
 */
package br.com.fennofen.demander.aplicacao.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.system.ErrnoException;
import android.view.Gravity;
import android.widget.Toast;

import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.util.Util;

import java.net.UnknownHostException;

public class MetodosBaseActivity {

    /**
     * A null bundle means the screen is being created fresh rather than restored from saved state.
     */
    public static Boolean IsPrimeiraExecucao(Bundle savedInstanceState) {
        return savedInstanceState == null;
    }

    public static void ExibeMensagemToast(Context contexto, String mensagem) {
        // The application context is used, so the toast does not depend on the calling screen. The
        // toast is centred and shown for the long duration.
        Toast toast = Toast.makeText(contexto.getApplicationContext(), mensagem, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void ExibeMensagemAlert(Context contexto, String title, String mensagem) {
        if (contexto != null)
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
                builder.setTitle(title);
                builder.setMessage(mensagem);
                builder.setCancelable(false);
                builder.setPositiveButton("OK", null);
                AlertDialog alerta = builder.create();
                // The dialog is skipped when the Activity is already finishing. contexto must be
                // an Activity; otherwise the cast throws, no dialog is shown and the exception is
                // handed to tratarException.
                if (!((Activity) contexto).isFinishing())
                    alerta.show();
            } catch (Exception e) {
                MyBaseApplication.tratarException(e);
            }
    }

    /**
     * Same as the three-argument alert, except that okListener runs when OK is pressed.
     */
    public static void ExibeMensagemAlertComClique(Context contexto, String title, String mensagem, DialogInterface.OnClickListener okListener) {
        if (contexto != null)
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
                builder.setTitle(title);
                builder.setMessage(mensagem);
                builder.setCancelable(false);
                builder.setPositiveButton("OK", okListener);
                AlertDialog alerta = builder.create();
                if (!((Activity) contexto).isFinishing())
                    alerta.show();
            } catch (Exception e) {
                MyBaseApplication.tratarException(e);
            }
    }

    /**
     * Unlike the one-button alerts, this dialog stays cancelable, needs no Activity context and is
     * shown without a finishing check.
     */
    public static void ExibeDialogDoisBotoes(Context contexto, String title, String mensagem, String textoPositivo, String textoNegativo,
                                             DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        if (contexto == null) return;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
            builder.setTitle(title);
            builder.setMessage(mensagem);
            builder.setPositiveButton(textoPositivo, positiveListener);
            builder.setNegativeButton(textoNegativo, negativeListener);
            builder.show();
        } catch (Exception e) {
            MyBaseApplication.tratarException(e);
        }
    }

    protected static void ExecutarRunable(Handler handler, Runnable runnable) {
        // With no handler, a new one is bound to the calling thread's Looper, so the runnable then
        // runs on that thread.
        if (handler == null)
            handler = new Handler();
        handler.post(runnable);
    }

    /**
     * Posts ExibeExceptionAlert, so the alert is built on the handler's thread rather than the
     * caller's.
     */
    public static void ExibirRunableException(final Context contexto, final Exception e, Handler handler) {
        ExecutarRunable(handler, new Runnable() {
            @Override
            public void run() {
                MetodosBaseActivity.ExibeExceptionAlert(contexto, e);
            }
        });
    }

    /**
     * Shows only e.getMessage() as a long toast, posted the same way.
     */
    public static void ExibirRunableToastException(final Context contexto, final Exception e, Handler handler) {
        ExecutarRunable(handler, new Runnable() {
            @Override
            public void run() {
                MetodosBaseActivity.ExibeMensagemToast(contexto, e.getMessage());
            }
        });
    }

    /**
     * Uses the fixed title Atenção.
     */
    public static void ExibeMensagemAlert(Context contexto, String mensagem) {
        ExibeMensagemAlert(contexto, "Atenção", mensagem);
    }

    /**
     * After logging, the text is chosen in this order. A null exception or a null message gets the
     * generic text. A NullPointerException with a stack trace gets a support message that includes
     * its line. ETryedException shows its message as it is. UnknownHostException, ErrnoException
     * (tested only when Util.haveClass finds that class), or a message containing
     * android_getaddrinfo after its first character gets a no-internet hint plus the message.
     * Anything else shows the class name and the message.
     */
    public static void ExibeExceptionAlert(Context contexto, Exception e) {
        MyBaseApplication.tratarException(e);

        if (e == null)
            ExibeMensagemAlert(contexto, "Um erro inesperado aconteceu.");
        else if (e.getMessage() == null)
            ExibeMensagemAlert(contexto, "Um erro inesperado aconteceu.");
        else
        {
            if (e instanceof NullPointerException && e.getStackTrace().length > 0)
            {
                StackTraceElement stackTraceElement = e.getStackTrace()[0];

                String msg = "Parece que ocorreu um problema inesperado. Por favor, contate o suporte." +
                        "\n\n" +
                        e.getMessage()+ " (Linha "+ stackTraceElement.getLineNumber()+").";

                ExibeMensagemAlert(contexto, msg);

                // Only this branch reports to MyException; the other branches rely on the
                // tratarException call at the start.
                MyException.capturarException(e);
            }
            else if (e instanceof ETryedException)
                ExibeMensagemAlert(contexto, e.getMessage());
            else if (e instanceof UnknownHostException ||
                    (Util.haveClass("android.system.ErrnoException") && e instanceof ErrnoException) ||
                    e.getMessage().indexOf("android_getaddrinfo") > 0)
                ExibeMensagemAlert(contexto, "Provavelmente você está sem conexão com a Internet.\nVerifique se consegue acessar algum site pelo navegador"+"\n\n"+e.getMessage());
            else
                ExibeMensagemAlert(contexto, e.getClass().getName()+"\n"+e.getMessage());
        }
    }

}
