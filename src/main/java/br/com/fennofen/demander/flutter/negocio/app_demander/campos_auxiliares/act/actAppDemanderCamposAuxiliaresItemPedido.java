/*
 * Edits the auxiliary fields of one order item. The launching intent supplies the order type, the
 * product, the current fields JSON and a read-only flag. The open order supplies the number used
 * in the file name. On save, the fields go back to the caller as a JSON result on the same intent.
 */
package br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.ctrl.CtrlCamposAuxiliaresItemPedido;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

import org.json.JSONObject;

public class actAppDemanderCamposAuxiliaresItemPedido
        extends actAppDemanderCamposAuxiliaresCustom<CtrlCamposAuxiliaresItemPedido> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ctrlCamposAuxiliares = new CtrlCamposAuxiliaresItemPedido(this);

        ctrlCamposAuxiliares.codTipoPedido =
                getIntent().getStringExtra("codTipoPedido");

        ctrlCamposAuxiliares.codProduto =
                getIntent().getStringExtra("codProduto");

        ctrlCamposAuxiliares.jsonDosCampos =
                getIntent().getStringExtra("jsonCamposAuxiliares");

        ctrlCamposAuxiliares.somenteVisualizacao =
                getIntent().getBooleanExtra("somenteVisualizacao", false);

        // Joins the order number and the product code with an underscore, so order 42 and product
        // "P7" give "42_P7".
        ctrlCamposAuxiliares.nomeAdicionalDoArquivo =
                String.format("%s_%s",
                        PedidoEmEdicao.getInstance().getNumPedido().toString(),
                        getIntent().getStringExtra("codProduto"));

        ctrlCamposAuxiliares.adicionarCabecalhoRodape = true;

        // Counts as a new record only when the order is not being edited and no fields JSON
        // arrived. An edited order or a non-empty JSON makes it false.
        ctrlCamposAuxiliares.isNovoCadastro =
                (!PedidoEmEdicao.getInstance().isEdicao()) &&
                        (Util.isEmpty(ctrlCamposAuxiliares.jsonDosCampos));

        // The controller fields are all set before this call because the base class reads the
        // controller for the engine and the parameters.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onClickSalvar(@Nullable String jsonCamposAuxiliares) {
        try {
            JSONObject json = new JSONObject();
            json.put("codProduto", ctrlCamposAuxiliares.codProduto);
            json.put("jsonCamposAuxiliares", jsonCamposAuxiliares);

            Intent intent = getIntent();
            // Wraps product and fields as {"codProduto":"P7","jsonCamposAuxiliares":"..."} so the
            // caller knows which item the fields belong to. The fields stay a string inside the
            // object.
            intent.putExtra("cenarioJsonCamposAuxiliares", json.toString());

            setResult(Activity.RESULT_OK, intent);

            super.onClickSalvar(jsonCamposAuxiliares);
        } catch (Exception e) {
            // If building the result fails, an alert is shown and the base save, which closes the
            // screen, is not reached.
            MetodosBaseActivity.ExibeExceptionAlert(this, e);
        }
    }
}
