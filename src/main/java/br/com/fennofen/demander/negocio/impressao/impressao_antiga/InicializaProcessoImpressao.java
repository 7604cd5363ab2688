package br.com.fennofen.demander.negocio.impressao.impressao_antiga;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import br.com.fennofen.demander.aplicacao.tasks.ConexaoDPP350Task;
import br.com.fennofen.demander.aplicacao.tasks.EmissaoNfeTask;
import br.com.fennofen.demander.aplicacao.tasks.ImpressaoNfeBoletosA7Task;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;

/**
 * The NF-e and boleto printing of one order, started by ProcessoNfeBoleto: emits the NF-e and, once
 * a printer is found (executar), prints the stub, NF-e, boletos and auxiliary document on it. A
 * Leopardo A7 Light prints through ImpressaoNfeBoletosA7Task, the other 47-column printers
 * (DPP-350, MPT-III, Leopardo A7) through ConexaoDPP350Task. aoTerminarAtualizar runs when done.
 */
public class InicializaProcessoImpressao {

    private static final String LEOPARDO_A7_LIGHT = "leopardo a7 light";

    private Activity activity;
    private Handler handler;
    private Pedido pedido;
    private Runnable atualizarAoTerminar;

    public InicializaProcessoImpressao comActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public InicializaProcessoImpressao comHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    public InicializaProcessoImpressao comPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public InicializaProcessoImpressao aoTerminarAtualizar(Runnable atualizarAoTerminar) {
        this.atualizarAoTerminar = atualizarAoTerminar;
        return this;
    }

    /** Shows, without printing or emitting, the lines that would be printed from the order's files. */
    public void somenteVisualizarListaImpressao() {
        new ImpressaoNfeBoletosA7Task(activity, handler)
                .somenteVisualizacao()
                .comPedido(pedido)
                .aoTerminar(atualizarAoTerminar)
                .execute();
    }

    public void emitirNotaSemImprimir() {
        new EmissaoNfeTask(activity, handler)
                .pedido(pedido)
                .quandoTerminar(atualizarAoTerminar)
                .execute();
    }

    /** Called with the printer found: emits the NF-e, then prints on that printer. */
    public void executar(BluetoothDevice device) {
        new EmissaoNfeTask(activity, handler)
                .pedido(pedido)
                .quandoTerminar(() -> imprimir(device))
                .execute();
    }

    private void imprimir(BluetoothDevice device) {
        if (device.getName().trim().equalsIgnoreCase(LEOPARDO_A7_LIGHT)) {
            new ImpressaoNfeBoletosA7Task(activity, handler)
                    .comPedido(pedido)
                    .comDevice(device)
                    .aoTerminar(atualizarAoTerminar)
                    .execute();
            return;
        }
        // Run as a task: the NF-e path reports its progress in the task's dialog.
        new ConexaoDPP350Task() {
            @Override
            protected void onPostExecute(Boolean realizouImpressao) {
                super.onPostExecute(realizouImpressao);
                atualizarAoTerminar.run();
            }
        }
                .comActivity(activity)
                .comHandler(handler)
                .comPedido(pedido)
                .comEndereco(device.getAddress())
                .execute();
    }
}
