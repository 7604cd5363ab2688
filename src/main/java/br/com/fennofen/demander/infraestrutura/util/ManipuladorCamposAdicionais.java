/*
 * Moves values between a JSON string and the auxiliary field views inside one LinearLayout.
 * Callers set the layout and JSON through the fluent comLinearLayout and comJsonDosCampos calls
 * before using any other method. Each child's JSON key is the part of its component name before
 * the first '_', for both filling and collecting. validarCamposAuxiliares first rewrites
 * jsonDosCampos from the screen, then checks required fields, and then checks numeric limits
 * against that fresh JSON, so the stored string is replaced as a side effect.
 */
package br.com.fennofen.demander.infraestrutura.util;

import android.view.View;
import android.widget.LinearLayout;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.CamposAuxiliares;
import br.com.fennofen.demander.negocio.campos_auxiliares.uc.UcValidarConfiguracaoCampoAuxiliarNumerico;
import br.com.fennofen.demander.negocio.ui.campos_auxiliares.CampoAdicLabel;
import br.com.fennofen.demander.negocio.ui.campos_auxiliares.ICampoAuxiliar;
import br.com.fennofen.framework.interfaces.ICampoValidavel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ManipuladorCamposAdicionais {

    private LinearLayout linearLayout = null;

    /**
     * Shared between filling and validation; validation replaces it with the values currently on
     * screen.
     */
    private String jsonDosCampos = "";

    public ManipuladorCamposAdicionais() {
    }

    public ManipuladorCamposAdicionais comLinearLayout(LinearLayout linearLayout) {
        this.linearLayout = linearLayout;
        return this;
    }

    public ManipuladorCamposAdicionais comJsonDosCampos(String jsonDosCampos) {
        this.jsonDosCampos = jsonDosCampos;
        return this;
    }

    private JSONObject obterJsonObjectDaStringJson() throws Exception {
        if (!Util.isEmpty(jsonDosCampos)) {
            return new JSONObject(this.jsonDosCampos);
        }
        return null;
    }

    /**
     * Returns the layout unchanged when there is no JSON or no layout. Fields whose key is absent
     * from the JSON keep their current value.
     */
    public LinearLayout preencherCamposDoLayout() throws Exception {

        JSONObject jsonObject = obterJsonObjectDaStringJson();

        if (jsonObject == null || linearLayout == null)
            return linearLayout;

        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            // Grouping labels are section headers and have no value to fill.
            if ((linearLayout.getChildAt(i) instanceof CampoAdicLabel) && ((CampoAdicLabel) linearLayout.getChildAt(i)).isAgrupador())
                continue;

            if (linearLayout.getChildAt(i) instanceof ICampoAuxiliar) {

                // Example: a component named "peso_2" reads the key "peso".
                String[] itens = ((ICampoAuxiliar) linearLayout.getChildAt(i)).obterNomeComponente().split(Pattern.quote("_"));
                if (jsonObject.has(itens[0])) {
                    ((ICampoAuxiliar) linearLayout.getChildAt(i)).definirValor(jsonObject.getString(itens[0]));
                }
            }
        }
        return linearLayout;
    }

    public void validarCamposObrigatorios() throws Exception {
        validarCamposAuxiliares();
    }

    public void validarCamposAuxiliares() throws Exception {

        if(linearLayout == null)
            return;

        // Must run before validarValoresMinimosEMaximos, which parses jsonDosCampos and would
        // otherwise check stale or empty values.
        jsonDosCampos = obterJsonDeCampos();

        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            if (!(linearLayout.getChildAt(i) instanceof ICampoValidavel))
                continue;
            ICampoValidavel campo = ((ICampoValidavel) linearLayout.getChildAt(i));
            // Hidden fields are skipped even when required; the first visible empty one stops
            // validation with its label in the message.
            if (linearLayout.getChildAt(i).getVisibility() == View.VISIBLE && campo.isCampoObrigatorioNaoPreenchido()) {
                RStringException.lancarETryedExceptionSemSentry(R.string.nao_preenchido, campo.getTextLabel());
            }
        }
        validarValoresMinimosEMaximos();
    }

    private void validarValoresMinimosEMaximos() throws Exception {
        JSONObject jsonObject = obterJsonObjectDaStringJson();

        if (jsonObject == null || linearLayout == null)
            return;

        List<CamposAuxiliares> camposAuxiliares = new ArrayList<>();
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View viewFilho = linearLayout.getChildAt(i);
            // Only children tagged with their CamposAuxiliares configuration take part in the
            // numeric limit check.
            if (viewFilho instanceof ICampoAuxiliar && viewFilho.getTag() instanceof CamposAuxiliares) {
                camposAuxiliares.add((CamposAuxiliares) viewFilho.getTag());
            }
        }

        new UcValidarConfiguracaoCampoAuxiliarNumerico(camposAuxiliares, jsonObject).executar();
    }


    /**
     * linearLayout must be set, since getChildCount runs before the null check inside the loop.
     */
    public String obterJsonDeCampos() throws Exception {

        JSONObject detalhes = new JSONObject();
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            if (linearLayout != null && linearLayout.getChildAt(i) instanceof ICampoAuxiliar) {
                ICampoAuxiliar campo = (ICampoAuxiliar) linearLayout.getChildAt(i);
                String[] itens = campo.obterNomeComponente().split(Pattern.quote("_"));
                // Children whose names share the same prefix write the same key, so the last one
                // in layout order wins.
                detalhes.put(itens[0], campo.obterValorDoCampo());
            }
        }

        return detalhes.toString();
    }
}
