/*
 * Opens the client's title listing screen through a fluent builder. The setters record the
 * activity, the optional client, flags, the request code and the screen behaviour, and executar
 * reads them all once. It picks the target screen from the explicit behaviour or from the
 * additional settings, puts the client and flags into the intent, and then starts it with or
 * without a result.
 */
package br.com.fennofen.demander.negocio.titulos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import br.com.fennofen.demander.aplicacao.activities.actTituloFinanceiroPes;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.flutter.negocio.app_demander.actAppDemanderListagemTitulos;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.pedido.ComportamentoTela;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

/**
 * Use case que abrir a lista de titulos do cliente
 */
public class UcAbrirListagemTitulos {
    private Activity activity;
    private Cliente cliente;
    /**
     * A value of 0 means no result is expected. Any other value, including a negative one, goes to
     * startActivityForResult.
     */
    private int requestCode;
    private ComportamentoTela comportamentoTela;
    /**
     * These flags can only be switched on. When they are false, no extra is added to the intent.
     */
    private boolean bloquearBotaoCLiente = false;
    private boolean iniciadoPelaMain = false;

    public UcAbrirListagemTitulos setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public UcAbrirListagemTitulos setCliente(Cliente cliente) {
        this.cliente = cliente;
        return this;
    }

    public UcAbrirListagemTitulos setBloquearBotaoCLiente() {
        this.bloquearBotaoCLiente = true;
        return this;
    }

    public UcAbrirListagemTitulos setIniciadoPelaMain() {
        this.iniciadoPelaMain = true;
        return this;
    }

    public UcAbrirListagemTitulos setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public UcAbrirListagemTitulos setComportamentoTela(ComportamentoTela comportamentoTela) {
        this.comportamentoTela = comportamentoTela;
        return this;
    }

    public void executar() {
        // With no activity there is nothing to start from, so an alert is shown on the application
        // context and nothing is launched.
        if (activity == null) {
            MetodosBaseActivity.ExibeExceptionAlert(MyApplication.getContext(), new ETryedExceptionSemSentry("NecessÃ¡rio passar o parÃ¢metro activity"));
            return;
        }

        Intent intent = obterIntentEmissaoPedido();

        Bundle bundle = new Bundle();
        // The client is optional. The bundle is attached even when it is empty.
        if (cliente != null) bundle.putSerializable("objCliente", cliente);

        intent.putExtras(bundle);

        if (bloquearBotaoCLiente) {
            intent.putExtra("bloqueiaBotaoCliente", true);
        }

        if (iniciadoPelaMain) {
            intent.putExtra("INICIADO_PELO_MAIN", true);
        }

        if (requestCode == 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * An explicit comportamentoTela takes priority: FLUTTER_ONLINE opens
     * actAppDemanderListagemTitulos and PADRAO opens actTituloFinanceiroPes. A null behaviour, or
     * any other enum value, falls through to the habilitarFlutterNativoAndroidListagemTitulos
     * setting.
     */
    private Intent obterIntentEmissaoPedido() {
        if (comportamentoTela != null) {
            switch (comportamentoTela) {
                case FLUTTER_ONLINE:
                    return new Intent(activity, actAppDemanderListagemTitulos.class);
                case PADRAO:
                    return new Intent(activity, actTituloFinanceiroPes.class);
            }
        }
        if (ConfiguracoesAdicionais.getInstance().habilitarFlutterNativoAndroidListagemTitulos()) {
            return new Intent(activity, actAppDemanderListagemTitulos.class);
        }
        else {
            return new Intent(activity, actTituloFinanceiroPes.class);
        }
    }
}
