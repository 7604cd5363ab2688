package br.com.fennofen.demander.negocio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.DAO.MetaPerspectivaDAO;
import br.com.fennofen.demander.dominio.sqlite.model.MetaPerspectiva;
import br.com.fennofen.demander.infraestrutura.util.RString;

import java.util.ArrayList;
import java.util.List;

/**
 * The active goal perspectives, by description. With mostrarOpcaoDefault the first entry asks for a
 * choice and stands for no perspective.
 */
public class MyMetaPerspectivaSpinner extends Spinner {

    private final List<MetaPerspectiva> lista = new ArrayList<>();

    public MyMetaPerspectivaSpinner(Context context, AttributeSet attrs, boolean mostrarOpcaoDefault) {
        super(context, attrs);

        List<String> descricoes = new ArrayList<>();
        if (mostrarOpcaoDefault) {
            lista.add(null);
            descricoes.add(RString.obter(R.string.selecione_uma_opcao));
        }
        for (MetaPerspectiva perspectiva : MetaPerspectivaDAO.getInstance().ListarSomenteAtivos("")) {
            lista.add(perspectiva);
            descricoes.add(perspectiva.getDescricao());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, descricoes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    /** The chosen perspective, or null with nothing to choose or the default entry chosen. */
    public MetaPerspectiva getObjetoSelecionado() {
        int posicao = getSelectedItemPosition();
        return posicao < 0 || posicao >= lista.size() ? null : lista.get(posicao);
    }

    /** Selects the perspective with the same code; an unknown one leaves the selection as it is. */
    public void setMetaPerspectivaSelecionado(MetaPerspectiva metaPerspectiva) {
        if (metaPerspectiva == null) {
            return;
        }
        for (int i = 0; i < lista.size(); i++) {
            if (lista.get(i) != null && lista.get(i).getCodigo().equals(metaPerspectiva.getCodigo())) {
                setSelection(i);
                return;
            }
        }
    }
}
