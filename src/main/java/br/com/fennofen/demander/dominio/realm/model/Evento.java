/*
 * A Realm model of client events, both those created on the device and those imported from the
 * server. Creation paths (check-in, checkout, order event) each run inside one Realm transaction,
 * stamp precisaExportar and let the export send obterParametrosExportacao. A separate photo flow
 * works on exported events: it finds photos still marked "enviado" "0" by a plain text search in
 * the JSON, and it lists those already uploaded for download. Client, order and seller are read on
 * demand from SQLite DAOs, while event type and status are read as detached copies from Realm.
 */
package br.com.fennofen.demander.dominio.realm.model;

import android.content.Context;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.realm.CustomRealmQuerys;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Data;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import lombok.Getter;
import lombok.Setter;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * An event (visit, appointment, check-in) of a client. Created on the device (precisaExportar
 * true until the sync sends it) or imported, matched by uniqueId. jsonFotos holds the photo as
 * {"nomeFoto", "uniqueId", "enviado"}, "enviado" being "0" until the photo job uploads it.
 */
@Getter
@Setter
public class Evento extends RealmObject implements iImportacaoRealm<Evento> {

    /** Photo JSON not yet uploaded, as written by getJsonFoto. */
    private static final String FOTO_NAO_ENVIADA = "\"enviado\":\"0\"";
    /** The same inside jsonCamposAuxiliares, where each photo field is a JSON string. */
    private static final String FOTO_CAMPO_AUX_NAO_ENVIADA = "\\\"enviado\\\":\\\"0\\\"";

    @PrimaryKey
    private String uid;
    /**
     * This is the server id. It is null on events created on the device and is sent as an empty
     * string until it is filled.
     */
    private Integer idEvento;
    private int numEvento;
    /**
     * The import matches events on this field, so an event created here and later returned by the
     * server updates the same row.
     */
    @Index
    private String uniqueId;
    @Index
    private String uniqueIdCliente;
    /**
     * This field holds the order's uniqueID when the event was created for an order by
     * criarEventoParaPedido.
     */
    private String uniqueIDPedido;
    private String codTipoEvento;
    private String codStatusEvento;
    private Date dataInclusao;
    private Date dataAgendamento;
    private Date dataRealizacao;
    private String contato;
    private String descricao;
    private String conclusao;
    private boolean encerrado;
    private boolean checkin;
    private Integer codVendedor;
    private Integer codVendedorContato;
    private String latitude;
    private String longitude;
    /**
     * Holds a single photo object, as built by getJsonFoto. jaEnviouFotoAoS3 and the photo
     * listings read it.
     */
    private String jsonFotos;
    private String jsonCamposAuxiliares;
    private boolean precisaExportar;

    public static String gerarProximoUniqueID() {
        return CustomRealmQuerys.gerarUniqueId();
    }

    public Cliente getCliente() {
        // This runs a SQLite lookup on every call, and it returns null without a query when there
        // is no client uniqueId.
        return Util.isEmpty(uniqueIdCliente) ? null : ClienteDAO.getInstance().FindOneByUniqueId(uniqueIdCliente);
    }

    public String getNomeCliente() {
        Cliente cliente = getCliente();
        return cliente == null ? "" : cliente.getNomeRazao();
    }

    public Pedido getPedido() {
        return Util.isEmpty(uniqueIDPedido) ? null : PedidoDAO.getInstance().FindOneByUniqueID(uniqueIDPedido);
    }

    public Vendedor getVendedorContato() {
        // Seller codes are Strings in SQLite, so the Integer is turned into text for the lookup.
        return codVendedorContato == null ? null : VendedorDAO.getInstance().FindOneByCodigo(String.valueOf(codVendedorContato));
    }

    /** Detached copy of the event type named by codTipoEvento, or null. */
    public TipoEvento getTipoEvento() {
        // The copy is detached, so the result stays usable after the try closes the Realm.
        try (Realm realm = RealmUtils.getRealm()) {
            TipoEvento tipoEvento = realm.where(TipoEvento.class).equalTo("codigo", codTipoEvento).findFirst();
            return tipoEvento == null ? null : realm.copyFromRealm(tipoEvento);
        }
    }

    public StatusEvento getStatusEvento() {
        try (Realm realm = RealmUtils.getRealm()) {
            StatusEvento statusEvento = realm.where(StatusEvento.class).equalTo("codigo", codStatusEvento).findFirst();
            return statusEvento == null ? null : realm.copyFromRealm(statusEvento);
        }
    }

    /** True once the photo JSON says "enviado" "1". Unreadable JSON counts as not sent. */
    public boolean jaEnviouFotoAoS3() {
        try {
            // A null or empty jsonFotos gives false without parsing. For example, {"enviado":"0"}
            // also gives false, and only "1" gives true.
            return !Util.isEmpty(jsonFotos) && "1".equals(new JSONObject(jsonFotos).optString("enviado"));
        } catch (Exception e) {
            return false;
        }
    }

    /** The newest photo in the events folder named after the event, or null. */
    public static File getFotoEvento(String uniqueId) {
        return DirectoryUtils.getFotoEventoMaisRecentePorNome(uniqueId);
    }

    public static JSONObject getJsonFoto(File foto, String uniqueId) throws Exception {
        // "enviado" is written as the text "0", not a number, so the literal search in the
        // listings finds it.
        JSONObject json = new JSONObject();
        json.put("nomeFoto", foto.getName());
        json.put("uniqueId", uniqueId);
        json.put("enviado", "0");
        return json;
    }

    public static RealmResults<Evento> listarParaExportacao(Realm realm) {
        return realm.where(Evento.class).equalTo("precisaExportar", true).findAll();
    }

    /** Exported events whose photo has not been uploaded yet. */
    public static RealmResults<Evento> listarComFotosParaExportacao(Realm realm) {
        // Only events already exported are listed. The match is a text search for the compact
        // '"enviado":"0"' fragment, so the JSON must stay in the spacing that JSONObject.toString
        // writes.
        return realm.where(Evento.class)
                .equalTo("precisaExportar", false)
                .contains("jsonFotos", FOTO_NAO_ENVIADA)
                .findAll();
    }

    public static RealmResults<Evento> listarCamposAuxiliaresComFotosParaExportacao(Realm realm) {
        // Inside jsonCamposAuxiliares each photo field is itself a JSON string, so the fragment is
        // searched with escaped quotes.
        return realm.where(Evento.class)
                .equalTo("precisaExportar", false)
                .contains("jsonCamposAuxiliares", FOTO_CAMPO_AUX_NAO_ENVIADA)
                .findAll();
    }

    /** Events with a photo already on the server, as detached copies. */
    public static List<Evento> listarEventosComFotoParaDownload() {
        try (Realm realm = RealmUtils.getRealm()) {
            // An event with an unreadable or foreign photo JSON that lacks the "not sent" fragment
            // also lands in this list.
            return realm.copyFromRealm(realm.where(Evento.class)
                    .equalTo("precisaExportar", false)
                    .isNotEmpty("jsonFotos")
                    .not().contains("jsonFotos", FOTO_NAO_ENVIADA)
                    .findAll());
        }
    }

    public static Evento obterUltimoEventoCheckinDoCliente(Realm realm, String uniqueIdCliente) {
        // This is the newest check-in by inclusion time, whether it is open or closed, so callers
        // must check dataRealizacao themselves.
        return realm.where(Evento.class)
                .equalTo("checkin", true)
                .equalTo("uniqueIdCliente", uniqueIdCliente)
                .sort("dataInclusao", Sort.DESCENDING)
                .findFirst();
    }

    /**
     * The latest check-in, as a detached copy, when it still has no checkout (dataRealizacao);
     * null otherwise.
     */
    public static Evento obterUltimoEventoSeNaoTiverDataRealizacao() {
        try (Realm realm = RealmUtils.getRealm()) {
            // Only the single newest check-in across all clients is looked at. An older check-in
            // that is still open, behind a newer closed one, is not returned.
            Evento ultimo = realm.where(Evento.class)
                    .equalTo("checkin", true)
                    .sort("dataInclusao", Sort.DESCENDING)
                    .findFirst();
            if (ultimo == null || ultimo.getDataRealizacao() != null) {
                return null;
            }
            return realm.copyFromRealm(ultimo);
        }
    }

    private static Evento criarNovo(Realm realm) {
        // Must run inside a write transaction. The new event gets a new uid, the next uniqueId,
        // the current time as its inclusion date and precisaExportar set.
        Evento evento = realm.createObject(Evento.class, Util.gerarUId());
        evento.setUniqueId(gerarProximoUniqueID());
        evento.setDataInclusao(Data.Agora());
        evento.setPrecisaExportar(true);
        return evento;
    }

    /**
     * Records the check-in at the client. When the seller must photograph events, the photo taken
     * into the check-in temp file is moved to the events folder under the event's uniqueId.
     */
    public static void criarEventoParaCheckin(Context context, Cliente cliente, double latitude, double longitude) throws ETryedExceptionSemSentry {
        File fotoTemp = null;
        // The photo is checked before the transaction, so a missing or empty photo throws and no
        // event is created.
        if (Vendedor.exigeFotoNoCadastroDeEvento()) {
            try {
                fotoTemp = DirectoryUtils.getFotoEventoCheckinTemp();
            } catch (Exception e) {
                MyException.capturarException(e);
            }
            if (fotoTemp == null || fotoTemp.length() == 0) {
                throw new ETryedExceptionSemSentry(context.getString(R.string.sua_configuracao_exige_foto_no_cadastro_de_evento_));
            }
        }

        // The lambda below needs an effectively final variable.
        final File foto = fotoTemp;
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(transacao -> {
                Evento evento = criarNovo(transacao);
                evento.setCheckin(true);
                evento.setUniqueIdCliente(cliente.getUniqueId());
                evento.setLatitude(String.valueOf(latitude));
                evento.setLongitude(String.valueOf(longitude));
                // A non-numeric seller code makes parseInt throw inside the transaction.
                // executeTransaction then cancels it, so no event is saved.
                evento.setCodVendedor(Integer.parseInt(Util.getVendedorLogado().getCodigo()));
                if (foto != null) {
                    try {
                        File destino = new File(DirectoryUtils.getCaminhoPastaImagensEvento(), evento.getUniqueId() + ".jpeg");
                        // The destination name is the event's uniqueId, which is how getFotoEvento
                        // finds the photo later.
                        if (!foto.renameTo(destino)) {
                            throw new Exception("Falha ao mover a foto do check-in para " + destino);
                        }
                        evento.setJsonFotos(getJsonFoto(destino, evento.getUniqueId()).toString());
                    } catch (Exception e) {
                        // A failed move is only reported. The event is still saved, with no
                        // jsonFotos.
                        MyException.capturarException(e);
                    }
                }
            });
        }
    }

    /** Closes the client's open check-in, if there is one. */
    public static void cadastrarCheckout(Context context, Cliente cliente) {
        // Every failure is captured here, so a checkout error never reaches the caller.
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(transacao -> {
                Evento checkin = obterUltimoEventoCheckinDoCliente(transacao, cliente.getUniqueId());
                // Nothing changes when the client has no check-in or when the newest one is
                // already closed.
                if (checkin == null || checkin.getDataRealizacao() != null) {
                    return;
                }
                checkin.setDataRealizacao(Data.Agora());
                checkin.setEncerrado(true);
                // The flag is set again so that the closing time is sent, even if the check-in was
                // already exported.
                checkin.setPrecisaExportar(true);
            });
        } catch (Exception e) {
            MyException.capturarException(e);
        }
    }

    /** The closed event recorded automatically for a new order taken at the client. */
    public static void criarEventoParaPedido(Pedido pedido, double latitude, double longitude) {
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(transacao -> {
                Evento evento = criarNovo(transacao);
                evento.setUniqueIdCliente(pedido.getUniqueIdCliente());
                evento.setUniqueIDPedido(pedido.getUniqueID());
                // The event is closed at creation, so its realization time equals its inclusion
                // time.
                evento.setDataRealizacao(evento.getDataInclusao());
                evento.setEncerrado(true);
                evento.setLatitude(String.valueOf(latitude));
                evento.setLongitude(String.valueOf(longitude));
                // The seller comes from the order, not from the logged-in seller as in a check-in,
                // and parseInt throws if the order's code is not numeric.
                evento.setCodVendedor(Integer.parseInt(pedido.getCodVendedor()));
            });
        }
    }

    private static String dataParaExportacao(Date data) {
        // Dates are sent with their time, and a null date is sent as an empty string.
        return data == null ? "" : Data.DateTimeToSqlLite(data);
    }

    public List<NameValuePair> obterParametrosExportacao() {
        List<NameValuePair> parametros = Util.getDefaultPostParameters();
        // Each nullable Integer is sent as an empty string when null. For example, an event
        // created on the device sends idEvento as "".
        parametros.add(new BasicNameValuePair("idEvento", idEvento == null ? "" : String.valueOf(idEvento)));
        parametros.add(new BasicNameValuePair("uniqueId", uniqueId));
        parametros.add(new BasicNameValuePair("uniqueIdCliente", uniqueIdCliente));
        parametros.add(new BasicNameValuePair("uniqueIDPedido", uniqueIDPedido));
        parametros.add(new BasicNameValuePair("numEvento", String.valueOf(numEvento)));
        parametros.add(new BasicNameValuePair("codTipoEvento", codTipoEvento));
        parametros.add(new BasicNameValuePair("codStatusEvento", codStatusEvento));
        parametros.add(new BasicNameValuePair("dataInclusao", dataParaExportacao(dataInclusao)));
        parametros.add(new BasicNameValuePair("dataAgendamento", dataParaExportacao(dataAgendamento)));
        parametros.add(new BasicNameValuePair("dataRealizacao", dataParaExportacao(dataRealizacao)));
        parametros.add(new BasicNameValuePair("contato", contato));
        parametros.add(new BasicNameValuePair("descricao", descricao));
        parametros.add(new BasicNameValuePair("conclusao", conclusao));
        parametros.add(new BasicNameValuePair("encerrado", encerrado ? "1" : "0"));
        parametros.add(new BasicNameValuePair("checkin", checkin ? "1" : "0"));
        parametros.add(new BasicNameValuePair("codVendedor", codVendedor == null ? "" : String.valueOf(codVendedor)));
        parametros.add(new BasicNameValuePair("codVendedorContato", codVendedorContato == null ? "" : String.valueOf(codVendedorContato)));
        parametros.add(new BasicNameValuePair("latitude", latitude));
        parametros.add(new BasicNameValuePair("longitude", longitude));
        parametros.add(new BasicNameValuePair("jsonFotos", jsonFotos));
        parametros.add(new BasicNameValuePair("jsonCamposAuxiliares", jsonCamposAuxiliares));
        return parametros;
    }

    /**
     * Converters consume tokens in sequence, so the setter order must match the token order above.
     * A fresh uid is generated, and the event is marked as already exported.
     */
    @Override
    public Evento criarByTokenizer(StringTokenizer st) {
        // Token order: idEvento, numEvento, uniqueId, uniqueIdCliente, uniqueIDPedido,
        // codTipoEvento, codStatusEvento, dataInclusao, dataAgendamento, dataRealizacao, contato,
        // descricao, conclusao, encerrado, checkin, codVendedor, codVendedorContato, latitude,
        // longitude, jsonFotos, jsonCamposAuxiliares.
        Evento evento = new Evento();
        evento.setUid(Util.gerarUId());
        evento.setIdEvento(MStringTokenizer.converterParaInteger(st));
        evento.setNumEvento(MStringTokenizer.converterParaInt(st));
        evento.setUniqueId(MStringTokenizer.converterParaString(st));
        evento.setUniqueIdCliente(MStringTokenizer.converterParaString(st));
        evento.setUniqueIDPedido(MStringTokenizer.converterParaString(st));
        evento.setCodTipoEvento(MStringTokenizer.converterParaString(st));
        evento.setCodStatusEvento(MStringTokenizer.converterParaString(st));
        evento.setDataInclusao(MStringTokenizer.converterParaData(st));
        evento.setDataAgendamento(MStringTokenizer.converterParaData(st));
        evento.setDataRealizacao(MStringTokenizer.converterParaData(st));
        evento.setContato(MStringTokenizer.converterParaString(st));
        evento.setDescricao(MStringTokenizer.converterParaString(st));
        evento.setConclusao(MStringTokenizer.converterParaString(st));
        evento.setEncerrado(MStringTokenizer.converterParaBoolean(st));
        evento.setCheckin(MStringTokenizer.converterParaBoolean(st));
        evento.setCodVendedor(MStringTokenizer.converterParaInteger(st));
        evento.setCodVendedorContato(MStringTokenizer.converterParaInteger(st));
        evento.setLatitude(MStringTokenizer.converterParaString(st));
        evento.setLongitude(MStringTokenizer.converterParaString(st));
        evento.setJsonFotos(MStringTokenizer.converterParaString(st));
        evento.setJsonCamposAuxiliares(MStringTokenizer.converterParaString(st));
        evento.setPrecisaExportar(false);
        return evento;
    }

    @Override
    public String colunaDeleteUpdate() {
        // uniqueId is used because it is shared by the device and the server, while uid is
        // regenerated on every import.
        return "uniqueId";
    }

    @Override
    public String valorDeleteUpdate(Evento evento) {
        return evento.getUniqueId();
    }
}
