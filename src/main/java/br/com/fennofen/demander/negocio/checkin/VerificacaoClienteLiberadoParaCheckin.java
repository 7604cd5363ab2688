/*
 * Decides which clients the seller may check in now. Each check reads the selected seller and
 * opens its own Realm, and isLiberado applies the rule to one client: it rejects clients outside
 * their check-in interval, then, only when precisaValidarRaio is set, clients whose radius
 * excludes the device position. isClienteLiberadoParaCheckin checks the single client set by
 * setCliente, and obterLiberados filters the list set by setListaDeclientes with one Realm and one
 * seller lookup for the whole list.
 */
package br.com.fennofen.demander.negocio.checkin;

import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;

import com.google.android.gms.maps.model.LatLng;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides which clients the seller may check in now. A client is released while it is inside its
 * check-in interval (Cliente.estaForaDoIntervaloCheckin) and, when the radius is validated, while
 * the device is inside its check-in radius (Cliente.estaForaDoRaioCheckin).
 */
public class VerificacaoClienteLiberadoParaCheckin {

    private Cliente cliente;
    private List<Cliente> listaDeClientes;
    /**
     * Needed only when the radius is validated; it is never read otherwise, so it may stay null
     * then.
     */
    private LatLng latLngDispositivo;
    /**
     * Defaults to false, which skips the radius check.
     */
    private boolean precisaValidarRaio;

    public VerificacaoClienteLiberadoParaCheckin setCliente(Cliente cliente) {
        this.cliente = cliente;
        return this;
    }

    public VerificacaoClienteLiberadoParaCheckin setListaDeclientes(List<Cliente> clientes) {
        this.listaDeClientes = clientes;
        return this;
    }

    public VerificacaoClienteLiberadoParaCheckin setLatLngDispositivo(LatLng latLngDispositivo) {
        this.latLngDispositivo = latLngDispositivo;
        return this;
    }

    public VerificacaoClienteLiberadoParaCheckin precisaValidarRaio(boolean precisaValidarRaio) {
        this.precisaValidarRaio = precisaValidarRaio;
        return this;
    }

    /**
     * Requires setCliente first; the Realm is closed when the check returns.
     */
    public boolean isClienteLiberadoParaCheckin() {
        try (Realm realm = RealmUtils.getRealm()) {
            return isLiberado(realm, Util.getVendedorSelecionado(), cliente);
        }
    }

    /** The released clients of the list, in list order. */
    public List<Cliente> obterLiberados() {
        // For example, from clients [A, B, C] with only B outside its interval, the result is [A,
        // C].
        List<Cliente> liberados = new ArrayList<>();
        try (Realm realm = RealmUtils.getRealm()) {
            Vendedor vendedor = Util.getVendedorSelecionado();
            for (Cliente c : listaDeClientes) {
                if (isLiberado(realm, vendedor, c)) {
                    liberados.add(c);
                }
            }
        }
        return liberados;
    }

    private boolean isLiberado(Realm realm, Vendedor vendedor, Cliente c) {
        // The interval check comes first, so a client outside its interval is rejected without
        // reading the device position.
        if (c.estaForaDoIntervaloCheckin(realm, vendedor)) {
            return false;
        }
        // When precisaValidarRaio is false the right-hand side is not evaluated, so
        // latLngDispositivo is never dereferenced.
        return !precisaValidarRaio
                || !c.estaForaDoRaioCheckin(latLngDispositivo.latitude, latLngDispositivo.longitude);
    }
}
