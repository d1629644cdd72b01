/*
 * Installs the agent transformer at runtime through up to four routes in fixed order: direct Byte
 * Buddy Instrumentation with JVMTI, then direct Instrumentation, then the system-loader bridge
 * with JVMTI, then the bridge alone. install runs at most three attempts in all, one at a time,
 * and waits 500 ms after each failure. The flags it shares are guarded by the class monitor. Each
 * failure message is folded into lastError, and success is confirmed through
 * SweetMagicTinkerAgentMain. The agent jar comes from Forge's mod list, the code source file, or a
 * decoded union: URL.
 */
package com.zalvibex.agent;

import java.io.File;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

public final class SweetMagicTinkerAgentBootstrap {

    private static final int MAX_INSTALL_ATTEMPTS = 3;
    /**
     * 500_000_000 ns is half a second between failed attempts.
     */
    private static final long INSTALL_RETRY_BACKOFF_NANOS = 500_000_000L;
    private static volatile boolean installed;
    private static volatile int installAttempts;
    private static volatile boolean installationInProgress;
    private static volatile long retryAfterNanos;
    private static volatile String lastError = "not attempted";

    private SweetMagicTinkerAgentBootstrap() {
    }

    public static boolean install() {
        synchronized (SweetMagicTinkerAgentBootstrap.class) {
            if (isInstalled()) {
                return true;
            }
            long now = System.nanoTime();
            // A concurrent caller gets false at once instead of waiting for the running attempt.
            if (installationInProgress) {
                return false;
            }
            // After three counted attempts install keeps returning false, even from the retry
            // entry points.
            if (installAttempts >= MAX_INSTALL_ATTEMPTS || now < retryAfterNanos) {
                return false;
            }
            // The flags are claimed under the lock, but the attach work below runs outside it, so
            // the class monitor is not held during slow reflection.
            installationInProgress = true;
            installAttempts++;
        }

        try {
            String directFailure;
            try {
                Instrumentation direct = installWithByteBuddy();
                if (SweetMagicTinkerAgentMain.installFromJvmTi(direct, "byte-buddy-direct+jvmti")) {
                    return completeSuccessfulInstallation("byte-buddy-direct+jvmti");
                }
                // Saved now so the combined error can still report the JVMTI result after
                // installFromRuntime runs.
                String jvmTiFailure = SweetMagicTinkerAgentMain.getStatusMessage();
                System.err.println("[SweetMagicTinkerAgent] dedicated JVMTI route did not activate: " + jvmTiFailure + "; trying Java Instrumentation fallback");
                if (SweetMagicTinkerAgentMain.installFromRuntime(direct)) {
                    return completeSuccessfulInstallation("byte-buddy-direct");
                }
                directFailure = "jvmti=" + jvmTiFailure + "; instrumentation=" + SweetMagicTinkerAgentMain.getStatusMessage();
                System.err.println("[SweetMagicTinkerAgent] direct Byte Buddy route did not activate the transformer: " + directFailure + "; trying system bridge fallback");
            } catch (Throwable directFailureError) {
                Throwable cause = unwrap(directFailureError);
                directFailure = cause.getClass().getSimpleName() + ": " + cause.getMessage();
                System.err.println("[SweetMagicTinkerAgent] direct Byte Buddy route unavailable: " + directFailure + "; trying system bridge fallback");
            }

            try {
                SweetMagicTinkerAgentBridgeHandle bridge = installSystemBridge();
                if (SweetMagicTinkerAgentMain.installFromJvmTi(bridge.instrumentation(), "system-agent-bridge+jvmti")) {
                    return completeSuccessfulInstallation("system-agent-bridge+jvmti");
                }
                String bridgeJvmTiFailure = SweetMagicTinkerAgentMain.getStatusMessage();
                if (SweetMagicTinkerAgentMain.installFromBridge(bridge)) {
                    return completeSuccessfulInstallation("system-agent-bridge");
                }
                // lastError lists every route's failure and the bridge diagnostics.
                lastError = "direct=" + directFailure + "; bridgeJvmti=" + bridgeJvmTiFailure + "; bridge="
                    + SweetMagicTinkerAgentMain.getStatusMessage() + "; " + bridge.diagnostics();
                System.err.println("[SweetMagicTinkerAgent] Instrumentation acquired but all transformer routes failed: " + lastError);
                return false;
            } catch (Throwable bridgeFailure) {
                Throwable bridgeCause = unwrap(bridgeFailure);
                lastError = "direct=" + directFailure + "; bridgeSetup=" + bridgeCause.getClass().getSimpleName()
                    + ": " + bridgeCause.getMessage();
                System.err.println("[SweetMagicTinkerAgent] automatic runtime installation unavailable: " + lastError);
                return false;
            }
        } finally {
            // Runs after every return and throw above: success clears the backoff, and failure
            // sets it to now plus 500 ms.
            synchronized (SweetMagicTinkerAgentBootstrap.class) {
                installationInProgress = false;
                retryAfterNanos = isInstalled() ? 0L : System.nanoTime() + INSTALL_RETRY_BACKOFF_NANOS;
            }
        }
    }

    /**
     * The installed state comes from SweetMagicTinkerAgentMain.isInstalled, not from the route's
     * own return value, so a route that reports success but leaves nothing active still counts as
     * a failure.
     */
    private static boolean completeSuccessfulInstallation(String route) {
        installed = SweetMagicTinkerAgentMain.isInstalled();
        if (!installed) {
            lastError = route + " installation did not remain active";
            System.err.println("[SweetMagicTinkerAgent] " + lastError);
            return false;
        }
        // An empty lastError marks success.
        lastError = "";
        System.out.println("[SweetMagicTinkerAgent] automatic runtime installation succeeded route=" + route);
        return true;
    }

    /**
     * Reuses a bridge that is already attached; a missing bridge class or an incomplete bridge
     * (IllegalStateException) triggers one attach, then a second connect.
     */
    private static SweetMagicTinkerAgentBridgeHandle installSystemBridge() throws Exception {
        try {
            return SweetMagicTinkerAgentBridgeHandle.connect();
        } catch (ClassNotFoundException | IllegalStateException alreadyUnavailable) {
            // Bridge not connected yet: attach the agent jar below and connect again.
        }

        Path agentJar = locateAgentJar();
        Class<?> installer = loadInstallerClass();
        Method attach = installer.getMethod("attach", File.class, String.class, String.class);
        // The agent is attached to this JVM's own process id.
        String processId = Long.toString(ProcessHandle.current().pid());
        try {
            attach.invoke(null, agentJar.toFile(), processId, "sweetmagictinker-system-bridge");
        } catch (InvocationTargetException invocationTargetException) {
            Throwable cause = unwrap(invocationTargetException);
            // The real cause from ByteBuddyAgent.attach is rethrown so install's error text names
            // it rather than the reflection wrapper.
            if (cause instanceof Exception exception) {
                throw exception;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw invocationTargetException;
        }
        // If the bridge still cannot connect after attaching, this throws into install's
        // bridgeSetup branch.
        SweetMagicTinkerAgentBridgeHandle connected = SweetMagicTinkerAgentBridgeHandle.connect();
        System.out.println("[SweetMagicTinkerAgent] attached system-loader bridge jar=" + agentJar + " " + connected.diagnostics());
        return connected;
    }

    /**
     * Sources are tried in order: Forge's mod file, then a file: code source, then a union: URL;
     * each must pass isAgentJar.
     */
    private static Path locateAgentJar() throws Exception {
        Path forgePath = locateAgentJarFromForge();
        if (isAgentJar(forgePath)) {
            return forgePath.toAbsolutePath().normalize();
        }

        // A null code source is tolerated and skips straight to the final exception.
        URL location = SweetMagicTinkerAgentBootstrap.class.getProtectionDomain().getCodeSource() == null
            ? null : SweetMagicTinkerAgentBootstrap.class.getProtectionDomain().getCodeSource().getLocation();
        if (location != null) {
            if ("file".equalsIgnoreCase(location.getProtocol())) {
                Path filePath = Path.of(location.toURI());
                if (isAgentJar(filePath)) {
                    return filePath.toAbsolutePath().normalize();
                }
            }
            // Non-file URLs are still tried here; decodeUnionJar returns null unless the text
            // starts with "union:".
            Path unionPath = decodeUnionJar(location.toExternalForm());
            if (isAgentJar(unionPath)) {
                return unionPath.toAbsolutePath().normalize();
            }
        }
        throw new IllegalStateException("could not locate the packaged SweetMagicTinker agent jar");
    }

    /**
     * Forge is reached only through reflection, and any failure, such as a missing class or an
     * absent mod id, yields null so the fallbacks still run.
     */
    private static Path locateAgentJarFromForge() {
        try {
            ClassLoader own = SweetMagicTinkerAgentBootstrap.class.getClassLoader();
            Class<?> modListType = Class.forName("net.minecraftforge.fml.ModList", false, own);
            Object modList = modListType.getMethod("get").invoke(null);
            Object modInfo = modListType.getMethod("getModFileById", String.class).invoke(modList, "sweetmagictinker");
            if (modInfo == null) {
                return null;
            }
            Object modFile = modInfo.getClass().getMethod("getFile").invoke(modInfo);
            Object filePath = modFile.getClass().getMethod("getFilePath").invoke(modFile);
            return filePath instanceof Path path ? path : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * For example "union:/C:/mods/my%20mod.jar#12!/" keeps text up to the first ".jar", decodes it
     * to "/C:/mods/my mod.jar", then drops the slash to give "C:/mods/my mod.jar".
     */
    private static Path decodeUnionJar(String externalForm) {
        if (externalForm == null || !externalForm.startsWith("union:")) {
            return null;
        }
        String encoded = externalForm.substring("union:".length());
        // The match ignores case, and the cut keeps the four ".jar" characters.
        int jarEnd = encoded.toLowerCase(java.util.Locale.ROOT).indexOf(".jar");
        if (jarEnd < 0) {
            return null;
        }
        String decoded = URLDecoder.decode(encoded.substring(0, jarEnd + 4), StandardCharsets.UTF_8);
        // A leading slash before a drive letter is removed, since "/C:/..." is not a usable
        // Windows path.
        if (decoded.matches("^/[A-Za-z]:/.*")) {
            decoded = decoded.substring(1);
        }
        try {
            return Path.of(decoded);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * The file must exist as a regular file and its name must end in ".jar" in any case.
     */
    private static boolean isAgentJar(Path path) {
        return path != null && Files.isRegularFile(path)
            && path.getFileName().toString().toLowerCase(java.util.Locale.ROOT).endsWith(".jar");
    }

    /**
     * Both retry entry points run the same install, subject to the same attempt cap and backoff.
     */
    public static boolean retryAfterCommonSetup() {
        return install();
    }

    public static boolean retryAfterLoadComplete() {
        return install();
    }

    /**
     * Both conditions must hold, so this can turn false after a success if
     * SweetMagicTinkerAgentMain stops reporting its fixed guard.
     */
    public static boolean isInstalled() {
        return installed && SweetMagicTinkerAgentMain.isFixedGuardInstalled();
    }

    public static String getLastError() {
        return lastError;
    }

    public static int getInstallAttempts() {
        return installAttempts;
    }

    /**
     * ByteBuddyAgent.install() is called reflectively, so Byte Buddy must only be reachable
     * through one of the loaders tried below.
     */
    private static Instrumentation installWithByteBuddy() throws Exception {
        Class<?> installer = loadInstallerClass();
        Method install = installer.getMethod("install");
        Object result = install.invoke(null);
        if (result instanceof Instrumentation instrumentation) {
            return instrumentation;
        }
        throw new IllegalStateException("Byte Buddy install returned no Instrumentation");
    }

    /**
     * The loaders are tried as own, then context, then system, and the class is initialized; the
     * first ClassNotFoundException is thrown with later ones attached as suppressed.
     */
    private static Class<?> loadInstallerClass() throws ClassNotFoundException {
        String name = "net.bytebuddy.agent.ByteBuddyAgent";
        ClassLoader own = SweetMagicTinkerAgentBootstrap.class.getClassLoader();
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        ClassLoader system = ClassLoader.getSystemClassLoader();
        ClassNotFoundException failure = null;

        for (ClassLoader loader : new ClassLoader[] {own, context, system}) {
            if (loader != null) {
                try {
                    return Class.forName(name, true, loader);
                } catch (ClassNotFoundException missing) {
                    // keep the first failure and attach later ones as suppressed
                    if (failure == null) {
                        failure = missing;
                    } else {
                        failure.addSuppressed(missing);
                    }
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
        // Reached only when every loader in the array was null.
        throw new ClassNotFoundException(name);
    }

    /**
     * Strips nested InvocationTargetException layers and stops at a layer with no cause.
     */
    private static Throwable unwrap(Throwable throwable) {
        Throwable current = throwable;
        while (current instanceof InvocationTargetException && current.getCause() != null) {
            current = current.getCause();
        }
        return current;
    }
}
