/*
 * Gathers the order, activity, handler and already prepared print lines through fluent setters.
 * executar then hands them, with the device's Bluetooth address, to a new ConexaoDPP350Task. Call
 * the setters before executar: it passes the field values as they are at that moment, and an unset
 * field goes through as null.
 */
package br.com.fennofen.demander.negocio.impressao.impressao_antiga.pedido;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import br.com.fennofen.demander.aplicacao.tasks.ConexaoDPP350Task;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;

import java.util.List;

/**
 * Prints the prepared lines of an order summary (ImprimirResumoPedidos) on the 47-column printer the
 * printer search found (executar), through ConexaoDPP350Task.
 */
public class ProcessoImpressaoResumoPedido {

    private Pedido pedido;
    private Activity activity;
    private Handler handler;
    private List<String> linhas;

    public ProcessoImpressaoResumoPedido comPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public ProcessoImpressaoResumoPedido comActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public ProcessoImpressaoResumoPedido comHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    public ProcessoImpressaoResumoPedido comAsLinhasParaImpressao(List<String> linhas) {
        this.linhas = linhas;
        return this;
    }

    /** Called with the printer found. */
    public void executar(BluetoothDevice device) {
        // A new task is built on every call. The printer is identified only by its address, and
        // the task gets the same list object held in the field.
        new ConexaoDPP350Task()
                .comActivity(activity)
                .comHandler(handler)
                .comPedido(pedido)
                .comListaTextoImpressao(linhas)
                .comEndereco(device.getAddress())
                .execute();
    }
}
