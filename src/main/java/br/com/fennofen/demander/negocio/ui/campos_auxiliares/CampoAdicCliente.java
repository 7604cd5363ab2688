/*
 * Fills a combobox field with the active clients of the seller selected when the field is built.
 * Each option shows the code and trade name, and its value is the client's code.
 */
package br.com.fennofen.demander.negocio.ui.campos_auxiliares;

import android.content.Context;

import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.infraestrutura.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Auxiliary field choosing one of the selected seller's active clients (cliente type); the value is
 * the client's code.
 */
public class CampoAdicCliente extends CampoAdicCombobox {

    public CampoAdicCliente(Context context) {
        super(context);
        List<String> descricoes = new ArrayList<>();
        List<String> codigos = new ArrayList<>();
        // The list is read once, here in the constructor, so a later change of the selected seller
        // does not refresh the options.
        List<Cliente> clientes = ClienteDAO.getInstance()
                .listar(Util.getVendedorSelecionado(), "", "", "", true, false, false, "", false, "")
                .getLista();
        for (Cliente cliente : clientes) {
            descricoes.add(cliente.getCodigoENomeFantasia());
            codigos.add(cliente.getCodigo());
        }
        // definirOpcoes puts the prompt entry ahead of these, so client i sits at spinner position
        // i+1.
        definirOpcoes(descricoes, codigos);
    }
}
