// Stand-in for Flutter's BinaryMessenger (host, not served). It plays the Dart side: send() delivers a MethodCall to the
// handler of a channel by name and returns its Reply (a handler's exception taken as Flutter takes it); what the platform side invokes is kept in `invoked`, where the
// caller sees it and may answer it through its result (null when the platform wants no answer).
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public final List<Invocation> invoked = Collections.synchronizedList(new ArrayList<>());

    public synchronized void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    public Reply send(String channel, MethodCall call) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        Reply reply = new Reply();
        if (handler == null) {
            reply.notImplemented();
        } else {
            // as Flutter does: a RuntimeException becomes an error reply, any other exception is logged and answered empty
            try {
                handler.onMethodCall(call, reply);
            } catch (RuntimeException e) {
                reply.error("error", e.getMessage(), null);
            } catch (Exception e) {
                e.printStackTrace();
                reply.notImplemented();
            }
        }
        return reply;
    }

    void toDart(String channel, MethodCall call, MethodChannel.Result result) {
        invoked.add(new Invocation(channel, call, result));
    }

    public static final class Invocation {
        public final String channel;
        public final MethodCall call;
        public final MethodChannel.Result result;

        Invocation(String channel, MethodCall call, MethodChannel.Result result) {
            this.channel = channel;
            this.call = call;
            this.result = result;
        }
    }

    /** The answer of the platform side to one call; `done` turns true once it came. */
    public static final class Reply implements MethodChannel.Result {
        public volatile boolean done, notImplemented;
        public volatile Object value;
        public volatile String errorCode, errorMessage;

        public void success(Object result) {
            value = result;
            done = true;
        }

        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            done = true;
        }

        public void notImplemented() {
            notImplemented = true;
            done = true;
        }
    }
}
