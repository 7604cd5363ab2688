/*
 * Immutable snapshot of the customer fields a document lookup can supply, built once through the
 * constructor and read through getters.
 */
package br.com.fennofen.demander.negocio.cliente.consulta_documento_pessoa;

public class DadosCamposClienteConsultaDocumento {

    private final String razaoSocialOuNome;
    private final String nomeFantasia;
    private final String ie;
    private final String dataNascimento;
    /**
     * Primitive, so it always holds true or false and has no unknown state.
     */
    private final boolean ativo;
    private final String endereco;
    private final String numero;
    private final String complemento;
    private final String bairro;
    private final String cep;
    /**
     * Boxed Integer, so it can hold null; callers that unbox it must check for null first.
     */
    private final Integer codCidade;
    /**
     * Neither trimmed nor defaulted, unlike the other text fields.
     */
    private final String codTipoClienteTributario;

    /**
     * Every text field except codTipoClienteTributario is trimmed, and a null becomes an empty
     * string, so the getters for those fields never return null; e.g. " Centro " is stored as
     * "Centro". codCidade and codTipoClienteTributario are kept exactly as given and may be null.
     */
    public DadosCamposClienteConsultaDocumento(final String razaoSocialOuNome, final String nomeFantasia, final String ie,
                                               final String dataNascimento, final boolean ativo, final String endereco,
                                               final String numero, final String complemento, final String bairro,
                                               final String cep, final Integer codCidade, final String codTipoClienteTributario) {
        this.razaoSocialOuNome = razaoSocialOuNome != null ? razaoSocialOuNome.trim() : "";
        this.nomeFantasia = nomeFantasia != null ? nomeFantasia.trim() : "";
        this.ie = ie != null ? ie.trim() : "";
        this.dataNascimento = dataNascimento != null ? dataNascimento.trim() : "";
        this.ativo = ativo;
        this.endereco = endereco != null ? endereco.trim() : "";
        this.numero = numero != null ? numero.trim() : "";
        this.complemento = complemento != null ? complemento.trim() : "";
        this.bairro = bairro != null ? bairro.trim() : "";
        this.cep = cep != null ? cep.trim() : "";
        this.codCidade = codCidade;
        this.codTipoClienteTributario = codTipoClienteTributario;
    }

    public String getRazaoSocialOuNome() {
        return razaoSocialOuNome;
    }

    public String getNomeFantasia() {
        return nomeFantasia;
    }

    public String getIe() {
        return ie;
    }

    public String getDataNascimento() {
        return dataNascimento;
    }

    public boolean isAtivo() {
        return ativo;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getNumero() {
        return numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public String getCep() {
        return cep;
    }

    public Integer getCodCidade() {
        return codCidade;
    }

    public String getCodTipoClienteTributario() {
        return codTipoClienteTributario;
    }
}
