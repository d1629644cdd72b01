/*
 * Holds the Instrumentation passed in at agent start and routes every class-file callback through
 * one shared transformer, which records counts and a description of the latest callback before
 * handing off to whatever delegate is installed at that moment. Callers register getTransformer()
 * once and then change behaviour only through setDelegate and clearDelegate, so the registered
 * transformer itself never changes. Retransform counts are keyed by Class identity and first-load
 * counts by internal name, both under one lock. Delegate failures are caught and recorded in
 * lastFailure and failureSequence, and the class bytes are then left unchanged.
 */
package com.zalvibex.agent.bootstrap;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Minimal Java agent bridge published to the system classloader.
 *
 * It keeps the Instrumentation handed to premain/agentmain and exposes one
 * stable transformer instance that forwards class-file callbacks to a
 * replaceable delegate, counting natural loads and retransforms per class.
 */
public final class SweetMagicTinkerSystemAgentBridge implements ClassFileTransformer {
    /**
     * Guards both counter maps; Counter values are read and incremented only while holding it.
     */
    private static final Object LOCK = new Object();
    /**
     * Identity-keyed, so two classes with the same name from different loaders keep separate
     * retransform counts.
     */
    private static final Map<Class<?>, Counter> RETRANSFORM_CALLBACKS = new IdentityHashMap<>();
    /**
     * Keyed by the JVM internal name (slash-separated, such as java/lang/String), so same-named
     * classes from different loaders share one first-load count.
     */
    private static final Map<String, Counter> NATURAL_CALLBACKS = new HashMap<>();
    /**
     * Set only while a delegate call is running on this thread; the check in dispatch uses it to
     * ignore nested callbacks.
     */
    private static final ThreadLocal<Boolean> DISPATCHING = new ThreadLocal<>();
    private static final SweetMagicTinkerSystemAgentBridge TRANSFORMER = new SweetMagicTinkerSystemAgentBridge();
    /**
     * Null until premain or agentmain has run; a second agent start replaces it.
     */
    private static volatile Instrumentation instrumentation;
    private static volatile ClassFileTransformer delegate;
    /**
     * The empty string means no delegate failure since the last setDelegate.
     */
    private static volatile String lastFailure = "";
    private static volatile long failureSequence;
    /**
     * Counts every callback, including re-entrant ones and ones with no delegate installed.
     */
    private static volatile long totalCallbacks;
    private static volatile String lastCallback = "<none>";

    private SweetMagicTinkerSystemAgentBridge() {
    }

    public static void premain(String arguments, Instrumentation supplied) {
        acceptInstrumentation("premain", supplied);
    }

    public static void agentmain(String arguments, Instrumentation supplied) {
        acceptInstrumentation("agentmain", supplied);
    }

    /**
     * Rejects null so getInstrumentation never returns null once an agent entry point has
     * completed.
     */
    private static void acceptInstrumentation(String source, Instrumentation supplied) {
        if (supplied == null) {
            throw new IllegalArgumentException("SweetMagicTinker system bridge received no Instrumentation");
        }
        instrumentation = supplied;
        System.out.println("[SweetMagicTinkerAgentBridge] Instrumentation ready via "
                + source + "; waiting for health-rewrite registration");
    }

    public static Instrumentation getInstrumentation() {
        return instrumentation;
    }

    public static ClassFileTransformer getTransformer() {
        return TRANSFORMER;
    }

    /**
     * Resets lastFailure but not failureSequence, so a caller can still compare sequence numbers
     * taken before and after a delegate swap.
     */
    public static void setDelegate(ClassFileTransformer supplied) {
        delegate = supplied;
        lastFailure = "";
    }

    public static void clearDelegate() {
        delegate = null;
    }

    /**
     * Counts only callbacks where classBeingRedefined was non-null; returns 0 for null or a class
     * never retransformed.
     */
    public static long callbackCount(Class<?> target) {
        if (target == null) {
            return 0L;
        }
        synchronized (LOCK) {
            Counter counter = RETRANSFORM_CALLBACKS.get(target);
            return counter == null ? 0L : counter.value;
        }
    }

    public static long failureSequence() {
        return failureSequence;
    }

    /**
     * Counts only first-load callbacks, looked up by internal name; returns 0 for null or an
     * unseen name.
     */
    public static long naturalCallbackCount(String internalName) {
        if (internalName == null) {
            return 0L;
        }
        synchronized (LOCK) {
            Counter counter = NATURAL_CALLBACKS.get(internalName);
            return counter == null ? 0L : counter.value;
        }
    }

    public static String lastFailure() {
        return lastFailure;
    }

    public static long totalCallbackCount() {
        return totalCallbacks;
    }

    public static String lastCallback() {
        return lastCallback;
    }

    /**
     * Gives bootstrap when this class has no loader, otherwise the loader's class name and its
     * identity hash in hex.
     */
    public static String loaderIdentity() {
        ClassLoader loader = SweetMagicTinkerSystemAgentBridge.class.getClassLoader();
        return loader == null ? "bootstrap"
                : loader.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(loader));
    }

    /**
     * Module-aware overload; both overloads feed dispatch, so counting and forwarding behave the
     * same whichever one the JVM calls.
     */
    @Override
    public byte[] transform(
            Module module,
            ClassLoader loader,
            String className,
            Class<?> classBeingRedefined,
            ProtectionDomain protectionDomain,
            byte[] classfileBuffer
    ) {
        return dispatch(module, loader, className, classBeingRedefined, protectionDomain, classfileBuffer);
    }

    @Override
    public byte[] transform(
            ClassLoader loader,
            String className,
            Class<?> classBeingRedefined,
            ProtectionDomain protectionDomain,
            byte[] classfileBuffer
    ) {
        // No module is available on this path, so the delegate receives null for it.
        return dispatch(null, loader, className, classBeingRedefined, protectionDomain, classfileBuffer);
    }

    private byte[] dispatch(
            Module module,
            ClassLoader loader,
            String className,
            Class<?> classBeingRedefined,
            ProtectionDomain protectionDomain,
            byte[] classfileBuffer
    ) {
        // Recorded before the re-entrancy and delegate checks, so callbacks that are never
        // forwarded still show up here.
        totalCallbacks++;
        lastCallback = "class=" + className
                + ", redefine="
                + (classBeingRedefined == null ? "<natural>" : classBeingRedefined.getName())
                + ", loader=" + (loader == null ? "bootstrap" : loader.getClass().getName()
                        + "@" + Integer.toHexString(System.identityHashCode(loader)))
                + ", thread=" + Thread.currentThread().getName();
        // A non-null classBeingRedefined marks a retransform or redefine; otherwise it is a first
        // load, and one with a null className counts only in the total.
        if (classBeingRedefined != null) {
            synchronized (LOCK) {
                Counter counter = RETRANSFORM_CALLBACKS.get(classBeingRedefined);
                if (counter == null) {
                    counter = new Counter();
                    RETRANSFORM_CALLBACKS.put(classBeingRedefined, counter);
                }
                counter.value++;
            }
        } else if (className != null) {
            synchronized (LOCK) {
                Counter counter = NATURAL_CALLBACKS.get(className);
                if (counter == null) {
                    counter = new Counter();
                    NATURAL_CALLBACKS.put(className, counter);
                }
                counter.value++;
            }
        }
        // Skip re-entrant callbacks triggered while the delegate is running.
        if (Boolean.TRUE.equals(DISPATCHING.get())) {
            return null;
        }
        // Read the volatile once so a concurrent clearDelegate cannot null it between the check
        // and the call.
        ClassFileTransformer current = delegate;
        if (current == null) {
            return null;
        }
        // Set before the call, so class loads the delegate triggers on this thread hit the check
        // above and return null.
        DISPATCHING.set(Boolean.TRUE);
        try {
            return current.transform(module, loader, className, classBeingRedefined, protectionDomain,
                    classfileBuffer);
        } catch (Throwable failure) {
            failureSequence++;
            lastFailure = failure.getClass().getName() + ": " + failure.getMessage();
            System.err.println("[SweetMagicTinkerAgentBridge] delegate callback failed class="
                    + className + " loader=" + loaderIdentity() + ": " + lastFailure);
            failure.printStackTrace(System.err);
            // Null tells the JVM to keep the original bytes, so a failing delegate leaves the
            // class untransformed instead of throwing out of the callback.
            return null;
        } finally {
            // Removed rather than set to false so no entry lingers on long-lived threads.
            DISPATCHING.remove();
        }
    }

    private static final class Counter {
        private long value;
    }
}
