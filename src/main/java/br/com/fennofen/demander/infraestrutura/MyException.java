/*
 * Reports errors to Firebase Crashlytics. iniciarCrashlytics sets device and app keys, adds seller
 * and company context, enables collection and registers capturarException as the framework's
 * exception handler. Each capture path first drops excluded exception types and known user-facing
 * messages, then refreshes the seller and company keys before logging or recording, so reports
 * carry the current login. capturarErroDeSingletomPerdida detects an emptied order-in-edit
 * singleton and reports it as an exception built on the spot.
 */
package br.com.fennofen.demander.infraestrutura;

import android.os.Build;
import android.os.NetworkOnMainThreadException;

import br.com.fennofen.demander.dominio.sqlite.model.ClienteFennofen;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.exceptions.ERequiredException;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Data;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.SocketTimeoutException;

public class MyException {

    public static void iniciarCrashlytics() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        // dataHora is set only here, so it records when Crashlytics was started, not when each
        // error happened.
        crashlytics.setCustomKey("dataHora", Data.DateTimeToSqlLite(Data.Agora()));

        crashlytics.setCustomKey("versao", Util.getNomeVersao());

        crashlytics.setCustomKey("modelo", Build.MODEL);
        crashlytics.setCustomKey("fabricante", Build.MANUFACTURER);
        crashlytics.setCustomKey("versaoAndroid", Build.VERSION.RELEASE);

        // Context keys are added before collection is enabled and before the handler is
        // registered.
        adicionarContextoAdicional();

        crashlytics.setCrashlyticsCollectionEnabled(true);

        MyBaseApplication.setManipuladorDeException(MyException::capturarException);
    }

    /**
     * The null checks allow this to run before anyone is logged in; it runs again on each capture
     * so the keys follow the current seller and company.
     */
    private static void adicionarContextoAdicional() {
        Vendedor vendedor = Util.getVendedorLogado();

        ClienteFennofen clienteFennofen = Util.getClienteFennofen();

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        if (vendedor != null) {
            crashlytics.setUserId(vendedor.getEmail());
            crashlytics.setCustomKey("nome", vendedor.getNome());
            crashlytics.setCustomKey("email", vendedor.getEmail());
        }

        if (clienteFennofen != null) {
            crashlytics.setCustomKey("idClienteFennofen", clienteFennofen.getCodigo());
            crashlytics.setCustomKey("empresa", clienteFennofen.getNomeFantasia());
        }
    }

    public static void capturarMessagem(String string) {
        if (isMensagemNaoCapturar(string)) {
            return;
        }

        adicionarContextoAdicional();

        FirebaseCrashlytics.getInstance().log(string);
    }

    public static void capturarException(Throwable e) {
        if (isErroNaoCapturar(e)) {
            return;
        }

        // A message that Util.isEmpty treats as empty passes this filter, so exceptions without a
        // message are still recorded.
        if (isMensagemNaoCapturar(e.getMessage())) {
            return;
        }

        adicionarContextoAdicional();

        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * chave only takes part in filtering: if it contains one of the known messages the report is
     * dropped; otherwise the same data is recorded as by the one-argument overload.
     */
    public static void capturarException(Throwable e, String chave) {
        if (isErroNaoCapturar(e)) {
            return;
        }

        if (isMensagemNaoCapturar(e.getMessage())) {
            return;
        }

        if (isMensagemNaoCapturar(chave)) {
            return;
        }

        adicionarContextoAdicional();

        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * instanceof also matches subclasses of these types, so they are dropped as well.
     */
    private static boolean isErroNaoCapturar(Throwable e) {
        return e instanceof ETryedExceptionSemSentry
            || e instanceof ERequiredException
            || e instanceof NetworkOnMainThreadException
            || e instanceof SocketTimeoutException;
    }

    // Mensagens esperadas (falhas de rede, senha, bloqueios) que não são enviadas ao Crashlytics
    private static boolean isMensagemNaoCapturar(String message) {
        // Matching is by case-sensitive substring, so a message only has to contain one of the
        // phrases below to be skipped.
        if (Util.isEmpty(message)) {
            return false;
        }

        if (message.contains("Confira se ele foi emitido usando outro aparelho")) {
            return true;
        }

        if (message.contains("Se o problema persistir tente novamente em 5 minutos")) {
            return true;
        }

        if (message.contains("Tente ativar a conexão com a internet")) {
            return true;
        }

        if (message.contains("você deve estar com algum problema na sua internet")) {
            return true;
        }

        if (message.contains("Senha incorreta.")) {
            return true;
        }

        if (message.contains("Sincronização bloqueada até")) {
            return true;
        }

        if (message.contains("necessário que você atualize para a versão")) {
            return true;
        }

        if (message.contains("Verifique a qualidade do seu sinal de internet e tente novamente")) {
            return true;
        }

        if (message.contains("mas este vendedor que você está usando ainda não possui uma senha")) {
            return true;
        }

        if (message.contains("período de testes do Demander terminou em")) {
            return true;
        }

        if (message.contains("Falha na conexão com o Web Service")) {
            return true;
        }

        return false;
    }

    public static void capturarErroDeSingletomPerdida(String onde) {
        try {
            // Data counts as lost only when all four parts are empty; for example, an order with a
            // client set but no items is not reported.
            if (PedidoEmEdicao.getInstance().getCliente() == null
                && PedidoEmEdicao.getInstance().getListaPreco() == null
                && PedidoEmEdicao.getInstance().getConfigTipoPedido() == null
                && PedidoEmEdicao.getInstance().getItensDoPedido().isEmpty()) {
                String mensagem = "";

                mensagem += "Perda dos dados da Singletom\n";
                mensagem += String.format("Empresa: %s\n", Util.getClienteFennofen().getCodigoEDescricao());
                mensagem += String.format("Vendedor: %s\n", Util.getVendedorLogado().getEmail());
                mensagem += String.format("Onde: %s\n", onde);

                // Throwing inside the try gives a stack trace at this method; the catch also
                // records failures from the getters themselves, such as a NullPointerException if
                // the company or seller lookup returns null.
                throw new Exception(mensagem);
            }
        } catch (Exception e) {
            capturarException(e);
        }
    }
}
