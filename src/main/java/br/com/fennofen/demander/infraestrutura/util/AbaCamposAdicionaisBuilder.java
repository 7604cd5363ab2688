/*
 * Adds an optional tab of extra fields to a TabHost and tracks whether that tab was opened. The
 * fluent setters supply the TabHost, Context and class name, and all must be set before
 * adicionarAbaNoTabHost. Each check asks CamposAuxiliares about that class name, so the tab is
 * added, and can count as ready, only when the class has extra fields.
 */
package br.com.fennofen.demander.infraestrutura.util;

import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.activities.actAbaCamposAdicionais;
import br.com.fennofen.demander.dominio.realm.model.CamposAuxiliares;

public class AbaCamposAdicionaisBuilder {
    private TabHost tabHost;
    private Context context;
    public static final String TAG_ABA_CAMPOS_ADICIONAIS = "aba_campos_adicionais";
    private boolean abriuAbaCamposAdicionais = false;
    private String nomeClasse;

    public AbaCamposAdicionaisBuilder comTabHost(TabHost tabHost){
        this.tabHost = tabHost;
        return this;
    }

    public AbaCamposAdicionaisBuilder comContext(Context context){
        this.context = context;
        return this;
    }

    public AbaCamposAdicionaisBuilder comNomeClasse(String nomeClasse){
        this.nomeClasse = nomeClasse;
        return this;
    }

    public void adicionarAbaNoTabHost(){
        // Adds nothing when the class has no extra fields. Otherwise the tab launches
        // actAbaCamposAdicionais, passing the class name under the extra "classeCamposAuxiliares".
        if(CamposAuxiliares.temCamposAdicionaisPraClasse(nomeClasse)) {
            Intent intent = new Intent(context, actAbaCamposAdicionais.class);
            intent.putExtra("classeCamposAuxiliares", nomeClasse);
            tabHost.addTab(tabHost.newTabSpec(TAG_ABA_CAMPOS_ADICIONAIS)
                    .setIndicator(context.getString(R.string.adicionais),
                            context.getResources().getDrawable(R.layout.img_aba_adicionais))
                    .setContent(intent));
        }
    }

    public static boolean isOcultarTabHost(String idTabHost){
        return false;
    }

    public void setAbriuAbaCamposAdicionais(String idTabHost){
        // Only this tab's tag sets the flag, and nothing here clears it; a null id throws
        // NullPointerException.
        if(idTabHost.equals(TAG_ABA_CAMPOS_ADICIONAIS)){
            abriuAbaCamposAdicionais = true;
        }
    }

    public boolean abaProntaParaExecutarAcao() {
        // False when the class has no extra fields; otherwise true only once the tab has been
        // opened.
        if(CamposAuxiliares.temCamposAdicionaisPraClasse(nomeClasse))
            return abriuAbaCamposAdicionais;
        return false;
    }

    public boolean temCamposAdicionaisObrigatoriosParaClasse(){
        if(CamposAuxiliares.temCamposAdicionaisPraClasse(nomeClasse))
            return CamposAuxiliares.temCamposAdicionaisObrigatorios(nomeClasse);
        return false;
    }
}
