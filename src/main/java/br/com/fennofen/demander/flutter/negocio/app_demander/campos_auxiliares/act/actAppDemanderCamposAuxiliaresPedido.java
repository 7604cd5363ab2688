/*
 * Shows the auxiliary fields of the whole open order, taking the fields, order type, read-only
 * state and number from the open order rather than from the intent. The activity can run embedded
 * in a parent activity whose tab content holds it. Much of the code reapplies system-bar handling
 * and forces relayouts of both windows so the Flutter view gets correct insets and size. Bar
 * restoration starts at create, first Flutter frame, resume, post-resume and focus gain, and stops
 * in onDestroy. Cancelling from Flutter asks the order screen to confirm closing.
 */
package br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.fennofen.demander.aplicacao.activities.actPedidoCad;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.ctrl.CtrlCamposAuxiliaresPedido;
import br.com.fennofen.demander.infraestrutura.util.RestauradorBarrasDoSistemaEmbutido;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class actAppDemanderCamposAuxiliaresPedido
        extends actAppDemanderCamposAuxiliaresCustom<CtrlCamposAuxiliaresPedido> {

    /**
     * One restorer serves the whole activity. It is started many times and stopped only when the
     * activity is destroyed.
     */
    private final RestauradorBarrasDoSistemaEmbutido restauradorBarras =
            new RestauradorBarrasDoSistemaEmbutido();
    /**
     * Limits the one-pixel viewport nudge to a single run per activity instance.
     */
    private boolean jaAtualizouViewportDoFlutter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ctrlCamposAuxiliares = new CtrlCamposAuxiliaresPedido(this);

        ctrlCamposAuxiliares.jsonDosCampos =
                PedidoEmEdicao.getInstance().getJsonCamposAuxiliares();

        ctrlCamposAuxiliares.codTipoPedido =
                PedidoEmEdicao.getInstance().getCodConfigTipoPedido();

        ctrlCamposAuxiliares.somenteVisualizacao =
                PedidoEmEdicao.getInstance().isEdicaoBloqueada();

        // The status bar is kept on this screen.
        ctrlCamposAuxiliares.removerStatusBar = false;

        ctrlCamposAuxiliares.nomeAdicionalDoArquivo =
                PedidoEmEdicao.getInstance().getNumPedido().toString();

        // Any order not in edit mode counts as new, whether or not fields JSON already exists.
        ctrlCamposAuxiliares.isNovoCadastro =
                !PedidoEmEdicao.getInstance().isEdicao();

        super.onCreate(savedInstanceState);
        // Restoration is started once the Flutter activity is created, then restarted at each
        // later lifecycle point.
        iniciarRestauracaoDasBarrasDoSistema();
    }

    @Override
    public void onFlutterUiDisplayed() {
        super.onFlutterUiDisplayed();
        iniciarRestauracaoDasBarrasDoSistema();
        // The first displayed frame is where the viewport nudge gets its chance to run.
        forcarNovoLeiauteDoFlutterAposPrimeiraExibicao();
    }

    @Override
    protected void onResume() {
        super.onResume();
        iniciarRestauracaoDasBarrasDoSistema();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        iniciarRestauracaoDasBarrasDoSistema();
        View decorView = getWindow().getDecorView();
        // The relayout runs on the next frame and again 64 ms later, so it also catches changes
        // queued during resume.
        decorView.post(this::forcarLeiauteAposFlutterReaplicarAsBarras);
        decorView.postDelayed(this::forcarLeiauteAposFlutterReaplicarAsBarras, 64);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            iniciarRestauracaoDasBarrasDoSistema();
    }

    @Override
    protected void onDestroy() {
        restauradorBarras.parar();
        super.onDestroy();
    }

    private void iniciarRestauracaoDasBarrasDoSistema() {
        // getParent() is the hosting activity and is null when this activity is not embedded. The
        // restorer receives both the host and this activity.
        restauradorBarras.iniciar(getParent(), this);
    }

    /**
     * Restores bar fitting and requests a new layout on both the container and this window, then
     * refreshes the Flutter view itself.
     */
    private void forcarLeiauteAposFlutterReaplicarAsBarras() {
        Activity activityContainer = getParent();
        ActivityUtils.restaurarEncaixeDasBarrasDoSistema(activityContainer);
        ActivityUtils.restaurarEncaixeDasBarrasDoSistema(this);
        ActivityUtils.solicitarNovoLeiauteDaJanela(activityContainer);
        ActivityUtils.solicitarNovoLeiauteDaJanela(this);
        atualizarLeiauteDoFlutterEmbutido();
    }

    private void forcarNovoLeiauteDoFlutterAposPrimeiraExibicao() {
        View decorView = getWindow().getDecorView();
        decorView.post(this::atualizarLeiauteDoFlutterEmbutido);
        decorView.postDelayed(this::atualizarLeiauteDoFlutterEmbutido, 64);
    }

    private void atualizarLeiauteDoFlutterEmbutido() {
        ActivityUtils.restaurarEncaixeDasBarrasDoSistema(getParent());
        ActivityUtils.restaurarEncaixeDasBarrasDoSistema(this);

        // The tab content lives in the container window, so it is looked up there and skipped when
        // there is no container.
        View conteudoDasAbas = obterConteudoDasAbas();
        if (conteudoDasAbas != null) {
            conteudoDasAbas.requestLayout();
            conteudoDasAbas.invalidate();
        }

        View flutterView = obterFlutterView();
        if (flutterView == null)
            return;

        flutterView.requestApplyInsets();
        flutterView.requestLayout();
        flutterView.invalidate();
        // The viewport nudge is posted so it runs after this layout pass has set the view's
        // height.
        flutterView.post(this::forcarAtualizacaoDaViewportDoFlutter);
    }

    private void forcarAtualizacaoDaViewportDoFlutter() {
        if (jaAtualizouViewportDoFlutter)
            return;

        View flutterView = obterFlutterView();
        if (flutterView == null)
            return;

        ViewGroup.LayoutParams parametros = flutterView.getLayoutParams();
        if (parametros == null)
            return;

        int alturaAtual = flutterView.getHeight();
        // Heights of 0 or 1 are skipped so the shrunken height stays at least 1. The flag is set
        // only after these guards pass, so a later call can retry.
        if (alturaAtual <= 1)
            return;

        jaAtualizouViewportDoFlutter = true;
        int alturaOriginal = parametros.height;
        // A one-pixel shrink forces a real size change. For example, 800 becomes 799, and on the
        // next post the saved value is put back, possibly MATCH_PARENT (-1). This makes Flutter
        // recompute its viewport twice.
        parametros.height = alturaAtual - 1;
        flutterView.setLayoutParams(parametros);
        flutterView.post(() -> restaurarAlturaOriginalDoFlutter(flutterView, parametros, alturaOriginal));
    }

    private void restaurarAlturaOriginalDoFlutter(View flutterView, ViewGroup.LayoutParams parametros,
                                                  int alturaOriginal) {
        parametros.height = alturaOriginal;
        flutterView.setLayoutParams(parametros);
        // Insets are requested again once the original size is restored.
        flutterView.requestApplyInsets();
    }

    @Nullable
    private View obterConteudoDasAbas() {
        Activity activityContainer = getParent();
        if (activityContainer == null)
            return null;

        return activityContainer.findViewById(android.R.id.tabcontent);
    }

    @Nullable
    private View obterFlutterView() {
        // Looks in this window first, then in the container window.
        View flutterView = findViewById(FlutterActivity.FLUTTER_VIEW_ID);
        if (flutterView != null)
            return flutterView;

        Activity activityContainer = getParent();
        if (activityContainer == null)
            return null;

        return activityContainer.findViewById(FlutterActivity.FLUTTER_VIEW_ID);
    }

    @Override
    protected void implementarMethodCallHandler(@NonNull MethodCall call, @NonNull MethodChannel.Result result)
            throws Exception {
        if (call.method.equals("funcOnClickCancelar")) {
            // Flutter's call is answered before the confirmation is shown, so the answer does not
            // depend on the user's choice.
            result.success(true);
            actPedidoCad.solicitaConfirmacaoParaFecharTela(this);
        } else {
            super.implementarMethodCallHandler(call, result);
        }
    }
}
