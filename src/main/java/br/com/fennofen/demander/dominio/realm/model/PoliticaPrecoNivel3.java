/*
 * Holds a third-level price policy entry under a level-2 code, with bounds, a default value, a
 * sequence and a calculation type, and builds it from a tokenized import line.
 * obterValorDefaultValido turns the stored default into a value checked against minimo and maximo.
 * Two Realm queries read rows ordered by ascending sequencia: one finds the first
 * PoliticaPrecoNivel1 with a given codigo, the other lists this class's entries under a codNivel2.
 * Update and delete handling keys on idPoliticaPrecoNivel3, while the primary key is a generated
 * uid.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.Util;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.Sort;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.List;
import java.util.StringTokenizer;

import static br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer.converterParaDouble;
import static br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer.converterParaInt;
import static br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer.converterParaString;
import static br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer.pular;

public class PoliticaPrecoNivel3 extends RealmObject implements iImportacaoRealm<PoliticaPrecoNivel3> {

    /**
     * Primary key, generated by Util.gerarUId in criarByTokenizer, so it must be unique among
     * stored rows and is separate from the imported id.
     */
    @PrimaryKey
    private String  uid;

    /**
     * Imported id read from position 0; colunaDeleteUpdate names this field.
     */
    private Integer idPoliticaPrecoNivel3;
    private String  codigo;
    @Index
    private String  codNivel2;
    private String  descricao;

    /**
     * Nothing enforces minimo <= maximo. In obterValorDefaultValido, minimo 5 and maximo 10 with a
     * default of -7 passes neither absolute test and is clamped to 5, while minimo 2 and maximo -5
     * with a default of 3 returns 3 unchanged.
     */
    private Double  minimo;
    private Double  maximo;
    private Double  valorDefault;
    /**
     * Indexed and used as the sort key in both queries below.
     */
    @Index
    private Integer sequencia;
    private String  tipoCalculo;


    //region Property(uid)
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
    //endregion

    //region Property(tipoCalculo)
    public String getTipoCalculo() {
        return tipoCalculo;
    }

    public void setTipoCalculo(String tipoCalculo) {
        this.tipoCalculo = tipoCalculo;
    }
    //endregion

    //region Property(idPoliticaPrecoNivel3)
    public Integer getIdPoliticaPrecoNivel3() {
        return idPoliticaPrecoNivel3;
    }

    public void setIdPoliticaPrecoNivel3(Integer idPoliticaPrecoNivel3) {
        this.idPoliticaPrecoNivel3 = idPoliticaPrecoNivel3;
    }
    //endregion

    //region Property(codigo)
    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }
    //endregion

    //region Property(codNivel2)
    public String getCodNivel2() {
        return codNivel2;
    }

    public void setCodNivel2(String codNivel2) {
        this.codNivel2 = codNivel2;
    }
    //endregion

    //region Property(descricao)
    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
    //endregion

    //region Property(minimo)
    public Double getMinimo() {
        return minimo;
    }

    public void setMinimo(Double minimo) {
        this.minimo = minimo;
    }
    //endregion

    //region Property(maximo)
    public Double getMaximo() {
        return maximo;
    }

    public void setMaximo(Double maximo) {
        this.maximo = maximo;
    }
    //endregion

    //region Property(valorDefault)
    public Double getValorDefault() {
        return valorDefault;
    }

    public void setValorDefault(Double valorDefault) {
        this.valorDefault = valorDefault;
    }
    //endregion

    //region Property(sequencia)
    public Integer getSequencia() {
        return sequencia;
    }

    public void setSequencia(Integer sequencia) {
        this.sequencia = sequencia;
    }
    //endregion

    //region methods
    public double obterValorDefaultValido() {
        // Returns valorDefault when it lies within minimo..maximo. Otherwise a bound is picked by
        // comparing absolute values, falling back to clamping into an ordered range when neither
        // comparison applies. With minimo 5 and maximo 10, a default of 12 gives 10, 3
        // gives 5 and 7 gives 7. All three fields are unboxed, so a null in any of them throws
        // NullPointerException.
        if( getValorDefault() >= getMinimo() && getValorDefault() <= getMaximo())
            return getValorDefault();
        else if( Math.abs(getValorDefault()) < Math.abs(getMinimo()))
            return getMinimo();
        else if( Math.abs(getValorDefault()) > Math.abs(getMaximo()))
            return getMaximo();
        else if( getMinimo() <= getMaximo())
            return getValorDefault() < getMinimo() ? getMinimo() : getMaximo();
        else
            return getValorDefault();
    }

    /**
     * Instance method that uses none of this object's fields, so it behaves the same on any
     * instance. Sorting by sequencia ascending before findFirst picks the row with the lowest
     * sequencia among those with that codigo, and Realm's findFirst gives null when none matches.
     */
    public PoliticaPrecoNivel1 obterPoliticaNivel1(Realm realm, String codigo) {
        return realm.where(PoliticaPrecoNivel1.class)
                .equalTo("codigo", codigo)
                .sort("sequencia", Sort.ASCENDING)
                .findFirst();
    }

    /**
     * Static; findAll returns Realm results in ascending sequencia order, empty rather than null
     * when no row has that codNivel2.
     */
    public static List<PoliticaPrecoNivel3> obterByCodNivel2(Realm realm, String codigo) {
        return  realm.where(PoliticaPrecoNivel3.class)
                .equalTo("codNivel2", codigo)
                .sort("sequencia", Sort.ASCENDING)
                .findAll();
    }
    //endregion

    //region :: Importação
    @Override
    public PoliticaPrecoNivel3 criarByTokenizer(StringTokenizer tokenizer) {
        // Returns a new unmanaged instance; this object is not modified.
        PoliticaPrecoNivel3 politicaNivel3 = new PoliticaPrecoNivel3();

        politicaNivel3.setUid(Util.gerarUId());
        // Each converter call consumes the next token in turn, so the call order fixes the input
        // column layout.
        politicaNivel3.setIdPoliticaPrecoNivel3(converterParaInt(tokenizer));//0
        // Position 1 is read past and not stored.
        pular(tokenizer);             //1
        politicaNivel3.setCodigo(converterParaString(tokenizer));     //2
        politicaNivel3.setCodNivel2(converterParaString(tokenizer));  //3
        politicaNivel3.setDescricao(converterParaString(tokenizer));  //4
        // Position 5 is maximo and position 6 is minimo, the reverse of their declaration order;
        // swapping these calls would invert the bounds used by obterValorDefaultValido.
        politicaNivel3.setMaximo(converterParaDouble(tokenizer));     //5
        politicaNivel3.setMinimo(converterParaDouble(tokenizer));     //6
        politicaNivel3.setValorDefault(converterParaDouble(tokenizer)); //7
        politicaNivel3.setSequencia(converterParaInt(tokenizer));     //8
        // Reading ends at position 9; later tokens remain unread.
        politicaNivel3.setTipoCalculo(converterParaString(tokenizer)); //9

        return politicaNivel3;
    }

    //endregion

    //region inicio :: Update/Delete
    @Override
    public String colunaDeleteUpdate() {
        // Returned as plain text, so it must keep matching the idPoliticaPrecoNivel3 field name.
        return "idPoliticaPrecoNivel3";
    }

    @Override
    public String valorDeleteUpdate(PoliticaPrecoNivel3 objetoImportacaoRealm) {
        // Uses the argument's id, not this one's; a null id becomes the text "null".
        return String.valueOf(objetoImportacaoRealm.getIdPoliticaPrecoNivel3());
    }
    //endregion
}
