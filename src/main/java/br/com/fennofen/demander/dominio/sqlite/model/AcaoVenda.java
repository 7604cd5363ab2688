package br.com.fennofen.demander.dominio.sqlite.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * A sales action registered for a client, tied to an order or to a visit without sale. DBHelper
 * builds its table from these fields (SqlUtils), so each field is a column of the same name.
 */
@Getter @Setter
public class AcaoVenda extends IdObject {
    private static final long serialVersionUID = 1L;

    private String uniqueID;
    private String uniqueIDPedido;
    private int idClienteFennofen;
    private int codVendedor;
    private Date dataHora;
    private String cpfCnpjCliente;
    private int codCliente;
    private boolean nenhumaAcaoRealizada;
    private boolean precisaExportar;
    private int sqlLiteIdVisitaSemVenda;
    private String uniqueIdCliente;

    public void setSqlLiteIdVisita(int sqlLiteIdVisitaSemVenda) {
        this.sqlLiteIdVisitaSemVenda = sqlLiteIdVisitaSemVenda;
    }
}
