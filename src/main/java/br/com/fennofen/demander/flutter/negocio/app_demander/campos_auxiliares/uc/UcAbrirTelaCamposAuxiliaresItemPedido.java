/*
 * Opens the auxiliary-fields screen for an order item, after checking the photo permissions that
 * the order type's fields may need. The fluent setters fill the state first, and executar is
 * called last. executar either opens the screen directly or hands abrirTela to PermissaoController
 * as its callback. abrirTela packs the stored state into Intent extras. activity and produto must
 * be set before the screen opens, because abrirTela dereferences both.
 */
package br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.uc;

import android.app.Activity;
import android.content.Intent;

import br.com.fennofen.demander.dominio.realm.model.CamposAuxiliares;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.act.actAppDemanderCamposAuxiliaresItemPedido;
import br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.enums.CampoAuxiliarClasse;
import br.com.fennofen.demander.infraestrutura.permissoes.Permissao;
import br.com.fennofen.demander.infraestrutura.permissoes.PermissaoController;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;

import java.util.ArrayList;
import java.util.List;

public class UcAbrirTelaCamposAuxiliaresItemPedido {
    private Activity activity;
    private String jsonCampos;
    private Produto produto;
    private boolean isEdicaoBloqueada;
    private ConfigTipoPedido tipoPedido;

    public UcAbrirTelaCamposAuxiliaresItemPedido setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public UcAbrirTelaCamposAuxiliaresItemPedido setEdicaoBloqueada(boolean edicaoBloqueada) {
        isEdicaoBloqueada = edicaoBloqueada;
        return this;
    }

    public UcAbrirTelaCamposAuxiliaresItemPedido setJsonCampos(String jsonCampos) {
        this.jsonCampos = jsonCampos;
        return this;
    }

    public UcAbrirTelaCamposAuxiliaresItemPedido setProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    public UcAbrirTelaCamposAuxiliaresItemPedido setTipoPedido(ConfigTipoPedido tipoPedido) {
        this.tipoPedido = tipoPedido;
        return this;
    }

    public void executar() {

        // With gallery and camera both granted, the field types don't matter, so the screen opens
        // without querying the fields.
        boolean possuiPermissaoFoto = Permissao.ACCESS_GALLERY().isPermissaoAceita() && Permissao.ACCESS_CAMERA().isPermissaoAceita();

        if(possuiPermissaoFoto) {
            abrirTela();
            return;
        }

        // Otherwise, ask only for the permissions this order type's fields use: photo fields need
        // the camera, and image fields need the gallery. With no order type set, no field applies.
        String codTipoPedido = tipoPedido != null ? String.valueOf(tipoPedido.getCodTipoPedido()) : null;
        // The enum constant's name() ("itemPedido") is the class key used to look up this order
        // type's fields.
        boolean possuiCampoFoto = codTipoPedido != null && CamposAuxiliares.temCamposFotoParaClasse(CampoAuxiliarClasse.itemPedido.name(), codTipoPedido);
        boolean possuiCampoImagemString = codTipoPedido != null && CamposAuxiliares.temCampoImagemParaClasse(CampoAuxiliarClasse.itemPedido.name(), codTipoPedido);

        List<Permissao> permissoes = new ArrayList<>();
        if (possuiCampoFoto)
            permissoes.add(Permissao.ACCESS_CAMERA());

        if (possuiCampoImagemString)
            permissoes.add(Permissao.ACCESS_GALLERY());

        // Neither field kind is configured for this order type, so no permission is requested.
        if (permissoes.isEmpty()) {
            abrirTela();
            return;
        }

        // The list holds only the permissions the fields need; abrirTela is the callback to run if
        // none of them needs asking.
        new PermissaoController()
                .setExecutarSeNaoPrecisarPermissao(this::abrirTela)
                .exibirDialogSolicitarTodasPermissoesNaoAceitas(activity, permissoes);
    }

    private void abrirTela() {
        // The receiving screen reads these extra keys by name, so renaming one here breaks that
        // lookup.
        Intent intent = new Intent(activity, actAppDemanderCamposAuxiliaresItemPedido.class);
        intent.putExtra("jsonCamposAuxiliares", jsonCampos);
        intent.putExtra("codProduto", produto.getCodigo());
        intent.putExtra("somenteVisualizacao", isEdicaoBloqueada);
        // codTipoPedido is sent as a String and is left out entirely when no order type was set.
        if(tipoPedido != null)
            intent.putExtra("codTipoPedido", String.valueOf(tipoPedido.getCodTipoPedido()));
        // The caller's onActivityResult receives the outcome under ACT_CAMPOS_AUXILIARES_FLUTTER.
        activity.startActivityForResult(intent, RequestCode.ACT_CAMPOS_AUXILIARES_FLUTTER);
    }
}
