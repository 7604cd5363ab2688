/*
 * Persists a delivery address for a client in Realm, and converts it to and from the formats used
 * for data exchange. Imported records are parsed from a token stream in a fixed column order, and
 * the string uniqueId is the key for later delete, update and lookup. Local edits are marked with
 * precisaSincronizar, collected by listarParaExportacao and sent as JSON or as POST pairs. Static
 * queries narrow the addresses to the active ones of a client, filtered by typed text, by the
 * selected seller and by branch through comma-wrapped code lists. The city is read from the SQLite
 * side on demand, and it is held only in memory.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.DAO.CidadeDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cidade;
import br.com.fennofen.demander.infraestrutura.realm.CustomRealmQuerys;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.br_com_fennofen_demander_dominio_realm_model_EnderecoEntregaRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EnderecoEntrega extends RealmObject implements iImportacaoRealm<EnderecoEntrega>,
        br_com_fennofen_demander_dominio_realm_model_EnderecoEntregaRealmProxyInterface {

    /**
     * Local primary key. criarByTokenizer fills it with a new generated id on every import, so
     * lookups and sync use uniqueId instead.
     */
    @PrimaryKey
    private String uid;
    private int idEnderecoEntrega;
    private String descricao;
    private String rua;
    private String numero;
    private String bairro;
    /**
     * Code of the city. getCidade resolves it through CidadeDAO, and it is exported as codCidade
     * taken from the resolved Cidade.
     */
    private Integer idCidade;
    private String cep;
    private String referencia;
    private String contato1;
    private String contato2;
    private String telefone1;
    private String telefone2;
    private String tipoEndereco;
    /**
     * True marks a record that listarParaExportacao must pick up. Nothing in this class sets it,
     * and imported records keep the default false.
     */
    private boolean precisaSincronizar;
    private boolean ativo;
    private Integer idCliente;
    /**
     * Key shared with the server. colunaDeleteUpdate names it, and each single-record query in
     * this class matches on it.
     */
    private String uniqueId;
    private String uniqueIdCliente;
    private String latitude;
    private String longitude;
    private String cpfCnpj;
    /**
     * Codes of the sellers allowed to use this address. The queries search for ",code," in it, so
     * a code matches only where the stored text has a comma on each side of it. An empty or null
     * value means the address has no restriction.
     */
    private String vendedoresRelacionados;
    /**
     * Branch codes in the same comma-delimited form as vendedoresRelacionados. They are matched by
     * queryObterAtivosDoClienteComFiltro and split by obterCodFiliaisRelacionadas.
     */
    private String filiaisRelacionadas;
    /**
     * Not stored in Realm. It is a cache filled lazily by getCidade.
     */
    @Ignore
    private Cidade cidade;

    /**
     * Object context is injected only when the instance is a RealmObjectProxy. Plain instances
     * made with new skip it and stay unmanaged.
     */
    public EnderecoEntrega() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Looks up the city once and keeps it in the ignored field. A null result is not kept, so the
     * lookup repeats while no city is found, and it returns null when idCidade is null.
     */
    public Cidade getCidade() {
        if(cidade == null && getIdCidade() != null){
            cidade = CidadeDAO.getInstance().FindOneByCodigo(getIdCidade());
        }
        return cidade;
    }

    public String getUid() {
        return realmGet$uid();
    }

    public void setUid(String uid) {
        this.realmSet$uid(uid);
    }

    /**
     * Joins the filled parts in the order rua, numero, bairro, city, cep, contato1, putting ", "
     * before each part after rua. Example: rua "Rua A", numero "10", empty bairro, city "Centro",
     * cep "12345" gives "Rua A, 10, Centro, 12345".
     */
    public String obterEnderecoParaExibicao() {
        StringBuilder enderecoBuilder = new StringBuilder();

        if(!Util.isEmpty(getRua())){
            enderecoBuilder.append(getRua());
        }

        if(!Util.isEmpty(getNumero())){
            enderecoBuilder.append(", " + getNumero());
        }

        if(!Util.isEmpty(getBairro())){
            enderecoBuilder.append(", " + getBairro());
        }

        // getCidade can hit CidadeDAO on the first call, and the description is read through it
        // twice here.
        if(getCidade() != null && Util.isNotEmpty(getCidade().getDescricao())){
            enderecoBuilder.append(", " + getCidade().getDescricao());
        }

        if(!Util.isEmpty(getCep())){
            enderecoBuilder.append(", " + getCep());
        }

        if(!Util.isEmpty(getContato1())){
            enderecoBuilder.append(", " + getContato1());
        }

        return  enderecoBuilder.toString();

    }

    /**
     * Only clears the ativo flag. The active-only queries then leave the record out, while
     * precisaSincronizar stays as it is.
     */
    public void inativar(){
        setAtivo(false);
    }

    public int getIdEnderecoEntrega() {
        return realmGet$idEnderecoEntrega();
    }

    public void setIdEnderecoEntrega(int idEnderecoEntrega) {
        this.realmSet$idEnderecoEntrega(idEnderecoEntrega);
    }

    public boolean isPrecisaSincronizar() {
        return realmGet$precisaSincronizar();
    }

    public void setPrecisaSincronizar(boolean precisaSincronizar) {
        this.realmSet$precisaSincronizar(precisaSincronizar);
    }

    public String getVendedoresRelacionados() {
        return realmGet$vendedoresRelacionados();
    }

    public void setVendedoresRelacionados(String vendedoresRelacionados) {
        this.realmSet$vendedoresRelacionados(vendedoresRelacionados);
    }

    public String getDescricao() {
        return realmGet$descricao();
    }

    public void setDescricao(String descricao) {
        this.realmSet$descricao(descricao);
    }

    public String getRua() {
        return realmGet$rua();
    }

    public void setRua(String rua) {
        this.realmSet$rua(rua);
    }

    public String getNumero() {
        return realmGet$numero();
    }

    public void setNumero(String numero) {
        this.realmSet$numero(numero);
    }

    public String getBairro() {
        return realmGet$bairro();
    }

    public void setBairro(String bairro) {
        this.realmSet$bairro(bairro);
    }

    public Integer getIdCidade() {
        return realmGet$idCidade();
    }

    public void setIdCidade(Integer idCidade) {
        this.realmSet$idCidade(idCidade);
    }

    public String getCep() {
        return realmGet$cep();
    }

    public void setCep(String cep) {
        this.realmSet$cep(cep);
    }

    public String getReferencia() {
        return realmGet$referencia();
    }

    public void setReferencia(String referencia) {
        this.realmSet$referencia(referencia);
    }

    public void setTelefone1(String telefone1){
        this.realmSet$telefone1(telefone1);
    }

    public String getTelefone1(){
        return realmGet$telefone1();
    }

    public void setTelefone2(String telefone2){
        this.realmSet$telefone2(telefone2);
    }

    public String getTelefone2(){
        return realmGet$telefone2();
    }

    public void setContato1(String contato1){
        this.realmSet$contato1(contato1);
    }

    public String getContato1(){
        return realmGet$contato1();
    }

    public void setContato2(String contato2){
        this.realmSet$contato2(contato2);
    }

    public String getContato2(){
        return realmGet$contato2();
    }

    public void setTipoEndereco(String tipoEndereco){
        this.realmSet$tipoEndereco(tipoEndereco);
    }

    public String getTipoEndereco(){
        return realmGet$tipoEndereco();
    }

    public boolean isAtivo() {
        return realmGet$ativo();
    }

    /**
     * Gives 1 or 0 so that getJson and obterParametrosExportacao can send ativo as the strings "1"
     * or "0".
     */
    public Integer isAtivoInt() {
        return (realmGet$ativo() ? 1 : 0);
    }

    public void setAtivo(boolean ativo) {
        this.realmSet$ativo(ativo);
    }

    public Integer getIdCliente() {
        return realmGet$idCliente();
    }

    public void setIdCliente(Integer idCliente) {
        this.realmSet$idCliente(idCliente);
    }

    public String getUniqueId() {
        return realmGet$uniqueId();
    }

    /**
     * Returns this so that the setter can be chained with setUniqueIdCliente and the "com"
     * methods.
     */
    public EnderecoEntrega setUniqueId(String uniqueId) {
        this.realmSet$uniqueId(uniqueId);
        return this;
    }

    public String getUniqueIdCliente() {
        return realmGet$uniqueIdCliente();
    }

    public EnderecoEntrega setUniqueIdCliente(String uniqueIdCliente) {
        this.realmSet$uniqueIdCliente(uniqueIdCliente);
        return this;
    }

    public String getLatitude() {
        return realmGet$latitude();
    }

    public void setLatitude(String latitude) {
        this.realmSet$latitude(latitude);
    }

    /**
     * Same write as setLatitude, but it returns this for chaining.
     */
    public EnderecoEntrega comLatitude(String latitude){
        this.realmSet$latitude(latitude);
        return this;
    }

    public String getLongitude() {
        return realmGet$longitude();
    }

    public void setLongitude(String longitude) {
        this.realmSet$longitude(longitude);
    }

    public EnderecoEntrega comLongitude(String longitude){
        this.realmSet$longitude(longitude);
        return this;
    }

    public String getFiliaisRelacionadas() {
        return realmGet$filiaisRelacionadas();
    }

    public void setFiliaisRelacionadas(String filiaisRelacionadas) {
        this.realmSet$filiaisRelacionadas(filiaisRelacionadas);
    }

    public String getCpfCnpj() {
        return realmGet$cpfCnpj();
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.realmSet$cpfCnpj(cpfCnpj);
    }

    /**
     * Uses descricao for display and falls back to rua when descricao is empty. The result is null
     * when both are null.
     */
    public String obterDescricaoExibicao(){
        if(Util.isEmpty(getDescricao())){
            return getRua();
        }
        return getDescricao();
    }

    /**
     * Reads the fields in the exact column order of the import record, so adding, removing or
     * reordering a read shifts every later field. The bare nextToken calls skip columns that are
     * not stored, and they must stay in place. The tokenizer must hold every column, or nextToken
     * throws. Each call returns a new unmanaged instance with a fresh uid.
     */
    @Override
    public EnderecoEntrega criarByTokenizer(StringTokenizer tokenizer) {
        EnderecoEntrega enderecoEntrega = new EnderecoEntrega();
        enderecoEntrega.setUid(Util.gerarUId());
        enderecoEntrega.setIdEnderecoEntrega(MStringTokenizer.converterParaInt(tokenizer));
        // campos ignorados
        tokenizer.nextToken();
        tokenizer.nextToken();
        enderecoEntrega.setUniqueIdCliente(MStringTokenizer.converterParaString(tokenizer));
        // campo ignorado
        tokenizer.nextToken();
        enderecoEntrega.setDescricao(MStringTokenizer.converterParaString(tokenizer));
        enderecoEntrega.setRua(MStringTokenizer.converterParaString(tokenizer));
        enderecoEntrega.setNumero(MStringTokenizer.converterParaString(tokenizer));
        enderecoEntrega.setBairro(MStringTokenizer.converterParaString(tokenizer));
        enderecoEntrega.setIdCidade(MStringTokenizer.converterParaInt(tokenizer));
        enderecoEntrega.setCep(MStringTokenizer.converterParaString(tokenizer));
        enderecoEntrega.setReferencia(MStringTokenizer.converterParaString(tokenizer));
        enderecoEntrega.setAtivo(MStringTokenizer.converterParaBoolean(tokenizer));
        enderecoEntrega.setUniqueId(MStringTokenizer.converterParaString(tokenizer));
        enderecoEntrega.setTelefone1(MStringTokenizer.converterParaString(tokenizer));
        enderecoEntrega.setTelefone2(MStringTokenizer.converterParaString(tokenizer));
        enderecoEntrega.setContato1(MStringTokenizer.converterParaString(tokenizer));
        enderecoEntrega.setContato2(MStringTokenizer.converterParaString(tokenizer));
        enderecoEntrega.setTipoEndereco(MStringTokenizer.converterParaString(tokenizer));
        enderecoEntrega.setIdCliente(MStringTokenizer.converterParaInt(tokenizer));
        enderecoEntrega.setLatitude(MStringTokenizer.converterParaString(tokenizer));
        enderecoEntrega.setLongitude(MStringTokenizer.converterParaString(tokenizer));
        enderecoEntrega.setCpfCnpj(MStringTokenizer.converterParaString(tokenizer));
        // The last two columns are read with converterParaStringSeparadoPorVirgula, which is the
        // form the ",code," searches depend on.
        enderecoEntrega.setVendedoresRelacionados(MStringTokenizer.converterParaStringSeparadoPorVirgula(tokenizer));
        enderecoEntrega.setFiliaisRelacionadas(MStringTokenizer.converterParaStringSeparadoPorVirgula(tokenizer));

        return enderecoEntrega;
    }

    /**
     * Tells the import which column identifies an existing record to delete or update.
     */
    @Override
    public String colunaDeleteUpdate() {
        return "uniqueId";
    }

    @Override
    public String valorDeleteUpdate(EnderecoEntrega enderecoEntrega) {
        return String.valueOf(enderecoEntrega.getUniqueId());
    }

    /**
     * Returns every record flagged precisaSincronizar, across all clients.
     */
    public static RealmResults<EnderecoEntrega> listarParaExportacao(Realm realm){
        return CustomRealmQuerys.obterTodosByColunaValor(realm, EnderecoEntrega.class, "precisaSincronizar", true);
    }

    /**
     * Same flag filter, but limited to one client's addresses.
     */
    public static List<EnderecoEntrega> listarParaExportacao(Realm realm, String uniqueIdCliente){
        return realm.where(EnderecoEntrega.class)
                .equalTo("uniqueIdCliente", uniqueIdCliente)
                .equalTo("precisaSincronizar", true)
                .findAll();
    }

    public static EnderecoEntrega obterbyUniqueId(Realm realm, String uniqueId){
        return CustomRealmQuerys.obterPrimeiroByColunaValor(realm, EnderecoEntrega.class, "uniqueId", uniqueId);
    }

    /**
     * Returns a detached copy, or null when no record has that uniqueId. The cast relies on the
     * query being built for EnderecoEntrega.class.
     */
    public static EnderecoEntrega copiarByUniqueId(String uniqueId){
        RealmObject realmObject = CustomRealmQuerys.copiarPrimeiroByColunaValor(EnderecoEntrega.class, "uniqueId", uniqueId);

        if(realmObject != null){
            return (EnderecoEntrega) realmObject;
        }

        return null;
    }

    /**
     * Builds the shared query: the client's active addresses whose descricao, rua or referencia
     * contains the typed text with case ignored, and whose seller list includes the filter's
     * seller or is empty or null. The groups keep each OR chain apart from the ANDed conditions.
     * Example: seller list ",12,5," matches seller 5 but not seller 2, because ",2," does not
     * occur in it.
     */
    private static RealmQuery<EnderecoEntrega> queryObterAtivosDoClienteComFiltro(Realm realm, FiltroEnderecoEntrega filtro){

        String strFiltro = filtro.getFiltroDigitado();

        RealmQuery<EnderecoEntrega> enderecoEntregaRealmQuery = realm.where(EnderecoEntrega.class)
                .equalTo("uniqueIdCliente", filtro.getUniqueIdCliente())
                .equalTo("ativo", true)
                .beginGroup()
                .contains("descricao", strFiltro, Case.INSENSITIVE)
                .or()
                .contains("rua", strFiltro, Case.INSENSITIVE)
                .or()
                .contains("referencia", strFiltro, Case.INSENSITIVE)
                .endGroup()
                .and()
                .beginGroup()
                .contains("vendedoresRelacionados", "," + filtro.getCodVendedor() + ",")
                .or()
                .isEmpty("vendedoresRelacionados")
                .or()
                .isNull("vendedoresRelacionados")
                .endGroup();

        String codFilial = filtro.getCodFilial();

        // With no branch chosen, only addresses free of any branch restriction pass. Addresses
        // tied to some branch are left out.
        if(codFilial == null || codFilial.trim().isEmpty()){
            return enderecoEntregaRealmQuery.and()
                    .beginGroup()
                    .isEmpty("filiaisRelacionadas")
                    .or()
                    .isNull("filiaisRelacionadas")
                    .endGroup();
        }

        // With a branch chosen, an address passes when its list contains ",code," or when it has
        // no branch restriction.
        return enderecoEntregaRealmQuery.and()
                .beginGroup()
                .contains("filiaisRelacionadas", "," + codFilial + ",")
                .or()
                .isEmpty("filiaisRelacionadas")
                .or()
                .isNull("filiaisRelacionadas")
                .endGroup();

    }

    /**
     * Runs the query synchronously, so the results are ready to check as soon as the method
     * returns.
     */
    public static RealmResults<EnderecoEntrega> listarAtivosDoIdClienteComFiltroParaValidacoes(Realm realm, FiltroEnderecoEntrega filtro){
        return queryObterAtivosDoClienteComFiltro(realm, filtro).findAll();
    }

    /**
     * Runs the same query with findAllAsync. The results load in the background, so a listing has
     * to wait for Realm to report the load.
     */
    public static RealmResults<EnderecoEntrega> listarAtivosDoIdClienteComFiltroParaListagem(Realm realm, FiltroEnderecoEntrega filtro){
        return queryObterAtivosDoClienteComFiltro(realm, filtro).findAllAsync();
    }

    /**
     * Returns a new mutable empty list when nothing is stored. Otherwise it returns a fixed-size
     * list backed by the split array. Java's split drops trailing empty strings but keeps a
     * leading one, so ",1,2," yields "", "1", "2".
     */
    public List<String> obterCodFiliaisRelacionadas(){

        if(Util.isEmpty(getFiliaisRelacionadas())){
            return new ArrayList<>();
        }

        return Arrays.asList(getFiliaisRelacionadas().split(","));
    }

    /**
     * Opens its own Realm and closes it on every path. It returns true only when the stored record
     * with this uniqueId belongs to the given client, is active, and either lists the currently
     * selected seller or has no seller restriction. A null address gives false.
     */
    public static boolean isEnderecoPermitidoParaVendedor(String uniqueIdCliente, EnderecoEntrega enderecoEntrega) {

        Realm realm = RealmUtils.getRealm();
        EnderecoEntrega enderecoEntregaRealmResults;

        if(enderecoEntrega == null){
            if(realm != null) {
                realm.close();
            }
            return false;
        }

        try{
            // Re-reads the record from the database instead of trusting the fields of the passed
            // object. The result is only compared with null after the Realm is closed, and its
            // fields are never read.
            enderecoEntregaRealmResults = realm.where(EnderecoEntrega.class)
                    .equalTo("uniqueIdCliente", uniqueIdCliente)
                    .equalTo("ativo", true)
                    .equalTo("uniqueId", enderecoEntrega.getUniqueId())
                    .beginGroup()
                    .contains("vendedoresRelacionados", "," + Util.getVendedorSelecionado().getCodigo() + ",")
                    .or()
                    .isEmpty("vendedoresRelacionados")
                    .or()
                    .isNull("vendedoresRelacionados")
                    .endGroup()
                    .findFirst();

        } finally {
            if(realm != null) {
                realm.close();
            }
        }

        return enderecoEntregaRealmResults != null;
    }

    /**
     * Unfiltered counterpart of the filtered listings. Inactive addresses are left out.
     */
    public static RealmResults<EnderecoEntrega> listarAtivosDoCliente(Realm realm, String uniqueIdCliente){
        return realm.where(EnderecoEntrega.class)
                .equalTo("uniqueIdCliente", uniqueIdCliente)
                .equalTo("ativo", true)
                .findAll();
    }

    /**
     * try-with-resources closes the Realm when the method returns. copyFromRealm detaches the rows
     * first, so the returned objects stay usable afterwards. Blank types and the literal texts
     * "NULL" and "null" are skipped, and the list is sorted by type.
     */
    public static List<EnderecoEntrega> listarTiposEndereco(){
        try (Realm realm = RealmUtils.getRealm()) {
            return realm.copyFromRealm(
                    realm.where(EnderecoEntrega.class)
                            .isNotNull("tipoEndereco")
                            .notEqualTo("tipoEndereco", "")
                            .notEqualTo("tipoEndereco", "NULL")
                            .notEqualTo("tipoEndereco", "null")
                            .sort("tipoEndereco")
                            .findAll()
            );
        }
    }

    /**
     * Builds the values for a type picker. The localized prompt is always at index 0, followed by
     * each distinct type once, in the sorted order of listarTiposEndereco.
     */
    public static List<String> listaTipoEnderecos() {
        List<String> enderecoEntregas = new ArrayList<>();
        enderecoEntregas.clear();
        enderecoEntregas.add(MyApplication.getContext().getString(R.string.selecione_uma_opcao));

        for (EnderecoEntrega enderecoEntrega : EnderecoEntrega.listarTiposEndereco()) {

            // The linear contains check removes the repeated types, because listarTiposEndereco
            // returns one entry per address and not one per type.
            if (!enderecoEntregas.contains(enderecoEntrega.getTipoEndereco())) {
                enderecoEntregas.add(enderecoEntrega.getTipoEndereco());
            }
        }

        return enderecoEntregas;
    }

    /**
     * Serializes the same field set that obterParametrosExportacao sends. org.json drops a key
     * whose value is null, so empty fields are left out. codCidade is added only when the city
     * resolves.
     */
    public JSONObject getJson() throws Exception{
        JSONObject json = new JSONObject();

        json.put("uniqueId", getUniqueId());
        json.put("uniqueIdCliente", getUniqueIdCliente());
        json.put("descricao", getDescricao());
        json.put("rua", getRua());
        json.put("numero", getNumero());
        json.put("bairro", getBairro());
        json.put("contato1", getContato1());
        json.put("contato2", getContato2());
        json.put("telefone1", getTelefone1());
        json.put("telefone2", getTelefone2());
        json.put("tipoEndereco", getTipoEndereco());
        json.put("cep", getCep());
        json.put("referencia", getReferencia());
        json.put("latitude", getLatitude());
        json.put("longitude", getLongitude());
        json.put("ativo", isAtivoInt().toString());
        json.put("cpfCnpj", getCpfCnpj());
        json.put("vendedoresRelacionados", getVendedoresRelacionados());
        json.put("filiaisRelacionadas", getFiliaisRelacionadas());

        Cidade cidadeEndereco = getCidade();

        if(cidadeEndereco != null) {
            json.put("codCidade", cidadeEndereco.getCodigo());
        }

        return json;
    }

    /**
     * Adds the address fields to the default POST parameters from Util, using the same keys as
     * getJson. A null value is kept here as a pair with a null value.
     */
    public List<NameValuePair> obterParametrosExportacao() {

        List<NameValuePair> nameValuePairs = Util.getDefaultPostParameters();
        nameValuePairs.add(new BasicNameValuePair("uniqueId", getUniqueId()));
        nameValuePairs.add(new BasicNameValuePair("uniqueIdCliente", getUniqueIdCliente()));
        nameValuePairs.add(new BasicNameValuePair("descricao", getDescricao()));
        nameValuePairs.add(new BasicNameValuePair("rua", getRua()));
        nameValuePairs.add(new BasicNameValuePair("numero", getNumero()));
        nameValuePairs.add(new BasicNameValuePair("bairro", getBairro()));
        nameValuePairs.add(new BasicNameValuePair("contato1", getContato1()));
        nameValuePairs.add(new BasicNameValuePair("contato2", getContato2()));
        nameValuePairs.add(new BasicNameValuePair("telefone1", getTelefone1()));
        nameValuePairs.add(new BasicNameValuePair("telefone2", getTelefone2()));
        nameValuePairs.add(new BasicNameValuePair("tipoEndereco", getTipoEndereco()));
        nameValuePairs.add(new BasicNameValuePair("cep", getCep()));
        nameValuePairs.add(new BasicNameValuePair("referencia", getReferencia()));
        nameValuePairs.add(new BasicNameValuePair("latitude", getLatitude()));
        nameValuePairs.add(new BasicNameValuePair("longitude", getLongitude()));
        nameValuePairs.add(new BasicNameValuePair("ativo", isAtivoInt().toString()));
        nameValuePairs.add(new BasicNameValuePair("cpfCnpj", getCpfCnpj()));
        nameValuePairs.add(new BasicNameValuePair("vendedoresRelacionados", getVendedoresRelacionados()));
        nameValuePairs.add(new BasicNameValuePair("filiaisRelacionadas", getFiliaisRelacionadas()));

        Cidade cidadeEndereco = getCidade();

        // codCidade comes from the resolved Cidade and not straight from idCidade, so it is left
        // out whenever CidadeDAO finds no city.
        if(cidadeEndereco != null) {
            nameValuePairs.add(new BasicNameValuePair("codCidade", cidadeEndereco.getCodigo()));
        }

        return nameValuePairs;
    }

    /**
     * The realmGet$ and realmSet$ methods read and write the plain fields. Every public getter and
     * setter goes through them, so a managed proxy that overrides them is where the values
     * actually come from.
     */
    @Override
    public boolean realmGet$ativo() {
        return ativo;
    }

    @Override
    public String realmGet$bairro() {
        return bairro;
    }

    @Override
    public String realmGet$cep() {
        return cep;
    }

    @Override
    public String realmGet$contato1() {
        return contato1;
    }

    @Override
    public String realmGet$contato2() {
        return contato2;
    }

    @Override
    public String realmGet$cpfCnpj() {
        return cpfCnpj;
    }

    @Override
    public String realmGet$descricao() {
        return descricao;
    }

    @Override
    public String realmGet$filiaisRelacionadas() {
        return filiaisRelacionadas;
    }

    @Override
    public Integer realmGet$idCidade() {
        return idCidade;
    }

    @Override
    public Integer realmGet$idCliente() {
        return idCliente;
    }

    /**
     * Primitive int, so a record that has not been imported reads 0 instead of null.
     */
    @Override
    public int realmGet$idEnderecoEntrega() {
        return idEnderecoEntrega;
    }

    @Override
    public String realmGet$latitude() {
        return latitude;
    }

    @Override
    public String realmGet$longitude() {
        return longitude;
    }

    @Override
    public String realmGet$numero() {
        return numero;
    }

    /**
     * Read by isPrecisaSincronizar. The export queries filter on the stored column.
     */
    @Override
    public boolean realmGet$precisaSincronizar() {
        return precisaSincronizar;
    }

    @Override
    public String realmGet$referencia() {
        return referencia;
    }

    @Override
    public String realmGet$rua() {
        return rua;
    }

    @Override
    public String realmGet$telefone1() {
        return telefone1;
    }

    @Override
    public String realmGet$telefone2() {
        return telefone2;
    }

    @Override
    public String realmGet$tipoEndereco() {
        return tipoEndereco;
    }

    /**
     * The primary key value. Changing uid on an object that Realm already manages is not a plain
     * field write.
     */
    @Override
    public String realmGet$uid() {
        return uid;
    }

    @Override
    public String realmGet$uniqueId() {
        return uniqueId;
    }

    @Override
    public String realmGet$uniqueIdCliente() {
        return uniqueIdCliente;
    }

    @Override
    public String realmGet$vendedoresRelacionados() {
        return vendedoresRelacionados;
    }

    /**
     * The realmSet$ methods below only assign the field, and the public setters go through them.
     */
    @Override
    public void realmSet$ativo(boolean ativo) {
        this.ativo = ativo;
    }

    @Override
    public void realmSet$bairro(String bairro) {
        this.bairro = bairro;
    }

    @Override
    public void realmSet$cep(String cep) {
        this.cep = cep;
    }

    @Override
    public void realmSet$contato1(String contato1) {
        this.contato1 = contato1;
    }

    @Override
    public void realmSet$contato2(String contato2) {
        this.contato2 = contato2;
    }

    @Override
    public void realmSet$cpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    @Override
    public void realmSet$descricao(String descricao) {
        this.descricao = descricao;
    }

    @Override
    public void realmSet$filiaisRelacionadas(String filiaisRelacionadas) {
        this.filiaisRelacionadas = filiaisRelacionadas;
    }

    @Override
    public void realmSet$idCidade(Integer idCidade) {
        this.idCidade = idCidade;
    }

    @Override
    public void realmSet$idCliente(Integer idCliente) {
        this.idCliente = idCliente;
    }

    @Override
    public void realmSet$idEnderecoEntrega(int idEnderecoEntrega) {
        this.idEnderecoEntrega = idEnderecoEntrega;
    }

    @Override
    public void realmSet$latitude(String latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$numero(String numero) {
        this.numero = numero;
    }

    /**
     * Setting this to true is what puts the record in the listarParaExportacao results.
     */
    @Override
    public void realmSet$precisaSincronizar(boolean precisaSincronizar) {
        this.precisaSincronizar = precisaSincronizar;
    }

    @Override
    public void realmSet$referencia(String referencia) {
        this.referencia = referencia;
    }

    @Override
    public void realmSet$rua(String rua) {
        this.rua = rua;
    }

    @Override
    public void realmSet$telefone1(String telefone1) {
        this.telefone1 = telefone1;
    }

    @Override
    public void realmSet$telefone2(String telefone2) {
        this.telefone2 = telefone2;
    }

    @Override
    public void realmSet$tipoEndereco(String tipoEndereco) {
        this.tipoEndereco = tipoEndereco;
    }

    /**
     * Writes the primary key. criarByTokenizer calls it through setUid before the object is
     * stored.
     */
    @Override
    public void realmSet$uid(String uid) {
        this.uid = uid;
    }

    @Override
    public void realmSet$uniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public void realmSet$uniqueIdCliente(String uniqueIdCliente) {
        this.uniqueIdCliente = uniqueIdCliente;
    }

    /**
     * Stores the text exactly as given. The comma framing that the queries expect comes from
     * whoever builds the value.
     */
    @Override
    public void realmSet$vendedoresRelacionados(String vendedoresRelacionados) {
        this.vendedoresRelacionados = vendedoresRelacionados;
    }
}
