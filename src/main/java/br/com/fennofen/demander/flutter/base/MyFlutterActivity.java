/*
 * Base for full-screen Flutter activities that reuse the pre-warmed print engine from the cache
 * rather than starting their own. On creation it opens the shared channel, sends the subclass's
 * method name and JSON, and then lets the subclass set up its handling. Once the first Flutter
 * frame is shown it asks for the location permission, and asks again each time the answer comes
 * back denied.
 */
package br.com.fennofen.demander.flutter.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;

import androidx.annotation.NonNull;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.infraestrutura.permissoes.Permissao;
import br.com.fennofen.demander.infraestrutura.permissoes.PermissaoController;
import br.com.fennofen.demander.infraestrutura.util.MyToast;
import br.com.fennofen.demander.infraestrutura.util.RString;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodChannel;

public abstract class MyFlutterActivity extends FlutterActivity {

    /**
     * Used only to recognise this class's own permission answer in onRequestPermissionsResult.
     */
    private static final int CODIGO_REQUEST_PERMISSAO = 8561;

    protected MethodChannel flutterChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.prepararJanelaParaSdkAtual(this);
        // Created after super.onCreate, which attaches the engine looked up by getCachedEngineId.
        // That engine has to be in FlutterEngineCache already, for example put there by
        // inicializarCache.
        flutterChannel = new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), CustomFlutterViewController.channelName);
        flutterChannel.invokeMethod(obterMethodName(), obterJsonDadosEnvio());
        conversacaoAndroidFlutter();
    }

    public abstract String obterJsonDadosEnvio();

    public abstract String obterMethodName();

    @Override
    public String getCachedEngineId() {
        return MyFlutterEngineCache.ENGINE_IMPRESSAO;
    }

    @Override
    public void onFlutterUiDisplayed() {
        reportFullyDrawn();
        new PermissaoController().setExecutarSeNaoPrecisarPermissao(null).exibirDialogSolicitarPermissao(
            this,
            Permissao.ACCESS_LOCATION_IMPRESSAO_PORTATIL(),
            false,
            CODIGO_REQUEST_PERMISSAO
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CODIGO_REQUEST_PERMISSAO) return;
        // An empty result array is ignored. Only a denied first permission shows the toast and
        // reopens the dialog, and this repeats for as long as the user keeps denying.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            MyToast.longoComFundoPreto(RString.obter(R.string.sem_permissao_location_captura_posicao_cliente), Gravity.BOTTOM);
            new PermissaoController().setExecutarSeNaoPrecisarPermissao(null).exibirDialogSolicitarPermissao(
                this,
                Permissao.ACCESS_LOCATION_IMPRESSAO_PORTATIL(),
                false,
                CODIGO_REQUEST_PERMISSAO
            );
        }
    }

    protected abstract void conversacaoAndroidFlutter();

}
