/*
 * Opens the order entry screen, native or Flutter, for a new order, a duplicated order or an
 * existing one. A caller configures it through the chained setters and then calls executar. That
 * method first refuses to continue while the all-sellers selection is active, except for an
 * existing order that is only viewed. The mode comes from which orders are set: no pedido means a
 * new order, pedido plus pedidoDuplicado means duplication, and pedido alone means edition or
 * read-only viewing. Each mode packs its own intent extras and starts the screen for a result with
 * requestCode.
 */
package br.com.fennofen.demander.negocio.pedido;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.activities.actPedidoCad;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.dominio.sqlite.DAO.ConfigTipoPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.flutter.negocio.app_demander.actAppDemanderEmissaoPedido;
import br.com.fennofen.demander.infraestrutura.util.Mensagem;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.pedido.edicao.UcVerificaSePodeEditarPedido;
import br.com.fennofen.demander.negocio.pedido.edicao.UcVerificarPodeEditarPedidoPrincipalVinculado;
import br.com.fennofen.demander.negocio.vendedor.CtrlRegraEmissaoPedidoParaCliente;
import br.com.fennofen.framework.ui.Messages;

import java.util.HashMap;
import java.util.Map;

public class UcAbrirPedidoCad {

    private Activity activity;
    private Pedido pedido;
    /**
     * Stays 0 unless set and is passed unchanged to startActivityForResult.
     */
    private int requestCode;
    private Pedido pedidoDuplicado;
    private Cliente cliente;
    private boolean bloquearBotaoCliente;

    /**
     * Copied into the intent only for a new order, and only for Integer, String, Boolean or Double
     * values; any other type is skipped without notice.
     */
    private Map<String, Object> paramsExtra = new HashMap<>();

    public UcAbrirPedidoCad setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public UcAbrirPedidoCad setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public UcAbrirPedidoCad setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public UcAbrirPedidoCad setPedidoDuplicado(Pedido pedidoDuplicado){
        this.pedidoDuplicado = pedidoDuplicado;
        return this;
    }

    public UcAbrirPedidoCad setCliente(Cliente cliente) {
        this.cliente = cliente;
        return this;
    }

    public UcAbrirPedidoCad setBloquearBotaoCliente(boolean bloquearBotaoCliente) {
        this.bloquearBotaoCliente = bloquearBotaoCliente;
        return this;
    }

    public UcAbrirPedidoCad addParamExtra(String param, Object value){
        paramsExtra.put(param, value);
        return this;
    }

    public void executar(){

        // The guard runs before the try block, so it applies even when the chosen mode would later
        // fail.
        if(exibeToastSeVendedorTodosSelecionado()) return;

        try{

            if(pedido == null) abrirParaNovoPedido();
            else if(pedidoDuplicado != null) abrirParaDuplicacao();
            else abrirParaEdicaoPedido();

        }catch (Exception e){
            // Errors from any mode, such as order type validation, are shown as an alert on the
            // calling activity instead of propagating.
            MetodosBaseActivity.ExibeExceptionAlert(activity, e);
        }



    }

    private void abrirParaNovoPedido() throws Exception {

        Vendedor vendedor = Util.getVendedorSelecionado();

        // A rule rejecting this seller and client is shown as a toast and ends the flow without
        // opening the screen or raising the alert.
        if(cliente != null){
            try{
                CtrlRegraEmissaoPedidoParaCliente.verificarEmissaoPedidoParaEsseCliente(vendedor, cliente);
            }catch (Exception e){
                Messages.ExibeToast(activity, e.getMessage());
                return;
            }
        }

        // Runs for every new order, with or without a client; a failure here reaches the alert in
        // executar.
        ConfigTipoPedidoDAO.getInstance().validarTiposPedido(cliente);

        Intent intent = obterIntentEmissaoPedido();

        // Client extras are added only when a client was given; otherwise the screen opens without
        // any of them, including novoPedido.
        if(cliente != null){
            intent.putExtra("novoPedido", true);
            intent.putExtra("uniqueIdCliente", cliente.getUniqueId());
            intent.putExtra("cpfCNPJCliente", cliente.getCpfCnpj());
            intent.putExtra("bloqueiaBotaoCliente", bloquearBotaoCliente);
        }

        for (Map.Entry<String, Object> entry : paramsExtra.entrySet()) {

            String key = entry.getKey();
            Object value = entry.getValue();

            if(value instanceof Integer) intent.putExtra(key, (Integer)value);
            else if(value instanceof String) intent.putExtra(key, (String)value);
            else if(value instanceof Boolean) intent.putExtra(key, (Boolean)value);
            else if(value instanceof Double) intent.putExtra(key, (Double)value);


        }

        activity.startActivityForResult(intent, requestCode);
    }

    private void abrirParaEdicaoPedido() {

        boolean permiteEditar = new UcVerificaSePodeEditarPedido()
                .setPedido(pedido).executar();


        // 0 means there is no blocking message; only a non-zero string resource id is resolved and
        // sent.
        int idStringMensagemBloqueioEdicao = 0;
        if(!permiteEditar){

            idStringMensagemBloqueioEdicao = new UcVerificarPodeEditarPedidoPrincipalVinculado()
                    .setPedido(pedido)
                    .obterCodigoMensagemErro();

        }


        Intent intent = obterIntentEmissaoPedido();

        intent.putExtra("modoEdicao", true);
        intent.putExtra("id", pedido.getSQLLiteId());
        // An order that cannot be edited still opens, but in blocked mode.
        intent.putExtra("modoBloqueado", !permiteEditar);
        intent.putExtra("uniqueIDPedido", pedido.getUniqueID());

        if(idStringMensagemBloqueioEdicao != 0)
            intent.putExtra("mensagemBloqueioEdicao", activity.getString(idStringMensagemBloqueioEdicao));

        activity.startActivityForResult(intent, requestCode);

    }

    private void abrirParaDuplicacao() {

        Intent intent = obterIntentEmissaoPedido();

        // The copy opens in edit mode on pedidoDuplicado's database id and is never blocked, while
        // uniqueIDPedidoOrigem carries pedido's identifier.
        intent.putExtra("modoEdicao", true);
        intent.putExtra("id", pedidoDuplicado.getSQLLiteId());
        intent.putExtra("uniqueIDPedidoOrigem", pedido.getUniqueID());
        intent.putExtra("modoBloqueado", false);

        // The key objetoPedidoDuplicadoOriginal receives pedido and objetoPedidoOriginal receives
        // pedidoDuplicado; both objects must be Serializable to go into the bundle.
        Bundle dados = new Bundle();
        dados.putSerializable("objetoPedidoDuplicadoOriginal", pedido);
        dados.putSerializable("objetoPedidoOriginal", pedidoDuplicado);
        intent.putExtras(dados);

        activity.startActivityForResult(intent, requestCode);

    }

    /**
     * Returns true after showing the toast, which tells executar to stop.
     */
    private boolean exibeToastSeVendedorTodosSelecionado(){

        Vendedor vendedor = Util.getVendedorSelecionado();

        boolean permiteEditar = new UcVerificaSePodeEditarPedido()
                .setPedido(pedido).executar();


        // Pedido existente aberto apenas para visualização dispensa a seleção de vendedor
        if(pedido != null && pedidoDuplicado == null && !permiteEditar) return false;

        // Reached for new orders, duplications and editable orders, so all of these need a single
        // seller selected.
        if(vendedor.isVendedorTodosSelecionados()){

            Mensagem.exibeToastLong(activity,
                    activity.getResources().getString(R.string.e_necessario_selecionar_um_vendedor));

            return true;
        }

        return false;
    }


    private Intent obterIntentEmissaoPedido() {

        // The navigation mode is read from the intent that started the calling activity, so the
        // caller's own launch parameters can force a particular screen.
        String modoNavegacao = activity.getIntent().getStringExtra("PARAM_NAVEGACAO_MODO_EMISSAO_PEDIDO");

        if(Util.isNotEmpty(modoNavegacao)){

            ComportamentoTela comportamento = ComportamentoTela.obterModoDoParamNavegacao(modoNavegacao);

            // PADRAO gives the native screen and FLUTTER_ONLINE the Flutter one; any other mode,
            // or an empty parameter, falls through to the additional settings flag, and otherwise
            // the native screen opens.
            switch (comportamento){

                case PADRAO: return new Intent(activity, actPedidoCad.class);
                case FLUTTER_ONLINE: return new Intent(activity, actAppDemanderEmissaoPedido.class);

            }

        }

        if(ConfiguracoesAdicionais.getInstance().habilitarFlutterNativoAndroidEmissaoPedido())
            return new Intent(activity, actAppDemanderEmissaoPedido.class);

        return new Intent(activity, actPedidoCad.class);
    }



}
