package br.com.fennofen.demander.negocio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import br.com.fennofen.demander.dominio.sqlite.DAO.OpcoesMetaPerspectivaDAO;
import br.com.fennofen.demander.dominio.sqlite.model.MetaPerspectiva;
import br.com.fennofen.demander.dominio.sqlite.model.OpcoesMetaPerspectiva;

import java.util.ArrayList;
import java.util.List;

/**
 * The periods that have goal values for one perspective, current month first
 * (OpcoesMetaPerspectiva.aplicaBuscaMesAtual), shown by their spinner text. It is empty until
 * setMetaPerspectiva is called. A perspective's goals always belong to a period, so there is no
 * "no period" entry and mostrarOpcaoDefault has no effect.
 */
public class MyMetaPerspectivaPeriodoSpinner extends Spinner {

    private List<OpcoesMetaPerspectiva> lista = new ArrayList<>();

    public MyMetaPerspectivaPeriodoSpinner(Context context, AttributeSet attrs, boolean mostrarOpcaoDefault) {
        super(context, attrs);
    }

    /** Reloads the periods of this perspective; a null perspective leaves no period. */
    public void setMetaPerspectiva(MetaPerspectiva metaPerspectiva) {
        List<OpcoesMetaPerspectiva> periodos = new ArrayList<>();
        if (metaPerspectiva != null) {
            for (OpcoesMetaPerspectiva opcao : OpcoesMetaPerspectivaDAO.getInstance().listaPerspectivaComValores()) {
                if (metaPerspectiva.getCodigo().equals(opcao.getCodPerspectiva())) {
                    periodos.add(opcao);
                }
            }
        }
        List<OpcoesMetaPerspectiva> ordenados = OpcoesMetaPerspectiva.aplicaBuscaMesAtual(periodos);
        lista = ordenados != null ? ordenados : new ArrayList<>();

        List<String> descricoes = new ArrayList<>();
        for (OpcoesMetaPerspectiva opcao : lista) {
            descricoes.add(opcao.getDescricaoExibicaoSpinner());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, descricoes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    public OpcoesMetaPerspectiva getObjetoSelecionado() {
        int posicao = getSelectedItemPosition();
        return posicao < 0 || posicao >= lista.size() ? null : lista.get(posicao);
    }

    /** Selects the period with the same perspective and dates; an unknown one leaves the selection. */
    public void setOpcoesMetaPerspectivaSelecionado(OpcoesMetaPerspectiva selecionado) {
        for (int i = 0; i < lista.size(); i++) {
            OpcoesMetaPerspectiva opcao = lista.get(i);
            if (opcao.getCodPerspectiva().equals(selecionado.getCodPerspectiva())
                    && opcao.getDataInicio().equals(selecionado.getDataInicio())
                    && opcao.getDataFim().equals(selecionado.getDataFim())) {
                setSelection(i);
                return;
            }
        }
    }
}
