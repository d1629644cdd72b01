/*
 * Wraps the bridge class that the system class loader defines and calls its static methods by
 * reflection. connect is the only way to get a handle, and it needs both an Instrumentation and a
 * ClassFileTransformer from the bridge. The handle then forwards delegate changes and reads
 * counters and diagnostics. Every read except diagnostics falls back to 0 when reflection fails,
 * and diagnostics falls back to a short message.
 */
package com.zalvibex.agent;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class SweetMagicTinkerAgentBridgeHandle {

    static final String BRIDGE_CLASS = "com.zalvibex.agent.bootstrap.SweetMagicTinkerSystemAgentBridge";

    private final Class<?> bridgeClass;
    private final Instrumentation instrumentation;
    private final ClassFileTransformer transformer;

    private SweetMagicTinkerAgentBridgeHandle(Class<?> bridgeClass,
                                              Instrumentation instrumentation,
                                              ClassFileTransformer transformer) {
        this.bridgeClass = bridgeClass;
        this.instrumentation = instrumentation;
        this.transformer = transformer;
    }

    static SweetMagicTinkerAgentBridgeHandle connect() throws ReflectiveOperationException {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        // Throws ClassNotFoundException while the bridge jar is not attached, and the bootstrap
        // treats that as the cue to attach.
        Class<?> bridge = Class.forName(BRIDGE_CLASS, true, system);
        Object suppliedInstrumentation = invoke(bridge, "getInstrumentation", new Class<?>[0]);
        Object suppliedTransformer = invoke(bridge, "getTransformer", new Class<?>[0]);
        // A bridge that is loaded but has no Instrumentation or transformer is rejected with
        // IllegalStateException, which the bootstrap also treats as "attach and retry".
        if (!(suppliedInstrumentation instanceof Instrumentation inst)) {
            throw new IllegalStateException("system bridge supplied no Instrumentation");
        }
        if (!(suppliedTransformer instanceof ClassFileTransformer dispatcher)) {
            throw new IllegalStateException("system bridge supplied no ClassFileTransformer");
        }
        return new SweetMagicTinkerAgentBridgeHandle(bridge, inst, dispatcher);
    }

    Instrumentation instrumentation() {
        return instrumentation;
    }

    ClassFileTransformer transformer() {
        return transformer;
    }

    void setDelegate(ClassFileTransformer delegate) throws ReflectiveOperationException {
        // Unlike the readers below, errors here reach the caller.
        invoke(bridgeClass, "setDelegate", new Class<?>[] {ClassFileTransformer.class}, delegate);
    }

    void clearDelegate() {
        try {
            invoke(bridgeClass, "clearDelegate", new Class<?>[0]);
        } catch (ReflectiveOperationException ignored) {
            // best-effort cleanup
        }
    }

    /**
     * 0 is returned both for a real zero and for any reflection failure or non-Number result, so
     * callers cannot tell these apart.
     */
    long callbackCount(Class<?> target) {
        try {
            Object result = invoke(bridgeClass, "callbackCount", new Class<?>[] {Class.class}, target);
            return result instanceof Number number ? number.longValue() : 0L;
        } catch (ReflectiveOperationException ignored) {
            return 0L;
        }
    }

    long failureSequence() {
        try {
            Object result = invoke(bridgeClass, "failureSequence", new Class<?>[0]);
            return result instanceof Number number ? number.longValue() : 0L;
        } catch (ReflectiveOperationException ignored) {
            return 0L;
        }
    }

    long naturalCallbackCount(String internalName) {
        try {
            Object result = invoke(bridgeClass, "naturalCallbackCount", new Class<?>[] {String.class}, internalName);
            return result instanceof Number number ? number.longValue() : 0L;
        } catch (ReflectiveOperationException ignored) {
            return 0L;
        }
    }

    long totalCallbackCount() {
        try {
            Object result = invoke(bridgeClass, "totalCallbackCount", new Class<?>[0]);
            return result instanceof Number number ? number.longValue() : 0L;
        } catch (ReflectiveOperationException ignored) {
            return 0L;
        }
    }

    String diagnostics() {
        try {
            Object loader = invoke(bridgeClass, "loaderIdentity", new Class<?>[0]);
            Object failure = invoke(bridgeClass, "lastFailure", new Class<?>[0]);
            Object callback = invoke(bridgeClass, "lastCallback", new Class<?>[0]);
            return "system-loader=" + loader
                + ", lastFailure=" + (String.valueOf(failure).isBlank() ? "<none>" : String.valueOf(failure))
                + ", totalCallbacks=" + totalCallbackCount()
                + ", lastCallback=" + callback;
        } catch (ReflectiveOperationException error) {
            return "bridge diagnostics unavailable: " + error.getClass().getSimpleName();
        }
    }

    /**
     * Invokes a public static method (null receiver). Reflective, runtime and Error causes are
     * unwrapped and rethrown; any other checked cause stays wrapped.
     */
    private static Object invoke(Class<?> owner, String name, Class<?>[] parameterTypes, Object... arguments)
            throws ReflectiveOperationException {
        try {
            Method method = owner.getMethod(name, parameterTypes);
            return method.invoke(null, arguments);
        } catch (InvocationTargetException wrapped) {
            Throwable cause = wrapped.getCause();
            if (cause instanceof ReflectiveOperationException reflection) {
                throw reflection;
            }
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw wrapped;
        }
    }
}
