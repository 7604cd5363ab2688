/*
 * Static helpers that show toasts and alert dialogs for any Context. The short overloads pass
 * defaults to the fuller ExibeToast and ExibeAlertDialog versions. ExibeExceptionAlert first hands
 * the exception to MyBaseApplication.tratarException, then picks either a connectivity hint or the
 * raw exception message as the dialog text. Dialogs tied to an Activity are shown only while that
 * Activity is not finishing.
 */
package br.com.fennofen.framework.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.system.ErrnoException;
import android.widget.Toast;

import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.util.Util;

import java.net.UnknownHostException;

/**
 * Provê métodos para exibição de mensagens ao usuário, através de caixas de texto flutuantes ou caixas de diálogo
 */
public class Messages {

	public static void ExibeToast( Context mContext, String Mensagem ) {
		ExibeToast( mContext, Mensagem, Toast.LENGTH_SHORT, null, null );
	}
	public static void ExibeToastLong( Context mContext, String Mensagem ) {
		ExibeToast( mContext, Mensagem, Toast.LENGTH_LONG, null, null );
	}
	/**
	 * Horizontal and vertical gravity are OR-ed when both are given, with zero offsets; with
	 * neither, the toast keeps its default position.
	 */
	public static void ExibeToast(Context mContext, String Mensagem, int duracao, Integer hposition, Integer vposition) {
		Toast toast = Toast.makeText(mContext, Mensagem, duracao);
		if (hposition != null && vposition != null) {
			toast.setGravity(hposition | vposition, 0, 0);
		}
		else if (hposition != null) {
			toast.setGravity(hposition, 0, 0);
		}
		else if (vposition != null) {
			toast.setGravity(vposition, 0, 0);
		}

		toast.show();
	}

	public static void ExibeExceptionAlert(Context context, Exception e) {
		MyBaseApplication.tratarException(e);
        // The text check needs indexOf greater than zero, so a message that begins with
        // "android_getaddrinfo" (index 0) does not select the connectivity text.
        if (e instanceof UnknownHostException || e instanceof ErrnoException || (e.getMessage() != null && e.getMessage().indexOf("android_getaddrinfo") > 0)) {
        	ExibeAlertDialog(context, "Atenção", "Provavelmente você está sem conexão com a Internet.\n" +
									"Verifique se consegue acessar algum site pelo navegador\n\n" + e.getMessage());
        }
        else {
        	ExibeAlertDialog(context, "Atenção", e.getMessage());
    	}
	}

	public static void ExibeAlertDialog(Context context, String title, String message) {
		ExibeAlertDialog(context, title, message, false, null, null, null, null);
	}

	public static void ExibeAlertDialogFechavel(Context context, String title, String message) {
		ExibeAlertDialog(context, title, message, true, null, null, null, null);
	}

	/**
	 * The positive button is always added, labelled "Ok" when no text is given; with a null
	 * listener it just closes the dialog. The negative button is added only when a listener or a
	 * non-empty label is supplied, with "Cancelar" as its default label.
	 */
	public static void ExibeAlertDialog(Context context, String title, String message, boolean cancelable,
			                    String ButtonOKtext, DialogInterface.OnClickListener onOkListener, String ButtonCancelaText, DialogInterface.OnClickListener onCancelaListener) {

	    AlertDialog.Builder builder = new AlertDialog.Builder(context);

	    builder.setTitle(title);
	    builder.setMessage(message);
	    builder.setCancelable(cancelable);

	    if (onOkListener != null)
	    	builder.setPositiveButton(( Util.isEmpty(ButtonOKtext) ? "Ok" : ButtonOKtext ), onOkListener);
	    else
	    	builder.setPositiveButton(( Util.isEmpty(ButtonOKtext) ? "Ok" : ButtonOKtext ), null);

	    if (onCancelaListener != null)
	    	builder.setNegativeButton(( Util.isEmpty(ButtonCancelaText) ? "Cancelar" : ButtonCancelaText), onCancelaListener);
	    else
	    	if (Util.isNotEmpty(ButtonCancelaText))
	    		builder.setNegativeButton(ButtonCancelaText, null);

	    AlertDialog alert = builder.create();

		// A non-Activity context shows the dialog directly. An Activity context shows it only if
		// the Activity is not finishing, because a dialog shown over a finishing Activity cannot
		// be attached.
		if (!(context instanceof Activity)) {
			alert.show();
			return;
		}
		if (((Activity) context).isFinishing() == false) {
			alert.show();
		}
	}

	/**
	 * Shared listener that only dismisses the dialog; the three-button overload substitutes it for
	 * any null listener.
	 */
	private static DialogInterface.OnClickListener nullEvent = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

    /**
     * Always shows all three buttons, defaulting their labels to "Ok", "Fechar" and "Cancelar".
     * Unlike the builder-based overload, the buttons are set on the created AlertDialog with
     * setButton.
     */
    public static void ExibeAlertDialog(Context context, String title, String message, boolean isCancelable,
                            String ButtonPositiveText, DialogInterface.OnClickListener onPositiveClickListener,
                            String ButtonNeutralText, DialogInterface.OnClickListener onNeutralClickListener,
                            String ButtonNegativeText, DialogInterface.OnClickListener onNegativeClickListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(isCancelable);

        AlertDialog alert = builder.create();

        if (onPositiveClickListener == null)
            onPositiveClickListener = nullEvent;
        if (onNeutralClickListener == null)
            onNeutralClickListener = nullEvent;
        if (onNegativeClickListener == null)
            onNegativeClickListener = nullEvent;

        alert.setButton(android.content.DialogInterface.BUTTON_POSITIVE, (Util.isEmpty(ButtonPositiveText) ? "Ok" : ButtonPositiveText), onPositiveClickListener);
        alert.setButton(android.content.DialogInterface.BUTTON_NEUTRAL, (Util.isEmpty(ButtonNeutralText) ? "Fechar" : ButtonNeutralText), onNeutralClickListener);
        alert.setButton(android.content.DialogInterface.BUTTON_NEGATIVE, (Util.isEmpty(ButtonNegativeText) ? "Cancelar" : ButtonNegativeText), onNegativeClickListener);

        // The context is cast without a check, so this overload requires an Activity; any other
        // Context throws ClassCastException here.
        if (((Activity) context).isFinishing() == false) {
            alert.show();
        }
    }
}
