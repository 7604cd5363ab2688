package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/** A carrier of table Transportadora (sync key 29). */
@Getter
@Setter
public class Transportadora extends IdObject {

    private static final long serialVersionUID = 1L;

    private String codigo;
    private String descricao;
    private Boolean ativo;
    private String cnpj;
    private int codCidade;
    private String endereco;
    private String telefone;
    private int codTipoTransportadora;

    public String getCodigoAndDescricao() {
        return String.format("%1$s - %2$s", codigo, descricao);
    }

    /** The address followed by the phone, each only when filled; empty when neither is. */
    public String obterEnderecoCompleto() {
        StringBuilder sb = new StringBuilder();
        if (endereco != null && !endereco.trim().isEmpty())
            sb.append(endereco.trim());
        if (telefone != null && !telefone.trim().isEmpty()) {
            if (sb.length() > 0)
                sb.append(" - ");
            sb.append(telefone.trim());
        }
        return sb.toString();
    }
}
