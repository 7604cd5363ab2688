/*
 * Activity that hosts the Flutter grid screen. It reads the product and the entry mode from its
 * intent extras, builds the controller with its own Flutter engine and starts it. Any failure
 * during setup is shown as an alert.
 */
package br.com.fennofen.demander.flutter.negocio.grade_produto;

import android.os.Bundle;

import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;

import io.flutter.embedding.android.FlutterActivity;

import java.io.Serializable;

public class actGradeProduto extends FlutterActivity {

    private GradeProdutoController gradeProdutoControllerTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.prepararJanelaParaSdkAtual(this);

        try {
            Serializable serCategoria = getIntent().getSerializableExtra("produto");
            // If this extra is missing, the mode is null and every recalculation or save returns
            // an empty string.
            GradeProdutoController.TipoTelaEntrada tipoTelaEntrada = (GradeProdutoController.TipoTelaEntrada) getIntent().getSerializableExtra("tipoTelaEmissao");
            // A "produto" extra of another type throws ClassCastException here, which is caught
            // and shown as an alert.
            Produto produto = (Produto) serCategoria;

            gradeProdutoControllerTask = new GradeProdutoController()
                    .setActivityReference(actGradeProduto.this)
                    .setProduto(produto)
                    .setTipoTelaEntrada(tipoTelaEntrada)
                    .setFlutterEngine(getFlutterEngine());

            gradeProdutoControllerTask.inicializarController();

        } catch (Exception ex) {
            MetodosBaseActivity.ExibeExceptionAlert(this, ex);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
