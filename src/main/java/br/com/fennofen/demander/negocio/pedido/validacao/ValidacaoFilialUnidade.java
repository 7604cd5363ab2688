/*
 * When the additional setting requires it, confirms that the chosen branch unit is among the units
 * listed for the client. A unit that is not found raises ValidarFilialUnidadeException. With no
 * unit chosen, or with the setting off, nothing is checked.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.dominio.sqlite.DAO.FilialUnidadeDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.FilialUnidade;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.exceptions.ValidarFilialUnidadeException;

import java.util.List;

public class ValidacaoFilialUnidade {
    private Cliente cliente;
    private FilialUnidade filialUnidade;

    public ValidacaoFilialUnidade setFilialUnidade(FilialUnidade filialUnidade) {
        this.filialUnidade = filialUnidade;
        return this;
    }

    public ValidacaoFilialUnidade setCliente(Cliente cliente) {
        this.cliente = cliente;
        return this;
    }

    public void executar() throws Exception {
        if (filialUnidade == null
                || !ConfiguracoesAdicionais.getInstance().validarFilialUnidadeNoPedido()) {
            return;
        }

        FilialUnidadeDAO dao = FilialUnidadeDAO.getInstance();
        // The client's units come from the DAO listing filtered by this client.
        List<FilialUnidade> listaUnidadeDoCliente = dao.listar("", cliente).getLista();
        boolean filialFoiEncontrada = false;
        for (FilialUnidade currentFilialUnidade : listaUnidadeDoCliente) {
            // Units are matched by code alone, and the loop stops at the first match.
            if (currentFilialUnidade.getCodigo().equals(filialUnidade.getCodigo())) {
                filialFoiEncontrada = true;
                break;
            }
        }

        if (!filialFoiEncontrada) {
            throw new ValidarFilialUnidadeException(filialUnidade);
        }
    }

}
