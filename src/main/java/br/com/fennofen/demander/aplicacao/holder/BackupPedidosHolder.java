package br.com.fennofen.demander.aplicacao.holder;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Views of one row of the order backup list (row_pedidos_txt_local).
 */
public class BackupPedidosHolder {
    public TextView dadosCliente;
    public TextView dadosPedido;
    public TextView dadosPedido2;
    public CheckBox cbEnviar;
}
