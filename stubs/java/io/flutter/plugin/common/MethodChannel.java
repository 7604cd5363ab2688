// Stand-in for the Flutter embedding's MethodChannel (not served by any registry reachable here).
// Replaces the named channel between Java and Dart: calls go through the engine's BinaryMessenger by
// channel name, and each call's Result comes back the same way.
package io.flutter.plugin.common;

public class MethodChannel {

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** The handler answers the calls the Dart side makes on this channel; null stops answering. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setJavaHandler(name, handler);
    }

    /** Calls the Dart side without waiting for its answer. */
    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /** Calls the Dart side; its answer (or notImplemented when Dart has no handler) reaches callback. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.sendToDart(name, new MethodCall(method, arguments), callback);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
