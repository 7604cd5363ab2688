package br.com.fennofen.demander.flutter.negocio.impressao_portatil;

import br.com.fennofen.demander.dominio.realm.model.LogFuncionalidadePadrao;
import br.com.fennofen.demander.flutter.base.MyFlutterActivity;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;

import io.flutter.plugin.common.MethodCall;

import io.realm.Realm;

/**
 * The portable print module (Flutter), opened by the portable print controllers with the document
 * in "jsonDados" and the module's method in "methodName". The module prints through the printer
 * plugin and reports each print back in "salvarLogImpressao"; the report is kept as a
 * LogFuncionalidadePadrao of the caller's "idTipoLogFuncionalidade" and "infoAdicional", which the
 * sync sends to the server.
 */
public class actImpressaoPortatilFlutter extends MyFlutterActivity {

    @Override
    public String obterJsonDadosEnvio() {
        return getIntent().getStringExtra("jsonDados");
    }

    @Override
    public String obterMethodName() {
        return getIntent().getStringExtra("methodName");
    }

    @Override
    protected void conversacaoAndroidFlutter() {
        flutterChannel.setMethodCallHandler((call, result) -> {
            if ("salvarLogImpressao".equals(call.method)) {
                salvarLogImpressao(call);
                result.success(true);
            } else {
                result.notImplemented();
            }
        });
    }

    /**
     * Arguments: "sucesso" (whether it printed), "nomeImpressora" and "erro" (the failure, if any).
     */
    private void salvarLogImpressao(MethodCall call) {
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(transacao -> {
                LogFuncionalidadePadrao log = transacao.createObject(LogFuncionalidadePadrao.class, Util.gerarUId());
                log.setIdTipoLogFuncionalidade(getIntent().getIntExtra("idTipoLogFuncionalidade", 0));
                log.setSucesso(Boolean.TRUE.equals(call.argument("sucesso")));
                log.setDescricao1(call.argument("nomeImpressora"));
                log.setDescricao2(getIntent().getStringExtra("infoAdicional"));
                log.setErro(call.argument("erro"));
            });
        }
    }
}
