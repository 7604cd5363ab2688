/*
 * Models sales divisions stored in Realm, with a code lookup through CustomRealmQuerys, an
 * asynchronous filtered listing on a caller-owned Realm, two display strings and the import hooks
 * shared with the other imported models.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.realm.CustomRealmQuerys;
import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.StringTokenizer;

public class DivisaoVendas extends RealmObject  implements iImportacaoRealm<DivisaoVendas> {

	@PrimaryKey
	private String uid;

	/**
	 * Imported id named by colunaDeleteUpdate for matching; the uid is generated per import.
	 */
	private int idDivisaoVendas;
	private String codigo;
	private String descricao;
	private int ativo;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getIdDivisaoVendas() {
		return idDivisaoVendas;
	}

	public void setIdDivisaoVendas(int idDivisaoVendas) {
		this.idDivisaoVendas = idDivisaoVendas;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public int getAtivo() {
		return ativo;
	}

	public void setAtivo(int ativo) {
		this.ativo = ativo;
	}
	
	public static DivisaoVendas obterPeloCodigo(String codigoDivisaoVendas) {
		// The helper returns a RealmObject, which is cast back to DivisaoVendas; a null result is
		// returned as null.
		RealmObject divisaoVendas = CustomRealmQuerys.copiarPrimeiroByColunaValor(DivisaoVendas.class, "codigo", codigoDivisaoVendas);
		if(divisaoVendas != null) {
			return ((DivisaoVendas) divisaoVendas);
		}
		return null;
	}

	/**
	 * Lists only divisions with ativo 1, sorted by codigo; the filter matches description or code
	 * as a case-insensitive substring. findAllAsync returns live results filled in later, so the
	 * passed Realm must stay open while they are used.
	 */
	public static RealmResults<DivisaoVendas> listarPorDescricao(Realm realm, String filtroDescricao) {
		RealmQuery query = realm.where(DivisaoVendas.class)
				.equalTo("ativo", 1);

		if (Util.isNotEmpty(filtroDescricao)) {
			query.beginGroup()
					.contains("descricao", filtroDescricao, Case.INSENSITIVE)
					.or()
					.contains("codigo", filtroDescricao, Case.INSENSITIVE)
					.endGroup();
		}
		return query.sort("codigo").findAllAsync();
	}

	/**
	 * Produces the same text as getCodigoAndDescricao, e.g. "10 - Norte"; a null field prints as
	 * "null".
	 */
	public String obterDecricaoExibicao() {
		return this.getCodigo() + " - " + this.getDescricao();
	}

	@Override
	public DivisaoVendas criarByTokenizer(StringTokenizer st) {

		// Token order is id, codigo, descricao, ativo.
		Integer idReferenciaImportacao = MStringTokenizer.converterParaInt(st);

		DivisaoVendas divisaoVendas = new DivisaoVendas();
		divisaoVendas.setUid(Util.gerarUId());
		divisaoVendas.setIdDivisaoVendas(idReferenciaImportacao);
		divisaoVendas.setCodigo(MStringTokenizer.converterParaString(st));
		divisaoVendas.setDescricao(MStringTokenizer.converterParaString(st));
		divisaoVendas.setAtivo(MStringTokenizer.converterParaInt(st));

		return divisaoVendas;
	}

	@Override
	public String colunaDeleteUpdate() {
		return "idDivisaoVendas";
	}

	@Override
	public String valorDeleteUpdate(DivisaoVendas item) {
		return String.valueOf(item.getIdDivisaoVendas());
	}

	public String getCodigoAndDescricao() {
		return String.format("%1$s - %2$s", this.codigo, this.descricao);
	}
}
