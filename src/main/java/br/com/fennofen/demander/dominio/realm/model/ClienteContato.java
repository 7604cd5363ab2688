/*
 * A Realm model of a client's contacts that travels in both directions. The import builds contacts
 * from server tokens and matches them by idClienteContato. Contacts created or edited on the
 * device carry precisaSincronizar, are listed by listarParaExportacao and are sent as POST pairs
 * by obterParametrosExportacao. The screen side reads the active contacts of one client through an
 * asynchronous filtered query.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.util.Data;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import lombok.Getter;
import lombok.Setter;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A contact person of a client. Imported from the server, or created and edited on the device,
 * which sets precisaSincronizar until the sync exports it and stores the idClienteContato the
 * server returns.
 */
@Getter
@Setter
public class ClienteContato extends RealmObject implements iImportacaoRealm<ClienteContato> {

    @PrimaryKey
    private String uid;
    /**
     * This is the server's id. It is the key that the import uses to replace or delete rows, and
     * it is sent on export. A contact made by criarNovo keeps the int default 0 until something
     * sets it.
     */
    private int idClienteContato;
    private String codigo;
    private int id_Cliente;
    /**
     * This field ties the contact to its client, and the listing query filters on it.
     */
    @Index
    private String uniqueIdCliente;
    private int codCliente;
    private String contato;
    private String cpfCNPJ;
    private String tipo;
    private String cargo;
    private String departamento;
    private String email;
    private String observacoes;
    private String telefones;
    private Date dataNascimento;
    private boolean ativo;
    /**
     * Set by criarNovo. The import leaves it at false.
     */
    private boolean precisaSincronizar;

    /**
     * Must run inside a write transaction. The new contact is active and pending export.
     */
    public static ClienteContato criarNovo(Realm realm) {
        // The primary key is a fresh uid rather than the server id, because a device-made contact
        // has no server id yet.
        ClienteContato contato = realm.createObject(ClienteContato.class, Util.gerarUId());
        contato.setAtivo(true);
        contato.setPrecisaSincronizar(true);
        return contato;
    }

    public static RealmResults<ClienteContato> listarParaExportacao(Realm realm) {
        // These are live Realm results. Clearing precisaSincronizar on an item inside a
        // transaction drops that item from this list.
        return realm.where(ClienteContato.class).equalTo("precisaSincronizar", true).findAll();
    }

    /**
     * The client's active contacts whose name or code contains filtro (any case), sorted by name.
     * The results load asynchronously, so callers read them in a change listener.
     */
    public static RealmResults<ClienteContato> listarAtivosDoIdClienteComFiltro(Realm realm, String uniqueIdCliente, String filtro) {
        RealmQuery<ClienteContato> query = realm.where(ClienteContato.class)
                .equalTo("uniqueIdCliente", uniqueIdCliente)
                .equalTo("ativo", true);
        // Without a filter the name/code group is left out, so every active contact of the client
        // matches.
        if (Util.isNotEmpty(filtro)) {
            query.beginGroup()
                    .contains("contato", filtro, Case.INSENSITIVE)
                    .or()
                    .contains("codigo", filtro, Case.INSENSITIVE)
                    .endGroup();
        }
        // Sorted by name, ascending by Realm default.
        return query.sort("contato").findAllAsync();
    }

    public String obterDescricaoExportacao() {
        return contato;
    }

    public List<NameValuePair> obterParametrosExportacao() {
        // The default parameters from Util come first, and the contact's fields are appended after
        // them.
        List<NameValuePair> parametros = Util.getDefaultPostParameters();
        parametros.add(new BasicNameValuePair("idClienteContato", String.valueOf(idClienteContato)));
        parametros.add(new BasicNameValuePair("id_Cliente", String.valueOf(id_Cliente)));
        parametros.add(new BasicNameValuePair("uniqueIdCliente", uniqueIdCliente));
        parametros.add(new BasicNameValuePair("codCliente", String.valueOf(codCliente)));
        parametros.add(new BasicNameValuePair("contato", contato));
        parametros.add(new BasicNameValuePair("cpfCNPJ", cpfCNPJ));
        parametros.add(new BasicNameValuePair("tipo", tipo));
        parametros.add(new BasicNameValuePair("cargo", cargo));
        parametros.add(new BasicNameValuePair("departamento", departamento));
        parametros.add(new BasicNameValuePair("email", email));
        parametros.add(new BasicNameValuePair("observacoes", observacoes));
        parametros.add(new BasicNameValuePair("telefones", telefones));
        // A null birth date is sent as an empty string. Otherwise the date goes through
        // Data.DateToSqlLite, which gives the date only, with no time.
        parametros.add(new BasicNameValuePair("dataNascimento", dataNascimento == null ? "" : Data.DateToSqlLite(dataNascimento)));
        // For example, an active contact sends ativo=1 and an inactive one sends ativo=0.
        parametros.add(new BasicNameValuePair("ativo", ativo ? "1" : "0"));
        return parametros;
    }

    /**
     * Each converter consumes the next token, so the setters must stay in the token order listed
     * below. The uid is generated fresh on every import, and precisaSincronizar keeps its default
     * of false.
     */
    @Override
    public ClienteContato criarByTokenizer(StringTokenizer st) {
        // Token order: idClienteContato, codigo, id_Cliente, uniqueIdCliente, codCliente, contato,
        // cpfCNPJ, tipo, cargo, departamento, email, observacoes, telefones, dataNascimento, ativo.
        ClienteContato contato = new ClienteContato();
        contato.setUid(Util.gerarUId());
        contato.setIdClienteContato(MStringTokenizer.converterParaInt(st));
        contato.setCodigo(MStringTokenizer.converterParaString(st));
        contato.setId_Cliente(MStringTokenizer.converterParaInt(st));
        contato.setUniqueIdCliente(MStringTokenizer.converterParaString(st));
        contato.setCodCliente(MStringTokenizer.converterParaInt(st));
        contato.setContato(MStringTokenizer.converterParaString(st));
        contato.setCpfCNPJ(MStringTokenizer.converterParaString(st));
        contato.setTipo(MStringTokenizer.converterParaString(st));
        contato.setCargo(MStringTokenizer.converterParaString(st));
        contato.setDepartamento(MStringTokenizer.converterParaString(st));
        contato.setEmail(MStringTokenizer.converterParaString(st));
        contato.setObservacoes(MStringTokenizer.converterParaString(st));
        contato.setTelefones(MStringTokenizer.converterParaString(st));
        contato.setDataNascimento(MStringTokenizer.converterParaData(st));
        contato.setAtivo(MStringTokenizer.converterParaBoolean(st));
        return contato;
    }

    @Override
    public String colunaDeleteUpdate() {
        // Matching uses idClienteContato because uid is regenerated on every import and would
        // never match an existing row.
        return "idClienteContato";
    }

    @Override
    public String valorDeleteUpdate(ClienteContato contato) {
        return String.valueOf(contato.getIdClienteContato());
    }
}
