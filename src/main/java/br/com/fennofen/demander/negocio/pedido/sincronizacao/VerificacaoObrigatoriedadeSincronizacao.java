/*
 * Reads the client's sync requirement. For optional (1) or mandatory (2), it opens the sync screen
 * for a result, using that value as the request code so the activity given to setActivity can tell
 * the two modes apart when the result arrives. Zero and any other value do nothing.
 */
package br.com.fennofen.demander.negocio.pedido.sincronizacao;

import android.app.Activity;
import android.content.Intent;

import br.com.fennofen.demander.aplicacao.activities.actSincronizacao;
import br.com.fennofen.demander.infraestrutura.util.Util;

public class VerificacaoObrigatoriedadeSincronizacao {

    public static final int SINCRONIZACAO_OPCIONAL = 1;
    public static final int SINCRONIZACAO_OBRIGATORIA = 2;

    private Activity activity;

    public VerificacaoObrigatoriedadeSincronizacao setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public void executar() throws Exception {

        int obrigatoriedadeDeSincronizacao = Util.getClienteFennofen().getObrigatoriedadeDeSincronizacao();
        // Zero means no sync requirement.
        if (obrigatoriedadeDeSincronizacao == 0) {
            return;
        }

        boolean forcarSincronizacao = obrigatoriedadeDeSincronizacao == SINCRONIZACAO_OPCIONAL ||
                obrigatoriedadeDeSincronizacao == SINCRONIZACAO_OBRIGATORIA;

        if (forcarSincronizacao) {
            Intent itSincronizar = new Intent(activity, actSincronizacao.class);
            itSincronizar.putExtra("sincronizar", true);
            activity.startActivityForResult(itSincronizar, obrigatoriedadeDeSincronizacao);
        }
    }
}
