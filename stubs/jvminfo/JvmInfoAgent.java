/*
 * Stand-in for the Java 8 runtime that Elasticsearch 1.7.6 was built for; not part of the library.
 * A Java agent, passed as -javaagent to the tests and the example, that rewrites one call as the
 * class org.elasticsearch.monitor.jvm.JvmInfo loads: RuntimeMXBean.getBootClassPath() throws
 * UnsupportedOperationException on Java 9 and later, which fails the embedded node as it starts,
 * so the call gives an empty string instead. Nothing else of Elasticsearch is changed.
 */
package jvminfo;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class JvmInfoAgent {

	public static void premain(String args, Instrumentation instrumentation) {
		instrumentation.addTransformer(new ClassFileTransformer() {
			@Override
			public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
					ProtectionDomain domain, byte[] bytes) {
				if (!"org/elasticsearch/monitor/jvm/JvmInfo".equals(className)) {
					return null;
				}
				ClassReader reader = new ClassReader(bytes);
				ClassWriter writer = new ClassWriter(reader, 0);
				reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
					@Override
					public MethodVisitor visitMethod(int access, String name, String descriptor,
							String signature, String[] exceptions) {
						return new MethodVisitor(Opcodes.ASM9,
								super.visitMethod(access, name, descriptor, signature, exceptions)) {
							@Override
							public void visitMethodInsn(int opcode, String owner, String method,
									String methodDescriptor, boolean isInterface) {
								if ("java/lang/management/RuntimeMXBean".equals(owner)
										&& "getBootClassPath".equals(method)) {
									// drop the bean, push "" in place of its answer
									super.visitInsn(Opcodes.POP);
									super.visitLdcInsn("");
								} else {
									super.visitMethodInsn(opcode, owner, method, methodDescriptor, isInterface);
								}
							}
						};
					}
				}, 0);
				return writer.toByteArray();
			}
		});
	}
}
