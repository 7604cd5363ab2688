package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/**
 * One action type done within a sales action (AcaoVenda, linked by uniqueIDAcaoVenda). DBHelper
 * builds its table from these fields (SqlUtils).
 */
@Getter @Setter
public class AcaoVendaDetalhamento extends IdObject {
    private static final long serialVersionUID = 1L;

    private String uniqueID;
    private String uniqueIDAcaoVenda;
    private String codTipoAcaoVenda;
    private boolean precisaExportar;
}
