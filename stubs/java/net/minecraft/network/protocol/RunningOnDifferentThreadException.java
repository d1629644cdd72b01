// Stand-in for Minecraft's RunningOnDifferentThreadException: stops a handler whose packet was handed to its own thread.
package net.minecraft.network.protocol;

public final class RunningOnDifferentThreadException extends RuntimeException {
    public static final RunningOnDifferentThreadException f_136017_ = new RunningOnDifferentThreadException();

    private RunningOnDifferentThreadException() {
        super(null, null, false, false);
    }
}
