/*
 * Opens the order listing screen from the given activity, choosing between the native list and the
 * Flutter list; the activity must be set before executar.
 */
package br.com.fennofen.demander.negocio.pedido;

import android.app.Activity;
import android.content.Intent;

import br.com.fennofen.demander.aplicacao.activities.actPedidoLista;
import br.com.fennofen.demander.flutter.negocio.app_demander.actAppDemanderListagemPedidos;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;

public class UcAbrirListagemPedidos {

    private Activity activity;
    private ComportamentoTela comportamentoTela;

    public UcAbrirListagemPedidos setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public UcAbrirListagemPedidos setComportamentoTela(ComportamentoTela comportamentoTela) {
        this.comportamentoTela = comportamentoTela;
        return this;
    }

    public void executar(){

        // Resets the static NOVO flag of the native list before every launch.
        actPedidoLista.NOVO = false;

        Intent intent = obterIntentEmissaoPedido();
        activity.startActivity(intent);
    }

    private Intent obterIntentEmissaoPedido() {

        // An explicit behaviour wins: PADRAO gives the native list and FLUTTER_ONLINE the Flutter
        // one; with no behaviour, or any other value, the additional settings flag decides, and
        // otherwise the native list opens.
        if(comportamentoTela != null){

            switch (comportamentoTela){

                case PADRAO: return new Intent(activity, actPedidoLista.class);
                case FLUTTER_ONLINE: return new Intent(activity, actAppDemanderListagemPedidos.class);

            }

        }

        if(ConfiguracoesAdicionais.getInstance().habilitarFlutterNativoAndroidListagemPedidos())
            return new Intent(activity, actAppDemanderListagemPedidos.class);

        return new Intent(activity, actPedidoLista.class);
    }


}
