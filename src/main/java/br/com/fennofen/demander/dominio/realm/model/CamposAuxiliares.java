/*
 * Stores configurable extra fields for a class name as a Realm model and offers static queries
 * over them. Rows are built by criarByTokenizer during import, and updates and deletes match them
 * by idCamposAuxiliares. Many lookups start from listarPorNomeClasse, which returns detached
 * copies of a class's active rows in group-then-field order. The tipo-evento and tipo-pedido
 * filters narrow that list in memory. Several tem* checks, existeParaClasseAndCodTipoPedido and
 * the JSON builder rely on the tipo-pedido filter. Each direct Realm query opens its own instance
 * in try-with-resources and closes it before returning.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.ListUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class CamposAuxiliares extends RealmObject implements iImportacaoRealm<CamposAuxiliares> {
    /**
     * The primary key is a fresh value from Util.gerarUId on each criarByTokenizer call, while the
     * identity used for delete/update is idCamposAuxiliares.
     */
    @PrimaryKey
    private String uid;
    private String nomeAba;
    private Integer idCamposAuxiliares;
    private String nomeCampoAuxiliar;
    private String descricaoCampoAuxiliar;
    private String classe;
    private String tipo;
    /**
     * Secondary sort key: within the same ordemAgrupador, the sorted queries order fields by this
     * value, ascending.
     */
    private Integer ordem;
    /**
     * Primary sort key in the sorted queries, so fields of one group stay together; e.g. (group 1,
     * ordem 5) comes before (group 2, ordem 1).
     */
    private Integer ordemAgrupador;
    private boolean obrigatorio;
    private String auxiliar;
    private boolean ativo;
    private boolean mostrarNaListagem;
    private String descricaoAgrupador;
    /**
     * tiposEvento and tiposPedido hold codes that ListUtils.converterStringEmLista turns into a
     * list; a row whose value is empty is left out by the per-type filters rather than matching
     * every type.
     */
    private String tiposEvento;
    private String tiposPedido;
    /**
     * Checked only for presence: an inteiro or decimal field with a non-empty value here counts as
     * numerically configured, and the JSON builder passes it through as a string.
     */
    private String jsonConfiguracao;

    public String getJsonConfiguracao() {
        return jsonConfiguracao;
    }

    public void setJsonConfiguracao(String jsonConfiguracao) {
        this.jsonConfiguracao = jsonConfiguracao;
    }

    public String getTiposPedido() {
        return tiposPedido;
    }

    public void setTiposPedido(String tiposPedido) {
        this.tiposPedido = tiposPedido;
    }

    public String getTiposEvento() {
        return tiposEvento;
    }

    public void setTiposEvento(String tiposEvento) {
        this.tiposEvento = tiposEvento;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Integer getIdCamposAuxiliares() {
        return idCamposAuxiliares;
    }

    public void setIdCamposAuxiliares(Integer idCamposAuxiliares) {
        this.idCamposAuxiliares = idCamposAuxiliares;
    }

    public String getNomeCampoAuxiliar() {
        return nomeCampoAuxiliar;
    }

    public void setNomeCampoAuxiliar(String nomeCampoAuxiliar) {
        this.nomeCampoAuxiliar = nomeCampoAuxiliar;
    }

    public String getDescricaoCampoAuxiliar() {
        return descricaoCampoAuxiliar;
    }

    public void setDescricaoCampoAuxiliar(String descricaoCampoAuxiliar) {
        this.descricaoCampoAuxiliar = descricaoCampoAuxiliar;
    }

    public String getClasse() {
        return classe;
    }

    public void setClasse(String classe) {
        this.classe = classe;
    }

    public Integer getOrdemAgrupador() {
        return ordemAgrupador;
    }

    public void setOrdemAgrupador(Integer ordemAgrupador) {
        this.ordemAgrupador = ordemAgrupador;
    }

    public Integer getOrdem() {
        return ordem;
    }

    public void setOrdem(Integer ordem) {
        this.ordem = ordem;
    }

    public boolean isObrigatorio() {
        return obrigatorio;
    }

    public void setObrigatorio(boolean obrigatorio) {
        this.obrigatorio = obrigatorio;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getAuxiliar() {
        return auxiliar;
    }

    public void setAuxiliar(String auxiliar) {
        this.auxiliar = auxiliar;
    }

    public boolean isAtivo() {
        return ativo;
    }

    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }

    public String getDescricaoAgrupador() {
        return descricaoAgrupador;
    }

    public void setDescricaoAgrupador(String descricaoAgrupador) {
        this.descricaoAgrupador = descricaoAgrupador;
    }


    /**
     * Returns the active rows of one class, ordered by ordemAgrupador then ordem, both ascending;
     * the tipo-evento and tipo-pedido filters start from this list and keep its order.
     */
    public static List<CamposAuxiliares> listarPorNomeClasse(String nomeClasse) {
        try (Realm realm = RealmUtils.getRealm()) {
            // copyFromRealm detaches the results, which is needed because try-with-resources
            // closes the Realm on return, and managed objects could not be read after that.
            return realm.copyFromRealm(realm.where(CamposAuxiliares.class)
                    .equalTo("classe", nomeClasse)
                    .equalTo("ativo", true)
                    .sort("ordemAgrupador", Sort.ASCENDING, "ordem", Sort.ASCENDING)
                    .findAll());
        }
    }

    /**
     * Narrows listarPorNomeClasse in memory to fields whose tiposEvento list contains
     * codTipoEvento as an element; the result is a new list, possibly empty, in the same order.
     */
    public static List<CamposAuxiliares> listarByClasseAndCodTipoEvento(String classe, String codTipoEvento) {

        List<CamposAuxiliares> lstCampos = listarPorNomeClasse(classe);

        if (lstCampos.isEmpty()) return new ArrayList<>();

        List<CamposAuxiliares> lstCamposFiltroTipoEvento = new ArrayList<>();
        for (CamposAuxiliares campos : lstCampos) {

            String tiposEvento = campos.getTiposEvento();
            // A field with no tiposEvento is excluded, not treated as applying to all event types.
            if (Util.isEmpty(tiposEvento)) continue;

            List<String> lstTipoEventosCamposCof = ListUtils.converterStringEmLista(tiposEvento);
            if (lstTipoEventosCamposCof.contains(codTipoEvento)) {
                lstCamposFiltroTipoEvento.add(campos);
            }
        }
        return lstCamposFiltroTipoEvento;
    }


    /**
     * Returns active fields of the class whose tipo is one of five image-like values, including
     * both spellings of the smaller signature; ordering and detaching match listarPorNomeClasse.
     */
    public static List<CamposAuxiliares> listarCampoDeAnexoPorNomeClasse(String nomeClasse) {
        try (Realm realm = RealmUtils.getRealm()) {

            //@formatter:off
            return realm.copyFromRealm(realm.where(CamposAuxiliares.class)
                    .equalTo("classe", nomeClasse)
                    .equalTo("ativo", true)
                    .beginGroup()
                        .equalTo("tipo","foto").or()
                        .equalTo("tipo","imagem").or()
                        .equalTo("tipo","assinatura").or()
                        .equalTo("tipo","assinatura_menor").or()
                        .equalTo("tipo","assinaturamenor")
                    .endGroup()
                    .sort("ordemAgrupador", Sort.ASCENDING, "ordem", Sort.ASCENDING)
                    .findAll());
            //@formatter:on
        }
    }


    /**
     * Returns a detached copy of one active smaller-signature field of the class, or null when
     * none exists; no sort is applied, so with several matches it returns whichever row Realm
     * yields first.
     */
    public static CamposAuxiliares listarCampoFotoAssinaturaMenor(String nomeClasse) {
        try (Realm realm = RealmUtils.getRealm()) {
            //@formatter:off
            CamposAuxiliares campo = realm.where(CamposAuxiliares.class)
                    .equalTo("classe", nomeClasse)
                    .equalTo("ativo", true)
                    .beginGroup()
                        .equalTo("tipo","assinatura_menor").or()
                        .equalTo("tipo","assinaturamenor")
                        .endGroup()
                    .findFirst();
            //@formatter:on
            return campo != null ? realm.copyFromRealm(campo) : null;
        }
    }



    /**
     * True when the class has at least one active field; it reads the live results before the
     * Realm closes, so nothing is copied.
     */
    public static boolean temCamposAdicionaisPraClasse(String nomeClasse) {
        try (Realm realm = RealmUtils.getRealm()) {
            return !realm.where(CamposAuxiliares.class)
                    .equalTo("classe", nomeClasse)
                    .equalTo("ativo", true)
                    .findAll().isEmpty();
        }
    }

    /**
     * Only fields that also match codTipoPedido are considered, and the method returns true at the
     * first whose tipo is foto or imagem.
     */
    public static boolean temCamposFotoParaClasse(String nomeClasse, String codTipoPedido) {
        List<CamposAuxiliares> campos = listarByClasseAndCodTipoPedido(nomeClasse, codTipoPedido);

        for (CamposAuxiliares campo : campos) {
            if (campo.getTipo().equals("foto")) {
                return true;
            } else if (campo.getTipo().equals("imagem")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Narrower than temCamposFotoParaClasse: only tipo imagem counts, not foto.
     */
    public static boolean temCampoImagemParaClasse(String nomeClasse, String codTipoPedido) {
        List<CamposAuxiliares> campos = listarByClasseAndCodTipoPedido(nomeClasse, codTipoPedido);

        for (CamposAuxiliares campo : campos) {
            if (campo.getTipo().equals("imagem")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike the other checks, this one does not filter on ativo, so an inactive mandatory field
     * still makes it true; tipo pedido is ignored.
     */
    public static boolean temCamposAdicionaisObrigatorios(String nomeClasse) {
        try (Realm realm = RealmUtils.getRealm()) {
            return !realm.where(CamposAuxiliares.class)
                    .equalTo("classe", nomeClasse)
                    .equalTo("obrigatorio", true)
                    .findAll().isEmpty();
        }
    }

    /**
     * Together with valorDeleteUpdate, this identifies an existing record by idCamposAuxiliares
     * rather than by the locally generated uid.
     */
    @Override
    public String colunaDeleteUpdate() {
        return "idCamposAuxiliares";
    }

    @Override
    public String valorDeleteUpdate(CamposAuxiliares registro) {
        // String.valueOf on a null Integer yields the text null.
        return String.valueOf(registro.getIdCamposAuxiliares());
    }

    @Override
    public CamposAuxiliares criarByTokenizer(StringTokenizer input) {
        CamposAuxiliares campo = new CamposAuxiliares();
        campo.setUid(Util.gerarUId());
        campo.setIdCamposAuxiliares(MStringTokenizer.converterParaInt(input));
        campo.setNomeCampoAuxiliar(MStringTokenizer.converterParaString(input));
        campo.setDescricaoCampoAuxiliar(MStringTokenizer.converterParaString(input));
        campo.setClasse(MStringTokenizer.converterParaString(input));
        campo.setTipo(MStringTokenizer.converterParaString(input));
        campo.setOrdem(MStringTokenizer.converterParaInt(input));
        campo.setAuxiliar(MStringTokenizer.converterParaString(input));
        campo.setOrdemAgrupador(MStringTokenizer.converterParaInt(input));
        campo.setDescricaoAgrupador(MStringTokenizer.converterParaString(input));
        campo.setObrigatorio(MStringTokenizer.converterParaBoolean(input));
        campo.setAtivo(MStringTokenizer.converterParaBoolean(input));
        campo.setTiposEvento(MStringTokenizer.converterParaString(input));
        campo.setTiposPedido(MStringTokenizer.converterParaString(input));
        campo.setJsonConfiguracao(MStringTokenizer.converterParaString(input));
        return campo;
    }

    /**
     * Builds the fields for one class and tipo pedido as a JSON array string. The input is a JSON
     * object with classe and codTipoPedido keys, and each element copies the field's values under
     * the keys below.
     */
    public static String montarJsonCamposAuxiliaresFlutter(String input) {

        try {

            JSONObject inputJson = new JSONObject(input);
            String nomeClasse = inputJson.getString("classe");
            String codTipoPedido = inputJson.getString("codTipoPedido");

            // An empty codTipoPedido gives an empty array string, "[]", which differs from the
            // empty string returned on errors.
            if (Util.isEmpty(codTipoPedido)) {
                return new JSONArray().toString();
            }

            List<CamposAuxiliares> listaCampos = CamposAuxiliares.listarByClasseAndCodTipoPedido(nomeClasse, codTipoPedido);

            JSONArray array = new JSONArray();
            for (CamposAuxiliares campo : listaCampos) {

                JSONObject objeto = new JSONObject();
                objeto.put("rotulo", campo.getDescricaoCampoAuxiliar());
                objeto.put("identificador", campo.getNomeCampoAuxiliar());
                objeto.put("tipo", campo.getTipo());
                objeto.put("ordem", campo.getOrdem());
                objeto.put("obrigatorio", campo.isObrigatorio());
                objeto.put("ativo", campo.isAtivo());
                objeto.put("auxiliar", campo.getAuxiliar());
                objeto.put("classe", campo.getClasse());
                objeto.put("jsonConfiguracao", campo.getJsonConfiguracao());

                // Group description and order are nested under agrupador rather than set at the
                // top level of each element.
                JSONObject objetoAgrupador = new JSONObject();
                objetoAgrupador.put("descricao", campo.getDescricaoAgrupador());
                objetoAgrupador.put("ordem", campo.getOrdemAgrupador());
                objeto.put("agrupador", objetoAgrupador);

                array.put(objeto);
            }

            return array.toString();

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True when any field matching the class and tipo pedido is mandatory; unlike
     * temCamposAdicionaisObrigatorios, only active fields count here.
     */
    public static boolean temCamposAuxiliaresObrigatorio(String nomeClasse, String codTipoPedido) {

        List<CamposAuxiliares> listaCampos = CamposAuxiliares.listarByClasseAndCodTipoPedido(nomeClasse, codTipoPedido);
        for (CamposAuxiliares campos : listaCampos) {
            if (campos.isObrigatorio()) return true;
        }

        return false;
    }

    /**
     * Considers every active field of the class regardless of tipo pedido; the overload below
     * limits the check to one tipo pedido.
     */
    public static boolean temCamposAuxiliaresComConfiguracaoNumerica(String nomeClasse) {
        List<CamposAuxiliares> listaCampos = CamposAuxiliares.listarPorNomeClasse(nomeClasse);
        for (CamposAuxiliares campos : listaCampos) {
            if (temConfiguracaoNumerica(campos)) return true;
        }
        return false;
    }

    public static boolean temCamposAuxiliaresComConfiguracaoNumerica(String nomeClasse, String codTipoPedido) {
        List<CamposAuxiliares> listaCampos = CamposAuxiliares.listarByClasseAndCodTipoPedido(nomeClasse, codTipoPedido);
        for (CamposAuxiliares campos : listaCampos) {
            if (temConfiguracaoNumerica(campos)) return true;
        }
        return false;
    }

    /**
     * Both conditions are required: a numeric tipo without a jsonConfiguracao value does not
     * count.
     */
    private static boolean temConfiguracaoNumerica(CamposAuxiliares campos) {
        return ("inteiro".equals(campos.getTipo()) || "decimal".equals(campos.getTipo())) && !Util.isEmpty(campos.getJsonConfiguracao());
    }

    public static boolean existeParaClasseAndCodTipoPedido(String classe, String codTipoPedido) {

        // Returns before querying, so an empty code never matches.
        if (Util.isEmpty(codTipoPedido))
            return false;

        List<CamposAuxiliares> listaCampos = listarByClasseAndCodTipoPedido(classe, codTipoPedido);
        return !listaCampos.isEmpty();
    }

    /**
     * Applies the same in-memory filter as listarByClasseAndCodTipoEvento, but over tiposPedido: a
     * field matches only when its parsed list contains codTipoPedido, and rows with an empty value
     * never match.
     */
    public static List<CamposAuxiliares> listarByClasseAndCodTipoPedido(String classe, String codTipoPedido) {

        List<CamposAuxiliares> lstCampos = listarPorNomeClasse(classe);
        if (lstCampos.isEmpty()) return new ArrayList<>();
        List<CamposAuxiliares> lstCamposFiltroTipoPedido = new ArrayList<>();
        for (CamposAuxiliares campos : lstCampos) {

            String tiposPedido = campos.getTiposPedido();
            if (Util.isEmpty(tiposPedido)) continue;

            List<String> lstTiposPedidoCf003 = ListUtils.converterStringEmLista(tiposPedido);
            if (lstTiposPedidoCf003.contains(codTipoPedido)) {
                lstCamposFiltroTipoPedido.add(campos);
            }
        }

        return lstCamposFiltroTipoPedido;
    }
}
