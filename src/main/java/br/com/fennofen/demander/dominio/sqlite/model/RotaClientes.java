/*
 * Describes one client placed on a route and builds the form parameters the sync posts for it.
 * obterParametrosExportacao starts from the removal parameters and appends the client code,
 * position and active flag, so a removal sends only the route, seller, client document and
 * identifying keys. The client itself is loaded lazily through ClienteDAO and cached on the
 * instance.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.infraestrutura.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import lombok.Getter;
import lombok.Setter;

/**
 * A client on a route, at its visiting position. Removed ones go to RotaClientes_Deletado until
 * the sync sends the removal.
 */
@Getter @Setter
public class RotaClientes extends IdObject {
    private static final long serialVersionUID = 1L;

    private String codRota;
    private String codCliente;
    private String cpfCNPJCliente;
    private int posicao;
    private String codVendedor;
    private boolean ativo;
    private boolean precisaExportar;
    private String uniqueIdCliente;
    private String uniqueId;
    private String uniqueIdRota;

    /**
     * Lombok generates no accessors for this field and it is not serialized; getCliente fills it,
     * so after deserializing the client is looked up again.
     */
    @Getter(lombok.AccessLevel.NONE) @Setter(lombok.AccessLevel.NONE)
    private transient Cliente cliente;

    /**
     * The client, looked up by uniqueIdCliente on first use; null when it is not on the device.
     */
    public Cliente getCliente() {
        // A lookup that finds nothing leaves the field null, so the query is repeated on the next
        // call.
        if (cliente == null)
            cliente = ClienteDAO.getInstance().FindOneByUniqueId(getUniqueIdCliente());
        return cliente;
    }

    public List<NameValuePair> obterParametrosExportacao() {
        List<NameValuePair> result = obterParametrosExportacaoExclusao();
        result.add(new BasicNameValuePair("codCliente", getCodCliente()));
        result.add(new BasicNameValuePair("posicao", String.valueOf(getPosicao())));
        // The active flag is sent as "1" or "0", not as true or false.
        result.add(new BasicNameValuePair("ativo", isAtivo() ? "1" : "0"));
        return result;
    }

    public List<NameValuePair> obterParametrosExportacaoExclusao() {
        List<NameValuePair> result = Util.getDefaultPostParameters();
        result.add(new BasicNameValuePair("codRota", getCodRota()));
        result.add(new BasicNameValuePair("cpfCNPJCliente", getCpfCNPJCliente()));
        result.add(new BasicNameValuePair("codVendedor", getCodVendedor()));
        result.add(new BasicNameValuePair("uniqueIdCliente", getUniqueIdCliente()));
        result.add(new BasicNameValuePair("uniqueId", getUniqueId()));
        result.add(new BasicNameValuePair("uniqueIdRota", getUniqueIdRota()));
        return result;
    }
}
