package br.com.fennofen.demander.infraestrutura.realm.migration;

/**
 * A column for CriacaoColunaRealm: its name, its Java type and whether it is the primary key.
 */
public class ColunaRealm {
    private String nomeColuna;
    private Class<?> classe;
    private boolean chavePrimaria = false;

    public ColunaRealm comNomeColuna(String nomeColuna) {
        this.nomeColuna = nomeColuna;
        return this;
    }

    public ColunaRealm comClasse(Class<?> classe) {
        this.classe = classe;
        return this;
    }

    public ColunaRealm definirComoChavePrimaria() {
        this.chavePrimaria = true;
        return this;
    }

    public String getNomeColuna() {
        return nomeColuna;
    }

    public Class<?> getClasse() {
        return classe;
    }

    public boolean isChavePrimaria() {
        return chavePrimaria;
    }
}
