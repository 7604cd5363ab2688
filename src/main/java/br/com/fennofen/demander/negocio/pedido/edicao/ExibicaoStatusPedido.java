/*
 * Shows the status description of the order being edited in a label and an edit field, and keeps
 * both hidden unless every check passes: the client must control order status, and the original
 * order must exist, have a status code, not need export and match a stored status. Set both views
 * through the chained setters before calling executar.
 */
package br.com.fennofen.demander.negocio.pedido.edicao;

import android.widget.TextView;

import br.com.fennofen.demander.dominio.sqlite.DAO.StatusDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Status;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.ui.MyEditText;
import br.com.fennofen.framework.util.ViewUtils;

public class ExibicaoStatusPedido {

    private MyEditText edtStatus;
    private TextView tvStatus;

    public ExibicaoStatusPedido setTvStatus(TextView tvStatus) {
        this.tvStatus = tvStatus;
        return this;
    }

    public ExibicaoStatusPedido setEdtStatus(MyEditText edtStatus) {
        this.edtStatus = edtStatus;
        return this;
    }

    public void executar() {
        // Hiding first means every early return below leaves both views hidden.
        ViewUtils.ocultarView(tvStatus);
        ViewUtils.ocultarView(edtStatus);

        if (Util.getClienteFennofen().getControlaStatusPedido() == false) {
            return;
        }

        if (PedidoEmEdicao.getInstance().getPedidoOriginal() == null) {
            return;
        }

        if (PedidoEmEdicao.getInstance().getPedidoOriginal().getCodStatus() == null) {
            return;
        }

        if (PedidoEmEdicao.getInstance().getPedidoOriginal().getPrecisaExportar()) {
            return;
        }

        // A code with no stored status returns null and keeps the views hidden.
        Status status =  StatusDAO.getInstance().FindOneByCodigo(PedidoEmEdicao.getInstance().getPedidoOriginal().getCodStatus());

        if (status == null) {
            return;
        }

        ViewUtils.exibirView(tvStatus);
        ViewUtils.exibirView(edtStatus);
        edtStatus.setText(status.getDescricao());
    }
}
