/*
 * Shows an exception to the user as a modal alert titled "Atenção" with a single OK button, after
 * first passing it to MyBaseApplication.tratarException. obterMensagem builds the dialog text. Of
 * the two overloads, the Activity one skips showing when the Activity is finishing and the Context
 * one always shows. exibirRunableException posts the Activity overload onto a given Handler so the
 * dialog is built on that handler's thread. Any exception raised while building or showing the
 * dialog is swallowed.
 */
package br.com.fennofen.framework.mensagem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.exceptions.ETryedException;

public class Mensagem {
	

	/**
	 * 
	 * Exibe uma mensagem bem formatada com base em uma exessao
	 * */
	public static void exibirException(Activity contexto, Exception ex) {
		try
		{
			// The exception is handed over before the null check, so it is processed even when no
			// context is given.
			MyBaseApplication.tratarException(ex);
			if (contexto != null) {
				AlertDialog.Builder builderDialogIntegracaoAndroid = new AlertDialog.Builder(contexto);
				builderDialogIntegracaoAndroid.setTitle("Atenção");
				builderDialogIntegracaoAndroid.setMessage(obterMensagem(ex));
				builderDialogIntegracaoAndroid.setCancelable(false);
				builderDialogIntegracaoAndroid.setPositiveButton("OK", null);
				AlertDialog alertDialogIntegracaoAndroid = builderDialogIntegracaoAndroid.create();
				// A dialog for an Activity that is finishing is not shown; any other failure to
				// show falls into the empty catch.
				if (!contexto.isFinishing())
				{
					alertDialogIntegracaoAndroid.show();
				}
			}
		}
		catch (Exception e)
		{
			
		}
	}

	/**
	 * 
	 * Exibe uma mensagem bem formatada com base em uma exessao
	 * */
	public static void exibirException(Context contexto, Exception ex) {
		try
		{
			MyBaseApplication.tratarException(ex);
			if (contexto != null) {
				AlertDialog.Builder builderDialogIntegracaoAndroid = new AlertDialog.Builder(contexto);
				builderDialogIntegracaoAndroid.setTitle("Atenção");
				builderDialogIntegracaoAndroid.setMessage(obterMensagem(ex));
				builderDialogIntegracaoAndroid.setCancelable(false);
				builderDialogIntegracaoAndroid.setPositiveButton("OK", null);
				AlertDialog alertDialogIntegracaoAndroid = builderDialogIntegracaoAndroid.create();
				alertDialogIntegracaoAndroid.show();
			}
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Only ETryedException drops the class name. For example, IOException("x") gives
	 * "java.io.IOException: x", ETryedException("x") gives "x", and a null message gives just the
	 * class name, or an empty string for ETryedException.
	 */
	public static String obterMensagem(Exception ex) {
		StringBuilder msg = new StringBuilder();
		if (!(ex instanceof ETryedException))
		{
			msg.append(ex.getClass().getName());
			if (ex.getMessage() != null) {
				msg.append(": ");
			}
		}
		if (ex.getMessage() != null) {
			msg.append(ex.getMessage());
		}
		return msg.toString();
	}
	
	/**
	 * handle must not be null; the dialog is built whenever its looper runs the posted task.
	 */
	public static void exibirRunableException(final Activity contexto, final Exception ex, Handler handle) {
		handle.post(new Runnable() {

			@Override
			public void run() {
				exibirException(contexto, ex);
				
			}});
	}
}
