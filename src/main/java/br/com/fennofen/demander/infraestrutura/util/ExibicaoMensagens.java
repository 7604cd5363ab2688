/*
 * Shows a list of alert messages one after another as non-cancelable dialogs, then runs an
 * optional final callback. The builder-style setters return this, so a caller configures the list
 * and callback first and then calls Executar(), which starts at index 0. Each dialog's positive
 * button opens the next one.
 */
package br.com.fennofen.demander.infraestrutura.util;

import android.app.AlertDialog;
import android.content.Context;

import br.com.fennofen.demander.dominio.sqlite.model.MensagemAlerta;

import java.util.ArrayList;
import java.util.List;

public class ExibicaoMensagens
{
	private Context context;
	private List<MensagemAlerta> mensagens;
	private Runnable finalCallback;

	public ExibicaoMensagens(Context context)
	{
		this.context = context;
	}

	public ExibicaoMensagens ExecutarNoFinal(Runnable runnable)
	{
		this.finalCallback = runnable;
		return this;
	}

	public ExibicaoMensagens ComListaDeMensagens(List<MensagemAlerta> mensagens)
	{
		this.mensagens = mensagens;
		return this;
	}

	public ExibicaoMensagens AddMensagem(MensagemAlerta mensagem)
	{
		if ( mensagens == null )
			mensagens = new ArrayList<>();

		mensagens.add( mensagem );

		return this;
	}

	public void Executar()
	{
		Executar( 0 );
	}

	private void Executar(int index)
	{
		// With a null or empty list no dialog is shown, and the final callback runs at once.
		if ( mensagens == null || mensagens.size() == 0 )
		{
			if ( finalCallback != null )
				finalCallback.run();
			return;
		}

		// Captured once for each dialog. For example, with 3 messages at index 2 it is false, so
		// the positive button runs the final callback.
		boolean temProximaMensagem = mensagens.size() > index + 1;
		MensagemAlerta mensagem = mensagens.get( index );

		AlertDialog.Builder builder = new AlertDialog.Builder( context );
		builder.setCancelable( false );

		builder.setTitle( mensagem.getTitulo() );
		builder.setMessage( mensagem.getMensagem() );
		builder.setPositiveButton( mensagem.getPositiveButtonTexto(), ( dialog, which ) ->
		{
			if ( temProximaMensagem )
				Executar( index + 1 );
			else
			{
				if ( finalCallback != null )
					finalCallback.run();
			}
		} );

		// The negative button exists only when a handler is set. It runs that handler and ends the
		// chain, so later messages are never shown, and the final callback runs only if this was
		// the last message.
		if ( mensagem.getNegativeButtonOnClick() != null )
		{
			builder.setNegativeButton( mensagem.getNegativeButtonTexto(), ( dialog, which ) ->
			{
				mensagem.getNegativeButtonOnClick().run();

				if ( !temProximaMensagem )
				{
					if ( finalCallback != null )
						finalCallback.run();
				}
			} );
		}

		builder.create().show();
	}
}
