/*
 * Finds a paired Bluetooth printer, builds the order receipt at the width that printer supports
 * and sends it, then marks the order as printed and saves it. The caller sets the progress
 * listener, order, activity and handler before executar, and progress messages go to the listener
 * at each stage. Paired device names are checked against two resource lists. A 47-column match
 * prints through ConexaoDPP350Task with the device address; a 32-column match prints through an
 * ImpressaoLivreA8 connection that is retried and then released in a finally block.
 */
package br.com.fennofen.demander.negocio.impressao.impressao_antiga.pedido;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.tasks.ConexaoDPP350Task;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.interfaces.IAtualizaMensagemProgresso;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.ImpressaoLivreA8;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ImpressaoPedido {

    private Activity activity;
    private IAtualizaMensagemProgresso iAtualizaMensagemProgresso;
    private Handler handler;
    private Pedido pedido;
    private Set<BluetoothDevice> pairedDevices;
    private List<String> listaImpressoras47carac;
    private List<String> listaImpressoras32Carac;
    private ImpressaoLivreA8 impressaoLivreA8;

    public ImpressaoPedido setIAtualizaMensagemProgresso(IAtualizaMensagemProgresso iAtualizaMensagemProgresso) {
        this.iAtualizaMensagemProgresso = iAtualizaMensagemProgresso;
        return this;
    }

    public ImpressaoPedido setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public ImpressaoPedido setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public ImpressaoPedido setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * The order is flagged and saved only when search and printing return without throwing. The
     * finally block runs in every case, so a 32-column connection is closed even after a failure.
     */
    public void executar() throws Exception {
        try {
            atualizarLoading(activity.getString(R.string.procurando_impressora));
            inicializarAtributos();
            iniciarProcessoDeImpressao();
            salvarPedido();
        } finally {
            desconectarImpressora();
        }
    }

    private void atualizarLoading(String mensagem) {
        iAtualizaMensagemProgresso.atualizar(mensagem);
    }

    /**
     * Loads the bonded devices and both printer-name arrays, which iniciarProcessoDeImpressao
     * reads next.
     */
    private void inicializarAtributos() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        pairedDevices = adapter.getBondedDevices();
        listaImpressoras47carac = Arrays.asList(activity.getResources().getStringArray(R.array.lista_impressoras_47_caract));
        listaImpressoras32Carac = Arrays.asList(activity.getResources().getStringArray(R.array.lista_impressoras_32_caract));
    }

    /**
     * Walks the paired devices in set order and prints on the first one whose name is in a list,
     * checking the 47 list before the 32 list, then stops. Names that don't match are appended in
     * brackets, so devices A and B with no match produce [A][B] in the error thrown after the last
     * device.
     */
    private void iniciarProcessoDeImpressao() throws Exception {
        if (pairedDevices == null || pairedDevices.isEmpty()) {
            throw new ETryedExceptionSemSentry(RString.obter(R.string.nenhuma_impressora_encontrada));
        }
        BluetoothDevice impressoraEncontrada;

        String dispositivosEconrados = "";
        for (Iterator<BluetoothDevice> iterator = pairedDevices.iterator(); iterator.hasNext(); ) {
            impressoraEncontrada = iterator.next();
            String descricaoImpressora = impressoraEncontrada.getName() == null ? "" : impressoraEncontrada.getName().trim();
            dispositivosEconrados = dispositivosEconrados + "[" + descricaoImpressora + "]";

            if(isImpressora47Permitida(impressoraEncontrada)) {
                imprimirPara47Caracteres(impressoraEncontrada);
                break;
            } else if (isImpressora32Permitida(impressoraEncontrada)) {
                imprimirPara32Caracteres(impressoraEncontrada);
                break;
            }

            if (!iterator.hasNext()) {
                String mensagem = String.format(RString.obter(R.string.foram_encontrados_os_seguintes_dispositivos_pareados), dispositivosEconrados);
                throw new ETryedExceptionSemSentry(mensagem);
            }
        }
    }

    /**
     * The comparison ignores case and surrounding spaces on both sides, and a device without a
     * name never matches.
     */
    private boolean isImpressora47Permitida(BluetoothDevice impressora) {
        if (impressora == null || impressora.getName() == null) return false;
        for (String nomeDaImpressora : listaImpressoras47carac) {
            if (nomeDaImpressora.toLowerCase().trim().equals(impressora.getName().toLowerCase().trim())) {
                return true;
            }
        }
        return false;
    }

    private boolean isImpressora32Permitida(BluetoothDevice impressora) {
        if (impressora == null || impressora.getName() == null) return false;
        for (String nomeDaImpressora : listaImpressoras32Carac) {
            if (nomeDaImpressora.toLowerCase().trim().equals(impressora.getName().toLowerCase().trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called only after isImpressora47Permitida has confirmed a non-null name. The device name is
     * lowercased and trimmed, but the resource string is compared as stored. The result picks the
     * task's encoding.
     */
    private boolean isImpressoraLeopardoA7Light(BluetoothDevice bluetoothDevice) {
        return bluetoothDevice.getName().toLowerCase().trim().equals(RString.obter(R.string.leopardo_a7_Light));
    }

    /**
     * Reuses the current ImpressaoLivreA8 or creates one, connects, builds 32-column lines and
     * prints them with the order attached.
     */
    private void imprimirPara32Caracteres(BluetoothDevice impressora) throws Exception{
        if(impressaoLivreA8 == null){
            impressaoLivreA8 = new ImpressaoLivreA8();
        }

        atualizarLoading(activity.getString(R.string.conectando));
        conectarImpressora32(impressora);

        atualizarLoading(activity.getString(R.string.conectado_iniciando_impressao));
        List<String> lista= new ConstrucaoListaDadosImpressaoPedido().setPedido(pedido).setQtdeCaracteres(32).executar();

        atualizarLoading(activity.getString(R.string.imprimindo_pedido));
        impressaoLivreA8.setQuantidadeDeCaracteresPorLinha(32).setPedido(pedido).imprimirLista(lista);
    }

    /**
     * Each failed connect discards the instance and creates a new one before the next try. The
     * counter goes 1, 2, 3 with a progress message per retry, and the third failure throws with
     * the printer's trimmed name. After a success the field holds the connected instance used for
     * printing.
     */
    private void conectarImpressora32(BluetoothDevice impressora) throws ETryedExceptionSemSentry {
        int tentativa = 1;
        // A cada falha recria a conexão e tenta novamente, até três tentativas
        while (!impressaoLivreA8.connect(false) && tentativa <= 3) {
            desconectarImpressora();
            impressaoLivreA8 = new ImpressaoLivreA8();

            if (tentativa == 3) {
                atualizarLoading(activity.getString(R.string.tentativa_de_conexao_falhou));
                throw new ETryedExceptionSemSentry(String.format(activity.getString(R.string.tentativa_de_conexao_com_a_impressora_x_falhou),
                                                                 impressora.getName().trim()));
            } else {
                atualizarLoading(String.format(activity.getString(R.string.conectando_x_tentativa), ++tentativa));
            }
        }
    }

    /**
     * Lines are built for 47 columns before the task runs. This path never creates
     * impressaoLivreA8, so the final disconnect does nothing for it.
     */
    private void imprimirPara47Caracteres(BluetoothDevice impressoraEncontrada) {
        List<String> lista = new ConstrucaoListaDadosImpressaoPedido().setPedido(pedido).setQtdeCaracteres(47).executar();

        atualizarLoading(activity.getString(R.string.imprimindo_pedido));
        new ConexaoDPP350Task().setEncodePadrao(isImpressoraLeopardoA7Light(impressoraEncontrada))
                .comHandler(this.handler)
                .comActivity(this.activity)
                .comListaTextoImpressao(lista)
                .comPedido(pedido)
                .comEndereco(impressoraEncontrada.getAddress())
                .executarForaDaTask();
    }

    /**
     * Clearing the field after closing makes the next connection start from a new instance.
     */
    private void desconectarImpressora() {
        if(impressaoLivreA8 != null) {
            impressaoLivreA8.getMobilePrinter().Reset();
            impressaoLivreA8.getMobilePrinter().CloseConnect();
            impressaoLivreA8.disconnect();
            impressaoLivreA8 = null;
        }
    }

    private void salvarPedido() {
        pedido.setPedidoImpresso(true);
        PedidoDAO.getInstance().salvar(pedido);
    }

}
