/*
 * Hosts a Flutter screen inside an Android activity and bridges it to native code over two method
 * channels. configureFlutterEngine opens the main channel, which is named after the Dart
 * entrypoint. It installs the dispatch handler, registers a separate sharing channel, and then
 * pushes the subclass's parameters to Dart through "inicializarAppDemander". Dart calls back to
 * close the screen, confirm, sync, log off, change the app behaviour preferences, show errors or
 * dismiss the loading dialog. The loading dialog is opened in onCreate. The sharing channel copies
 * a readable file into the cache, exposes it through a FileProvider URI and launches the first
 * WhatsApp package that can take it.
 */
package br.com.fennofen.demander.flutter.negocio.app_demander;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.activities.actLogin;
import br.com.fennofen.demander.aplicacao.activities.actSincronizacao;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.autenticacao.enums.ComportamentoAplicativoAndroid;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * Subclasses must supply construirParametros. They may override implementarMethodCallHandler for
 * extra methods and pass unknown ones to super.
 */
public abstract class actAppDemanderCustom extends FlutterActivity {

    /**
     * A fixed name, unlike the main channel, so every subclass registers the same sharing channel.
     */
    private static final String CHANNEL_COMPARTILHAMENTO = "app_demander/compartilhamento";
    /**
     * Stays null until configureFlutterEngine assigns it, and construirMethodCallHandler
     * dereferences it.
     */
    protected MethodChannel channel;
    /**
     * Stays null if creation in inicializarProgressDialog fails, which is why fecharLoading checks
     * for null.
     */
    private ProgressDialog progressDialog;

    /**
     * One value names both the Dart entrypoint function and the main channel, so an override
     * changes both together.
     */
    protected String obterChannelEntryPointName() {
        return "appDemanderPageGenerica";
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        try {
            super.configureFlutterEngine(flutterEngine);

            // Must run before construirMethodCallHandler, which sets the handler on this field.
            channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), obterChannelEntryPointName());

            construirMethodCallHandler();
            registrarCanalCompartilhamento(flutterEngine);

            // If construirParametros throws, for example because a required intent extra is
            // missing, nothing is sent and the catch below shows the alert.
            channel.invokeMethod("inicializarAppDemander", construirParametros());
        } catch (Exception e) {
            // Any failure during setup becomes an alert instead of a crash, and the activity stays
            // open.
            MetodosBaseActivity.ExibeExceptionAlert(this, e);
        }
    }

    private void registrarCanalCompartilhamento(@NonNull FlutterEngine flutterEngine) {
        MethodChannel channelCompartilhamento = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                CHANNEL_COMPARTILHAMENTO
        );

        channelCompartilhamento.setMethodCallHandler((call, result) -> {
            // Only one method name is handled here, and anything else is reported to Dart as not
            // implemented.
            if (!"compartilharArquivoWhatsApp".equals(call.method)) {
                result.notImplemented();
                return;
            }

            try {
                // Either argument may be absent or null; compartilharArquivoWhatsApp checks the
                // path and falls back for the message.
                String caminhoArquivo = call.argument("caminhoArquivo");
                String mensagemNaoInstalado = call.argument("mensagemNaoInstalado");

                compartilharArquivoWhatsApp(caminhoArquivo, mensagemNaoInstalado);
                // Success means an activity was launched, not that the file was actually sent.
                result.success(null);
            } catch (Exception e) {
                Log.e("actAppDemanderCustom", "Erro ao compartilhar PDF com WhatsApp", e);
                result.error(
                        "ERRO_COMPARTILHAR_WHATSAPP",
                        mensagemErroCompartilhamento(e),
                        null
                );
            }
        });
    }

    /**
     * For ActivityNotFoundException with a non-blank message, such as the "not installed" text
     * thrown at the end of compartilharArquivoWhatsApp, that message is passed on. Any
     * IllegalArgumentException passes its own message, which covers the path checks and
     * FileProvider.getUriForFile rejecting a file. Anything else, such as an IOException while
     * copying or the IllegalStateException from mkdirs, gets the generic localized text.
     */
    private String mensagemErroCompartilhamento(Exception e) {
        if (e instanceof android.content.ActivityNotFoundException
                && e.getMessage() != null
                && !e.getMessage().trim().isEmpty()) {
            return e.getMessage();
        }

        if (e instanceof IllegalArgumentException) {
            return e.getMessage();
        }

        return RString.obter(R.string.Erro_ao_tentar_abrir_whatsapp);
    }

    /**
     * Validates the source, copies it into the cache, builds a read-granted SEND intent and tries
     * two packages in order. It throws when neither can take the file.
     */
    private void compartilharArquivoWhatsApp(@Nullable String caminhoArquivo, @Nullable String mensagemNaoInstalado) throws Exception {
        if (caminhoArquivo == null || caminhoArquivo.trim().isEmpty()) {
            throw new IllegalArgumentException("Caminho do arquivo nÃ£o informado.");
        }

        File arquivo = new File(caminhoArquivo);

        // isFile rejects both missing paths and directories.
        if (!arquivo.isFile() || !arquivo.canRead()) {
            throw new IllegalArgumentException("Arquivo PDF nÃ£o encontrado ou sem acesso.");
        }

        // getUriForFile only serves files under the roots configured for the provider authority,
        // so the file is copied into a fixed cache subfolder.
        File pastaCompartilhamento = new File(getCacheDir(), "compartilhamento");

        if (!pastaCompartilhamento.exists() && !pastaCompartilhamento.mkdirs()) {
            throw new IllegalStateException("NÃ£o foi possÃ­vel preparar o PDF para compartilhamento.");
        }

        // The copy keeps the source name, so a later share of a file with the same name overwrites
        // it, because FileOutputStream truncates.
        File arquivoCompartilhado = new File(pastaCompartilhamento, arquivo.getName());

        // try-with-resources closes both streams even if reading or writing throws.
        try (FileInputStream entrada = new FileInputStream(arquivo);
             FileOutputStream saida = new FileOutputStream(arquivoCompartilhado)) {
            byte[] buffer = new byte[8192];
            int lidos;

            while ((lidos = entrada.read(buffer)) != -1) {
                saida.write(buffer, 0, lidos);
            }

            saida.flush();
        }

        // The authority must match a declared provider. Otherwise getUriForFile throws
        // IllegalArgumentException, whose message reaches Dart.
        Uri uri = FileProvider.getUriForFile(
                this,
                "br.com.fennofen.demander3.provider",
                arquivoCompartilhado
        );

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Putting the URI in ClipData as well as EXTRA_STREAM lets the read-grant flag cover it.
        intent.setClipData(ClipData.newUri(getContentResolver(), arquivo.getName(), uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Short-circuit evaluation means the second package is tried only when the first finds no
        // activity or fails to launch.
        if (tentarCompartilharComPacoteWhatsApp(intent, "com.whatsapp", uri)
                || tentarCompartilharComPacoteWhatsApp(intent, "com.whatsapp.w4b", uri)) {
            return;
        }

        // A null or blank caller message falls back to the localized "not installed" string.
        String mensagem = mensagemNaoInstalado == null || mensagemNaoInstalado.trim().isEmpty()
                ? RString.obter(R.string.whatsapp_nao_instalado)
                : mensagemNaoInstalado;

        throw new android.content.ActivityNotFoundException(mensagem);
    }

    /**
     * Works on a copy so that the package and component set here don't carry into the base intent
     * used for the next package. Returns true only when startActivity succeeds. The explicit
     * grantUriPermission adds to the intent flag for that package.
     */
    private boolean tentarCompartilharComPacoteWhatsApp(Intent intent, String pacote, Uri uri) {
        Intent intentPacote = new Intent(intent);
        intentPacote.setPackage(pacote);

        for (ResolveInfo info : getPackageManager().queryIntentActivities(intentPacote, PackageManager.MATCH_DEFAULT_ONLY)) {
            // Guards against any result whose package differs from the one requested.
            if (!pacote.equals(info.activityInfo.packageName)) {
                continue;
            }

            // Only the first matching activity is tried, because both outcomes below return.
            intentPacote.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            grantUriPermission(pacote, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                startActivity(intentPacote);
                return true;
            } catch (android.content.ActivityNotFoundException e) {
                return false;
            }
        }

        return false;
    }

    // Método livre para implementação dos comportamentos JAVA a serem utilizados nos métodos Flutter.
    protected void construirMethodCallHandler(){
        // Any exception from dispatch is shown as an alert and also returned to Dart as
        // ERRO_APP_DEMANDER, so the Dart future always completes.
        channel.setMethodCallHandler((call, result) -> {
            try {
                implementarMethodCallHandler(call, result);
            } catch (Exception e) {
                MetodosBaseActivity.ExibeExceptionAlert(this, e);
                result.error("ERRO_APP_DEMANDER", e.getMessage(), null);
            }
        });
    }

    /**
     * The branches answer Dart before finishing or navigating, so the reply is sent while the
     * activity is still alive.
     */
    protected void implementarMethodCallHandler(MethodCall call, MethodChannel.Result result) throws Exception {
        if (call.method.equals("inicializarAppDemander")){
            result.success(construirParametros());
        }else if (call.method.equals("onClickVoltar")){
            result.success(true);
            fecharTela();
        } else if (call.method.equals("onClickConfirmar")){
            result.success(true);
            // The result is set before finish so the calling activity receives RESULT_OK.
            setResult(RESULT_OK);
            fecharTela();
        } else if (call.method.equals("onClickSincronizar")){
            result.success(true);
            chamarSincronizacao();
        } else if (call.method.equals("onClickLogoff")){
            result.success(true);
            efetuarLogoutEIrParaLoginNativo();
        } else if (call.method.equals("onAtualizarComportamentoAplicativoAndroid")) {
            // This branch replies itself, with true or false depending on whether anything
            // changed.
            atualizarComportamentoAplicativoAndroid(call, result);
        } else if (call.method.equals("onAconteceuErro")){
            // Exibe o erro vindo do flutter.
            MetodosBaseActivity.ExibeMensagemAlert(this, call.arguments != null ? call.arguments.toString() : "");
            result.success(true);
        } else if (call.method.equals("onFecharLoading")){
            fecharLoading();
            result.success(true);
        } else {
            // An unknown method still dismisses the loading dialog.
            result.notImplemented();
            fecharLoading();
        }
    }

    /**
     * Three cases are checked in priority order: migration completed, return to the Android login,
     * then a numeric behaviour value. Each case answers false when it changes nothing.
     */
    private void atualizarComportamentoAplicativoAndroid(MethodCall call, MethodChannel.Result result) {
        // Boolean.TRUE.equals treats a missing, null or non-boolean argument as false.
        boolean concluiuMigracaoInicialFlutter = Boolean.TRUE.equals(call.argument("concluiuMigracaoInicialFlutter"));
        if (concluiuMigracaoInicialFlutter) {
            // Acts only while the migration is pending. The first confirmation clears the flag, so
            // repeated calls answer false.
            if (!Preferences.getPreferenceAsBoolean(Preferences.Config.migracaoInicialFlutterPendente, false)) {
                result.success(false);
                return;
            }

            Preferences.SavePreference(Preferences.Config.migrouPorContaPropria, true);
            Preferences.SavePreference(Preferences.Config.migracaoInicialFlutterPendente, false);
            result.success(true);
            return;
        }

        if (Boolean.TRUE.equals(call.argument("retornarParaLoginAndroid"))) {
            Preferences.SavePreference(Preferences.Config.migrouPorContaPropria, false);
            Preferences.SavePreference(Preferences.Config.migracaoInicialFlutterPendente, false);
            Preferences.SavePreference(Preferences.Config.jaExibiuDialogMigracaoFlutterNoLogin, false);
            Preferences.SavePreference(Preferences.Config.deveExibirAvisoSincronizacaoAoVoltarParaAndroid, true);
            Preferences.SavePreference(Preferences.Config.deveExibirAvisoSincronizacaoAoRetornarAoFlutter, true);
            result.success(true);
            retornarParaLoginAndroid();
            return;
        }

        // A null value or one rejected by isValorValido leaves the preferences untouched and
        // answers false.
        Integer comportamentoAplicativoAndroid = extrairComportamentoAplicativoAndroid(call);
        if (comportamentoAplicativoAndroid == null || !ComportamentoAplicativoAndroid.isValorValido(comportamentoAplicativoAndroid)) {
            result.success(false);
            return;
        }

        Preferences.SavePreference(Preferences.Config.comportamentoAplicativoAndroid, comportamentoAplicativoAndroid.intValue());
        result.success(true);

        // Only the native behaviour triggers the logout; other valid values are saved and the
        // screen stays.
        if (comportamentoAplicativoAndroid.intValue() == ComportamentoAplicativoAndroid.ANDROID_NATIVO.getValor()) {
            Preferences.SavePreference(Preferences.Config.jaExibiuDialogMigracaoFlutterNoLogin, false);
            efetuarLogoutEIrParaLoginNativo();
        }
    }

    /**
     * Flutter's standard codec delivers small ints as Integer and larger ones as Long, so any
     * Number is narrowed. For example, a Long of 2 becomes 2 and a double of 2.7 becomes 2.
     * Non-numbers give null.
     */
    private Integer extrairComportamentoAplicativoAndroid(MethodCall call) {
        Object valor = call.argument("comportamentoAplicativoAndroid");
        if (valor instanceof Integer) {
            return (Integer) valor;
        }

        if (valor instanceof Number) {
            return ((Number) valor).intValue();
        }

        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            ActivityUtils.prepararJanelaParaSdkAtual(this);

            // The dialog is non-cancelable and remains until Dart calls onFecharLoading or an
            // unhandled method.
            inicializarProgressDialog();
        } catch (Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(this, e);
        }
    }

    @Override
    public String getDartEntrypointFunctionName() {
        return obterChannelEntryPointName();
    }

    /**
     * Subclasses start from the default JSON and add their own keys, such as "redirect".
     */
    protected JSONObject construirJSONParametros(){
        return FlutterConsts.obterJsonParametrosDefault();
    }

    /**
     * Must return a JSON string; it is sent at startup and again whenever Dart calls
     * inicializarAppDemander.
     */
    protected abstract String construirParametros() throws Exception;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Verifica de qual activity o resultado veio :)
        if (requestCode == 1111) {
            // Request code 1111 is the one chamarSincronizacao uses, and only a successful sync
            // recreates the screen.
            if (resultCode == RESULT_OK) {
                // Recria a tela para carregar novos dados da sincronização.
                Intent intentAtual = getIntent();
                // Restarting with the same intent keeps the extras, so construirParametros
                // rebuilds with fresh data.
                finish();
                startActivity(intentAtual);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void chamarSincronizacao() {
        Intent intent = new Intent(this, actSincronizacao.class);
        intent.putExtra("sincronizar", true);
        startActivityForResult(intent, 1111);
    }

    /**
     * A failure is only logged, which leaves progressDialog null or hidden.
     */
    private void inicializarProgressDialog() {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fecharLoading(){
        try {
            // Calling this when the dialog is null or already hidden does nothing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void fecharTela(){
        finish();
        // Replaces the default close transition with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Keeps the remember-password flag and drops both API tokens before opening the native login.
     */
    private void efetuarLogoutEIrParaLoginNativo() {
        Preferences.SavePreference(Preferences.Config.lembrarSenha, true);
        Preferences.SavePreference(Preferences.Config.forcarLoginOnline, false);
        Preferences.removePreference(Preferences.Config.apiToken.toString());
        Preferences.removePreference(Preferences.Config.mobileApiToken.toString());

        Intent intent = new Intent(this, actLogin.class);
        // NEW_TASK together with CLEAR_TASK empties the task, so Back cannot return to this
        // Flutter screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * The same navigation as the logout, without touching tokens. The caller has already reset the
     * migration preferences.
     */
    private void retornarParaLoginAndroid() {
        Intent intent = new Intent(this, actLogin.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
