/*
 * Gathers the actions for a client during a visit. Check-in and checkout are recorded through
 * Evento. It opens the order, open titles, client edit, purchase history, visit-without-sale,
 * event and new-client screens, and it decides which clients may check in. Every screen except the
 * new-client one is told to keep its client button locked to the given client. A checkout counts
 * as pending when the latest Evento has no realization date.
 */
package br.com.fennofen.demander.negocio.checkin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.activities.actEventoCad;
import br.com.fennofen.demander.aplicacao.activities.actHistoricoComprasCliente;
import br.com.fennofen.demander.aplicacao.activities.actVisitaSemVendaCad;
import br.com.fennofen.demander.dominio.realm.model.Evento;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.util.MyToast;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;
import br.com.fennofen.demander.negocio.cliente.ClienteUtils;
import br.com.fennofen.demander.negocio.pedido.UcAbrirPedidoCad;
import br.com.fennofen.demander.negocio.titulos.UcAbrirListagemTitulos;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.List;

public class CheckinUtils {

    public void efetuarCheckIn(Context context, Cliente cliente, double latitude, double longitude) throws ETryedExceptionSemSentry {
        Evento.criarEventoParaCheckin(context, cliente, latitude, longitude);
    }

    public void cadastrarCheckout(Context context, Cliente cliente) {
        Evento.cadastrarCheckout(context, cliente);
    }

    public void iniciaNovoPedido(Activity activity, Cliente cliente) {
        // Each action opened for a result uses its own request code, so the calling activity can
        // tell the results apart.
        new UcAbrirPedidoCad()
            .setActivity(activity)
            .setCliente(cliente)
            .setBloquearBotaoCliente(true)
            .setRequestCode(RequestCode.ACT_PEDIDO_CAD)
            .executar();
    }

    public void visualizarTitulosEmAberto(Activity activity, Cliente cliente) {
        // A null client makes this a no-op.
        if (cliente == null) {
            return;
        }

        new UcAbrirListagemTitulos()
            .setActivity(activity)
            .setCliente(cliente)
            .setBloquearBotaoCLiente()
            .executar();
    }

    public void editarRegistro(Activity activity, Cliente cliente) {
        HashMap<String, Object> params = new HashMap<>();

        params.put("modoEdicao", true);
        params.put("uniqueIdCliente", cliente.getUniqueId());
        params.put("bloqueiaBotaoCliente", true);

        new ClienteUtils().abrirCadastroEdicao(activity, cliente, RequestCode.ACT_CLIENTE_CAD_EDICAO, params);
    }

    public void exibirHistoricoCompras(Activity activity, Cliente cliente) {
        // Started without a result, unlike the other screens opened here, so it takes no request
        // code.
        Intent it = new Intent(activity, actHistoricoComprasCliente.class);
        it.putExtra("objCliente", cliente);
        it.putExtra("bloqueiaBotaoCliente", true);
        activity.startActivity(it);
    }

    public void cadastrarVisitaSemVenda(Activity activity, Cliente cliente) {
        // Prospects may always get a no-sale visit, and other clients only when
        // podeCadastrarVisitaSemVendaSeInativo allows it. Otherwise a toast explains the refusal
        // and no screen opens.
        boolean podeCadastrarVisita =
            cliente.isProspecto()
            || cliente.podeCadastrarVisitaSemVendaSeInativo();

        if (!podeCadastrarVisita) {
            MyToast.longoComFundoPreto(
                RString.obter(R.string.nao_permitido_visita_cliente_inativo),
                Gravity.BOTTOM
            );

            return;
        }

        Intent it = new Intent(activity, actVisitaSemVendaCad.class);
        it.putExtra("modoCadastro", true);
        it.putExtra("uniqueIdCliente", cliente.getUniqueId());
        it.putExtra("bloqueiaBotaoCliente", true);
        activity.startActivityForResult(it, RequestCode.ACT_VISITA_SEM_VENDA_CAD);
    }

    public void cadastrarEvento(Activity activity, Cliente cliente) {
        Intent it = new Intent(activity, actEventoCad.class);
        it.putExtra("uniqueIdCliente", cliente.getUniqueId());
        it.putExtra("bloqueiaBotaoCliente", true);
        activity.startActivityForResult(it, RequestCode.ACT_EVENTO_CAD);
    }

    public void cadastrarNovoCliente(Activity activity) {
        new ClienteUtils().abrirNovoCadastro(activity, RequestCode.ACT_CLIENTE_CAD, new HashMap<String, Object>());
    }

    public boolean podeFazerCheckIn(Cliente cliente, LatLng latitudeLongitudeDispositivo) {
        // For a single client the radius check is always on, whereas the list method below turns
        // it on only when the seller's isExigeCheckout is true.
        return new VerificacaoClienteLiberadoParaCheckin()
                .setCliente(cliente)
                .setLatLngDispositivo(latitudeLongitudeDispositivo)
                .precisaValidarRaio(true)
                .isClienteLiberadoParaCheckin();
    }

    public List<Cliente> obterClientesLiberadosParaCheckin(FiltroClientesCheckin filtros) {
        // Loads the seller's clients matching the text and city filters, then narrows them to
        // those released for check-in from the device position carried in the filter.
        List<Cliente> clientes = ClienteDAO
            .getInstance()
            .listar(
                filtros.getVendedor(),
                filtros.getDescFiltro(),
                filtros.getCodCidade(),
                "", true, false, false, "", false, ""
            ).getLista();

        return new VerificacaoClienteLiberadoParaCheckin()
            .setListaDeclientes(clientes)
            .setLatLngDispositivo(new LatLng(filtros.getLatitude(), filtros.getLongitude()))
            .precisaValidarRaio(filtros.getVendedor().isExigeCheckout())
            .obterLiberados();
    }

    public boolean precisaCadastrarCheckout() {
        // Any failure while looking up the event is reported through MyException and treated as no
        // pending checkout.
        try {
            Evento eventoSemCheckout = Evento.obterUltimoEventoSeNaoTiverDataRealizacao();
            return eventoSemCheckout != null;
        } catch (Exception e) {
            MyException.capturarException(e);
        }

        return false;
    }

    public Cliente obterClienteComCheckoutPendente(Vendedor vendedor) {
        // A seller not required to check in and out never has a client with a pending checkout.
        if (!vendedor.getExigeCheckinCheckout()) {
            return null;
        }

        Evento eventoSemCheckout = Evento.obterUltimoEventoSeNaoTiverDataRealizacao();

        if (eventoSemCheckout == null) {
            return null;
        }

        String uniqueIdCliente = eventoSemCheckout.getUniqueIdCliente();
        // An event without a client id cannot be resolved to a client, so null is returned.
        if (Util.isEmpty(uniqueIdCliente)) {
            return null;
        }

        return ClienteDAO.getInstance().FindOneByUniqueId(uniqueIdCliente);
    }
}
