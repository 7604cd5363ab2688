/*
 * Holds a visit that ended without an order and builds the form parameters the sync posts for it.
 * The client and the reason are fetched through their DAOs on each call instead of being kept on
 * the instance. The export list starts from Util's default post parameters, then adds this row's
 * fields as text.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.MotivoDAO;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.util.Data;

import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import lombok.Getter;
import lombok.Setter;

/**
 * A visit to a client that ended without an order, with the reason (codMotivo) and where it was
 * registered. codigo is the server's code, set when the sync has sent it.
 */
@Getter @Setter
public class VisitaSemVenda extends IdObject {
    private static final long serialVersionUID = 1L;

    private String codigo;
    private String codCliente;
    private String codMotivo;
    private String codVendedor;
    private Date dataHora;
    private String observacao;
    private boolean precisaExportar;
    private String latitude;
    private String longitude;
    private String provider;
    private String uniqueIdCliente;
    private boolean realizado;
    private double precisaoGPS;
    private String cpfCnpjCliente;

    /**
     * The client, looked up by uniqueIdCliente.
     */
    public Cliente getCliente() {
        // Each call runs a new lookup, so callers that need the client several times should keep
        // the result.
        return ClienteDAO.getInstance().FindOneByUniqueId(getUniqueIdCliente());
    }

    /**
     * The reason of the visit, looked up by codMotivo.
     */
    public DcObject getMotivo() {
        return MotivoDAO.getInstance().FindOneByCodigo(getCodMotivo());
    }

    public List<NameValuePair> obterParametrosExportacao() {
        List<NameValuePair> result = Util.getDefaultPostParameters();
        // Sends the local SQLite id of the row, taken from IdObject, not codigo.
        result.add(new BasicNameValuePair("id", String.valueOf(getSQLLiteId())));
        result.add(new BasicNameValuePair("codCliente", getCodCliente()));
        result.add(new BasicNameValuePair("codMotivo", getCodMotivo()));
        result.add(new BasicNameValuePair("codVendedor", getCodVendedor()));
        // The date is sent as the text made by Data.DateTimeToSqlLite.
        result.add(new BasicNameValuePair("dataHora", Data.DateTimeToSqlLite(getDataHora())));
        result.add(new BasicNameValuePair("observacao", getObservacao()));
        result.add(new BasicNameValuePair("latitude", getLatitude()));
        result.add(new BasicNameValuePair("longitude", getLongitude()));
        result.add(new BasicNameValuePair("provider", getProvider()));
        // String.valueOf on a double always has a decimal part, so an accuracy of 5 is sent as
        // "5.0".
        result.add(new BasicNameValuePair("precisaoGPS", String.valueOf(getPrecisaoGPS())));
        result.add(new BasicNameValuePair("uniqueIdCliente", getUniqueIdCliente()));
        result.add(new BasicNameValuePair("cpfCnpjCliente", getCpfCnpjCliente()));
        // realizado goes as "1" or "0", like the other flags this app exports.
        result.add(new BasicNameValuePair("realizado", isRealizado() ? "1" : "0"));
        return result;
    }
}
