/*
 * Stores generic code/description entries grouped by a classifier string in Realm, and its lookups
 * return detached copies so callers can use results after each method closes its Realm. Rows are
 * built from tokenized import lines by criarByTokenizer, and colunaDeleteUpdate with
 * valorDeleteUpdate name the imported id as the matching key. The two montarJson methods parse a
 * JSON request string, run one of the lookups and serialize only codigo and descricao into a JSON
 * array string.
 */
package br.com.fennofen.demander.dominio.realm.model;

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
import io.realm.annotations.PrimaryKey;

import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class DadosDiversos extends RealmObject implements iImportacaoRealm<DadosDiversos> {
	
	@PrimaryKey
    private String uid;
    private Integer idDadosDiversos;
    private String classificador;
    private String descricao;
    private String codigo;
    
    public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public Integer getIdDadosDiversos() {
		return idDadosDiversos;
	}

	public void setIdDadosDiversos(Integer idDadosDiversos) {
		this.idDadosDiversos = idDadosDiversos;
	}

	public String getClassificador() {
		return classificador;
	}

	public void setClassificador(String classificador) {
		this.classificador = classificador;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getCodigo() {
		return codigo;
	}

	public DadosDiversos setCodigo(String codigo) {
		this.codigo = codigo;
		return this;
	}

	/**
	 * Exact match on both classifier and code; returns null when no row matches.
	 */
	public static DadosDiversos obterPeloClassificadorECodigo(String classificador, String codigo) {
		try (Realm realm = RealmUtils.getRealm()) {
			DadosDiversos dadosDiversos = realm.where(DadosDiversos.class)
					.equalTo("classificador", classificador)
					.equalTo("codigo", codigo)
					.findFirst();
			if (dadosDiversos == null) return null;
			// The copy is detached from the Realm that try-with-resources closes; a managed object
			// returned here would be unusable once that Realm is closed.
			return realm.copyFromRealm(dadosDiversos);
		}
	}
	
	public static List<DadosDiversos> obterPorClassificador(String classificador){
		return CustomRealmQuerys.copiarTodosByColunaValor(DadosDiversos.class, "classificador", classificador);
	}

	public static List<DadosDiversos> obterPorClassificadorAndFiltroDigitado(String classificador, String filtroDigitado) {
		try (Realm realm = RealmUtils.getRealm()) {
            RealmQuery query = realm.where(DadosDiversos.class)
                    .equalTo("classificador", classificador);
            // With an empty filter every row of the classifier is returned; otherwise a row passes
            // if its code or description contains the text ignoring case, e.g. filter "ab" matches
            // codigo "XAB1".
            if (Util.isNotEmpty(filtroDigitado)) {
				query.beginGroup()
						.contains("codigo", filtroDigitado, Case.INSENSITIVE)
						.or()
						.contains("descricao", filtroDigitado, Case.INSENSITIVE)
						.endGroup();
			}
             RealmResults<DadosDiversos> result = query.findAll();
			if (result == null) return null;
			return realm.copyFromRealm(result);
		}
	}

	public static DadosDiversos obterUmPorClassificadorEDescricao(String classificador, String dadosDiversosParam) {
		try (Realm realm = RealmUtils.getRealm()) {
			DadosDiversos dadosDiversos = realm.where(DadosDiversos.class)
					.equalTo("classificador", classificador)
					.contains("descricao",dadosDiversosParam, Case.INSENSITIVE)
					.findFirst();
			if (dadosDiversos == null) return null;
			return realm.copyFromRealm(dadosDiversos);
		}
	}

	/**
	 * Unlike obterPeloClassificadorECodigo, the code is matched as a case-insensitive substring,
	 * so "1" can return a row with codigo "10"; only the first match comes back.
	 */
	public static DadosDiversos obterUmPorClassificadorECodigo(String classificador, String codigo) {
		try (Realm realm = RealmUtils.getRealm()) {
			DadosDiversos dadosDiversos = realm.where(DadosDiversos.class)
					.equalTo("classificador", classificador)
					.contains("codigo",codigo, Case.INSENSITIVE)
					.findFirst();
			if (dadosDiversos == null) return null;
			return realm.copyFromRealm(dadosDiversos);
		}
	}

    @Override
    public DadosDiversos criarByTokenizer(StringTokenizer st){
		// Tokens are consumed in the fixed order id, codigo, descricao, classificador, so the
		// import line must list fields in that order.
		Integer idDadosDiversos = MStringTokenizer.converterParaInt(st);
		
		DadosDiversos dadosDiversos = new DadosDiversos();
		dadosDiversos.setUid(Util.gerarUId());
		dadosDiversos.setIdDadosDiversos(idDadosDiversos);
		dadosDiversos.setCodigo(MStringTokenizer.converterParaString(st));
		dadosDiversos.setDescricao(MStringTokenizer.converterParaString(st));
		dadosDiversos.setClassificador(MStringTokenizer.converterParaString(st));
		return dadosDiversos;
	}

	@Override
	public String colunaDeleteUpdate() {
		return "idDadosDiversos";
	}

	@Override
	public String valorDeleteUpdate(DadosDiversos item) {
		// A null id yields the string "null".
		return String.valueOf(item.getIdDadosDiversos());
	}


    /**
     * Needs keys classificador and filtroDigitado; malformed JSON or a missing key throws, is
     * caught and yields "" rather than "[]". For {"classificador":"X","filtroDigitado":""} every X
     * row is returned as [{"codigo":...,"descricao":...}].
     */
    public static String montarJsonDadosDiversosFlutter(String params) {
		try {
		    JSONObject jsonRequest = new JSONObject(params);
			List<DadosDiversos> lista = obterPorClassificadorAndFiltroDigitado(jsonRequest.getString("classificador"), jsonRequest.getString("filtroDigitado"));
			JSONArray array = new JSONArray();
			for(DadosDiversos dadosDiversos :lista){
			    JSONObject json = new JSONObject();
                json.put("codigo",dadosDiversos.getCodigo());
                json.put("descricao",dadosDiversos.getDescricao());
                array.put(json);
            }
            return array.toString();
		} catch (Exception e){
			return "";
		}
    }

	/**
	 * Returns "[]" when nothing matches but "" on a parse failure or missing key, so callers can
	 * tell the two apart.
	 */
	public static String montarJsonDadosDiversosFlutterUmPorCodigo(String params) {
		try {
			JSONObject jsonRequest = new JSONObject(params);
			DadosDiversos dadosDiversos = obterUmPorClassificadorECodigo(jsonRequest.getString("classificador"), jsonRequest.getString("codigo"));
			JSONArray array = new JSONArray();
			if (dadosDiversos != null){
				JSONObject json = new JSONObject();
				json.put("codigo",dadosDiversos.getCodigo());
				json.put("descricao",dadosDiversos.getDescricao());
				array.put(json);
			}
			return array.toString();
		} catch (Exception e){
			return "";
		}
	}
}
