package br.com.fennofen.framework.base;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Aplicação base: guarda o contexto da aplicação para as classes sem tela e encaminha as exceções
 * tratadas ao manipulador que a aplicação registrar (o relatório de erros).
 */
public class MyBaseApplication extends Application {

	/**
	 * Recebe as exceções passadas a tratarException.
	 */
	public interface ManipuladorDeException {
		void manipular(Throwable e);
	}

	private static Context context;
	private static ManipuladorDeException manipuladorDeException;
	private static Exception lastException;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	public static void setManipuladorDeException(ManipuladorDeException manipulador) {
		manipuladorDeException = manipulador;
	}

	/**
	 * Sem manipulador registrado a exceção só vai para o log. Uma exceção nula é ignorada.
	 */
	public static void tratarException(Exception e) {
		if (e == null)
			return;
		if (manipuladorDeException != null)
			manipuladorDeException.manipular(e);
		else
			Log.e("MyBaseApplication", e.getMessage(), e);
	}

	public static Exception getLastException() {
		return lastException;
	}

	public static void setLastException(Exception e) {
		lastException = e;
	}
}
