package br.com.fennofen.demander.negocio.ui.campos_auxiliares;

import android.content.Context;

import br.com.fennofen.demander.dominio.sqlite.DAO.CidadeDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cidade;

import java.util.ArrayList;
import java.util.List;

/**
 * Auxiliary field choosing one of the active cities (cidade type); the value is the city's code.
 */
public class CampoAdicCidade extends CampoAdicCombobox {

    public CampoAdicCidade(Context context) {
        super(context);
        List<String> descricoes = new ArrayList<>();
        List<String> codigos = new ArrayList<>();
        for (Cidade cidade : CidadeDAO.getInstance().ListarSomenteAtivos("")) {
            descricoes.add(cidade.getDescricaoComUF());
            codigos.add(cidade.getCodigo());
        }
        definirOpcoes(descricoes, codigos);
    }
}
