/*
 * Builds a fresh minimal class for each call with ASM: a private no-arg constructor and a static
 * ping() that returns 1. Its name is unique, from a cleaned route label and a global counter, and
 * it lives in the "probe" subpackage. Each Probe carries its own new ProbeClassLoader, so define()
 * can load each generated class in isolation.
 */
package com.zalvibex.agent;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

final class SweetMagicTinkerAgentProbeFactory {

    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static final String PROBE_PACKAGE =
        SweetMagicTinkerAgentProbeFactory.class.getPackageName().replace('.', '/') + "/probe/";

    private SweetMagicTinkerAgentProbeFactory() {
    }

    static Probe create(String route, ClassLoader parent) {
        // Locale.ROOT keeps the generated class name independent of the default JVM locale.
        String routePart = route == null ? "unknown" : route.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
        // Only an empty result is blank; "!!!" becomes "_" and is kept.
        if (routePart.isBlank()) {
            routePart = "unknown";
        }
        // The counter is written in base 36, so the first name ends in "$1" and the 36th in "$10";
        // incrementAndGet keeps names unique across threads.
        String internalName = PROBE_PACKAGE + "SweetMagicTinkerAgentProbe$" + routePart + "$"
            + Long.toUnsignedString(SEQUENCE.incrementAndGet(), 36);
        byte[] bytecode = createBytecode(internalName);
        return new Probe(internalName, bytecode, new ProbeClassLoader(parent));
    }

    private static byte[] createBytecode(String internalName) {
        // Flags 0 turn off automatic frame and max computation, so the visitMaxs calls below must
        // stay correct if instructions are added.
        ClassWriter writer = new ClassWriter(0);
        writer.visit(Opcodes.V17, Opcodes.ACC_FINAL | Opcodes.ACC_SUPER | Opcodes.ACC_SYNTHETIC,
            internalName, null, "java/lang/Object", null);

        MethodVisitor constructor = writer.visitMethod(Opcodes.ACC_PRIVATE, "<init>", "()V", null, null);
        constructor.visitCode();
        constructor.visitVarInsn(Opcodes.ALOAD, 0);
        constructor.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/Object", "<init>", "()V", false);
        constructor.visitInsn(Opcodes.RETURN);
        // One stack slot for the loaded this, and one local for this.
        constructor.visitMaxs(1, 1);
        constructor.visitEnd();

        MethodVisitor ping = writer.visitMethod(
            Opcodes.ACC_STATIC,
            "ping", "()I", null, null);
        ping.visitCode();
        ping.visitInsn(Opcodes.ICONST_1);
        ping.visitInsn(Opcodes.IRETURN);
        // One stack slot for the constant and no locals, because ping is static.
        ping.visitMaxs(1, 0);
        ping.visitEnd();

        writer.visitEnd();
        return writer.toByteArray();
    }

    record Probe(String internalName, byte[] bytecode, ProbeClassLoader loader) {
        /**
         * Calling define twice on the same Probe would define the same name twice in one loader,
         * which the JVM rejects with a LinkageError.
         */
        Class<?> define() {
            return loader.define(internalName.replace('/', '.'), bytecode);
        }
    }

    static final class ProbeClassLoader extends ClassLoader {
        private ProbeClassLoader(ClassLoader parent) {
            super(parent);
        }

        private Class<?> define(String binaryName, byte[] bytecode) {
            return defineClass(binaryName, bytecode, 0, bytecode.length);
        }
    }
}
