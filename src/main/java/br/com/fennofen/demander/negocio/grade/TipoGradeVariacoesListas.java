/*
 * Holds four separate lists of variation codes, one for each grid-type level from 1 to 4, and each
 * list starts out empty. The getters return the stored lists themselves, so whatever a caller adds
 * through them is kept in this object. getListaPeloNivel chooses a list by level number, and
 * temVariacoes tells whether any of the four lists has an entry.
 */
package br.com.fennofen.demander.negocio.grade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TipoGradeVariacoesListas implements Serializable {

    private List<String> codigosVariacoesTipoGrade1 = new ArrayList<>();
    private List<String> codigosVariacoesTipoGrade2 = new ArrayList<>();
    private List<String> codigosVariacoesTipoGrade3 = new ArrayList<>();
    private List<String> codigosVariacoesTipoGrade4 = new ArrayList<>();


    public List<String> getCodigosVariacoesTipoGrade1() {
        return codigosVariacoesTipoGrade1;
    }

    public List<String> getCodigosVariacoesTipoGrade2() {
        return codigosVariacoesTipoGrade2;
    }

    public List<String> getCodigosVariacoesTipoGrade3() {
        return codigosVariacoesTipoGrade3;
    }

    public List<String> getCodigosVariacoesTipoGrade4() {
        return codigosVariacoesTipoGrade4;
    }


    /**
     * Levels outside 1 to 4, such as 0 or 5, get a new empty list that is not stored in this
     * object, so anything added to it is lost.
     */
    public List<String> getListaPeloNivel(int nivel) {

        switch (nivel) {
            case 1:
                return getCodigosVariacoesTipoGrade1();

            case 2:
                return getCodigosVariacoesTipoGrade2();

            case 3:
                return getCodigosVariacoesTipoGrade3();

            case 4:
                return getCodigosVariacoesTipoGrade4();

            default:
                return new ArrayList<>();
        }

    }

    /**
     * The lists are checked from level 1 to level 4, and the first one that is not empty returns
     * true; the result is false only when all four are empty.
     */
    public boolean temVariacoes() {

        if (getCodigosVariacoesTipoGrade1().size() > 0) {
            return true;
        } else if (getCodigosVariacoesTipoGrade2().size() > 0) {
            return true;
        } else if (getCodigosVariacoesTipoGrade3().size() > 0) {
            return true;
        } else if (getCodigosVariacoesTipoGrade4().size() > 0) {
            return true;
        } else {
            return false;
        }

    }
}
