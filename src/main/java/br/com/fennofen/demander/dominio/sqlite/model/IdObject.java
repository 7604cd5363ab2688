package br.com.fennofen.demander.dominio.sqlite.model;

import java.io.Serializable;

/**
 * Base of the SQLite models: the row id of the local table (SQLLiteId) and the id the record has
 * on the server (idRetaguarda). A null or zero SQLLiteId means the record was never saved, so
 * CustomDAO.salvar inserts it instead of updating.
 */
public class IdObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer SQLLiteId;
    private Integer idRetaguarda;

    public Integer getSQLLiteId() {
        return SQLLiteId;
    }

    public void setSQLLiteId(Integer SQLLiteId) {
        this.SQLLiteId = SQLLiteId;
    }

    public Integer getIdRetaguarda() {
        return idRetaguarda;
    }

    public void setIdRetaguarda(Integer idRetaguarda) {
        this.idRetaguarda = idRetaguarda;
    }
}
