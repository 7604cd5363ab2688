// Stand-in for the Flutter embedding's BinaryMessenger (not served by any registry reachable here).
// Replaces the engine's message pipe between Java and Dart. There is no Dart VM here: method calls
// travel as objects (no codec), by channel name, in both directions, and are delivered on the main
// looper as the engine delivers them on the platform thread. Whoever plays the Dart side (a test, a
// start-up) registers its handlers with setDartMethodCallHandler and calls the Java side with
// invokeMethodFromDart.
package io.flutter.plugin.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> handlersJava = new ConcurrentHashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> handlersDart = new ConcurrentHashMap<>();
    private final Handler threadPrincipal = new Handler(Looper.getMainLooper());

    /** Dart side: the handler answers what Java invokes on this channel; null stops answering. */
    public void setDartMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        registrar(handlersDart, channel, handler);
    }

    /** Dart side: calls the Java handler of this channel; its answer reaches result. */
    public void invokeMethodFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        entregar(handlersJava, channel, new MethodCall(method, arguments), result);
    }

    void setJavaHandler(String channel, MethodChannel.MethodCallHandler handler) {
        registrar(handlersJava, channel, handler);
    }

    void sendToDart(String channel, MethodCall call, MethodChannel.Result result) {
        entregar(handlersDart, channel, call, result);
    }

    /** Drops every handler of both sides: the engine that owned this messenger was destroyed. */
    public void clear() {
        handlersJava.clear();
        handlersDart.clear();
    }

    private static void registrar(Map<String, MethodChannel.MethodCallHandler> handlers, String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    private void entregar(Map<String, MethodChannel.MethodCallHandler> handlers, String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.Result resposta = result != null ? result : new SemResposta();
        threadPrincipal.post(() -> {
            MethodChannel.MethodCallHandler handler = handlers.get(channel);
            if (handler == null) {
                resposta.notImplemented();
                return;
            }
            try {
                handler.onMethodCall(call, resposta);
            } catch (RuntimeException e) {
                // A handler that throws answers with an error, as the engine does.
                resposta.error("error", e.getMessage(), Log.getStackTraceString(e));
            }
        });
    }

    /** The caller did not ask for the answer, so it is dropped. */
    private static class SemResposta implements MethodChannel.Result {
        @Override
        public void success(Object result) {
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        @Override
        public void notImplemented() {
        }
    }
}
