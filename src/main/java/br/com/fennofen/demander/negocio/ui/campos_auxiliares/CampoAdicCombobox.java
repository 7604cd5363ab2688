/*
 * Stacks a label over a spinner whose positions map one-to-one to a parallel list of values. A
 * caller sets the auxiliar text and the pipe flag and then calls preencherDadosCombobox, while
 * subclasses pass their own lists to definirOpcoes. definirValor and obterValorDoCampo convert
 * between a stored value and a position through that list, and the required check reads the value.
 */
package br.com.fennofen.demander.negocio.ui.campos_auxiliares;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.DadosDiversos;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.interfaces.ICampoValidavel;

import java.util.ArrayList;
import java.util.List;

/**
 * Labelled list of options used as an auxiliary field (combobox types). The options come from the
 * field's auxiliar: with pipes it is the list itself ("Sim|Não|Talvez", each option its own value);
 * without, it names a DadosDiversos classificador (value = codigo, shown = descricao). The first
 * entry asks for a choice and stands for no value, which a required field does not accept.
 */
public class CampoAdicCombobox extends LinearLayout implements ICampoValidavel, ICampoAuxiliar {

    private final TextView tvLabel;
    private final Spinner spinner;
    /**
     * This list runs parallel to the adapter's texts. Index 0 holds "" for the prompt entry, then
     * one code follows per option, so a position reads its value directly.
     */
    private final List<String> valores = new ArrayList<>();
    private String textLabel = "Texto";
    private String nomeComponente = "";
    private boolean required = false;
    private String auxiliarDeDados = "";
    private boolean auxiliarComPipes = false;

    public CampoAdicCombobox(Context context) {
        super(context);
        setOrientation(VERTICAL);
        tvLabel = new TextView(context);
        tvLabel.setText(textLabel);
        spinner = new Spinner(context);
        addView(tvLabel);
        addView(spinner);
    }

    public void setTextLabel(String textLabel) {
        this.textLabel = textLabel;
        tvLabel.setText(textLabel);
    }

    @Override
    public String getTextLabel() {
        return textLabel;
    }

    public void setNomeComponente(String nomeComponente) {
        this.nomeComponente = nomeComponente;
    }

    public void setRequired() {
        required = true;
    }

    public void definirAuxiliarDeDados(String auxiliar) {
        // Null becomes empty so that split and the classifier lookup never receive null.
        this.auxiliarDeDados = auxiliar == null ? "" : auxiliar;
    }

    public void setAuxiliarComPipes(boolean auxiliarComPipes) {
        this.auxiliarComPipes = auxiliarComPipes;
    }

    /**
     * The auxiliar and the pipe flag are read only when this runs. They must be set first, and
     * changing them later has no effect until this is called again.
     */
    public void preencherDadosCombobox() {
        List<String> descricoes = new ArrayList<>();
        List<String> codigos = new ArrayList<>();
        if (auxiliarComPipes) {
            // The pipe is escaped because split takes a regex. Blank pieces are dropped and the
            // rest are trimmed, so " Sim | |Não" gives the options Sim and Não.
            for (String opcao : auxiliarDeDados.split("\\|")) {
                if (!opcao.trim().isEmpty()) {
                    descricoes.add(opcao.trim());
                    codigos.add(opcao.trim());
                }
            }
        } else {
            for (DadosDiversos dado : DadosDiversos.obterPorClassificador(auxiliarDeDados)) {
                descricoes.add(dado.getDescricao());
                codigos.add(dado.getCodigo());
            }
        }
        definirOpcoes(descricoes, codigos);
    }

    /** Replaces the options; descricoes are shown, codigos are the values. */
    protected void definirOpcoes(List<String> descricoes, List<String> codigos) {
        List<String> textos = new ArrayList<>();
        textos.add(RString.obter(R.string.selecione_uma_opcao));
        textos.addAll(descricoes);
        // Rebuilt together with the adapter so that both lists keep the same length and order.
        valores.clear();
        valores.add("");
        valores.addAll(codigos);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, textos);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    @Override
    public void setEnabled(boolean enabled) {
        spinner.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public boolean isCampoObrigatorioNaoPreenchido() {
        // Hidden or optional fields never count as missing.
        if (!required || getVisibility() != View.VISIBLE) {
            return false;
        }
        return obterValorDoCampo().isEmpty();
    }

    @Override
    public String obterNomeComponente() {
        return nomeComponente;
    }

    /** Selects the option with this value; an unknown value selects no option. */
    @Override
    public void definirValor(String valor) {
        // An unknown value gives -1, which is clamped to 0, the prompt entry. With values ["",
        // "Sim", "Não"], "Não" selects 2 and "X" selects 0.
        int posicao = valores.indexOf(valor == null ? "" : valor);
        spinner.setSelection(Math.max(posicao, 0));
    }

    @Override
    public String obterValorDoCampo() {
        int posicao = spinner.getSelectedItemPosition();
        // An empty spinner reports -1, which yields "".
        return posicao < 0 || posicao >= valores.size() ? "" : valores.get(posicao);
    }
}
