/*
 * Holds one branch's identity and contact data plus the validarCotaCarregamento and
 * tiposFreteLiberados settings, with a single helper that builds its label.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/** A branch of the company, table FilialUnidade (sync key 05). */
@Getter
@Setter
public class FilialUnidade extends IdObject {

    private static final long serialVersionUID = 1L;

    private String codigo;
    private String descricao;
    private Boolean ativo;
    private String cpfCnpj;
    private String razaoSocial;
    private String nomeFantasia;
    private String IE;
    private String endereco;
    private String cidade;
    private String telefones;
    private String email;
    private String site;
    private boolean validarCotaCarregamento;
    private String tiposFreteLiberados;

    /**
     * Positional format: codigo 01 with descricao Matriz gives 01 - Matriz, and a null field is
     * printed as null.
     */
    public String getCodigoAndDescricao() {
        return String.format("%1$s - %2$s", codigo, descricao);
    }
}
