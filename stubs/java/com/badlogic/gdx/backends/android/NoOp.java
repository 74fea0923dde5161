package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the Android backend stand-in: {@code java.lang.reflect.Proxy} objects that do nothing.
 * {@link #gl20()} is the no-op renderer: it draws nothing, reports every shader as compiled and
 * every program as linked with no active uniforms or attributes, every framebuffer as complete, and
 * hands out fresh ids for textures, buffers, shaders, programs and uniform/attribute locations.
 * {@link #of(Class)} is a silent object of any interface (the audio: sounds and music that play
 * nothing); its methods answer 0, false, "", an empty array, or another silent object.
 */
final class NoOp {
	private NoOp() {}

	static <T> T of(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				(proxy, method, args) -> {
					Object answer = objectMethod(proxy, method, args, type);
					return answer != null ? answer : defaultValue(method.getReturnType());
				}));
	}

	static GL20 gl20() {
		final AtomicInteger ids = new AtomicInteger();
		return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
				(proxy, method, args) -> {
					Object answer = objectMethod(proxy, method, args, GL20.class);
					if (answer != null) return answer;
					String name = method.getName();
					switch (name) {
						case "glGenTexture": case "glGenBuffer": case "glGenFramebuffer": case "glGenRenderbuffer":
						case "glCreateShader": case "glCreateProgram": case "glGetUniformLocation":
						case "glGetAttribLocation":
							return ids.incrementAndGet();
						case "glGenTextures": case "glGenBuffers": case "glGenFramebuffers": case "glGenRenderbuffers": {
							IntBuffer out = (IntBuffer) args[1];
							for (int i = 0; i < (Integer) args[0]; i++) out.put(out.position() + i, ids.incrementAndGet());
							return null;
						}
						case "glCheckFramebufferStatus":
							return GL20.GL_FRAMEBUFFER_COMPLETE;
						case "glGetShaderiv": case "glGetProgramiv": case "glGetIntegerv": {
							int pname = (Integer) args[args.length - 2];
							IntBuffer out = (IntBuffer) args[args.length - 1];
							out.put(out.position(), integer(pname));
							return null;
						}
						case "glGetFloatv": {
							FloatBuffer out = (FloatBuffer) args[1];
							out.put(out.position(), 0f);
							return null;
						}
						default:
							return defaultValue(method.getReturnType());
					}
				});
	}

	/** What the no-op renderer answers to an integer query. */
	private static int integer(int pname) {
		switch (pname) {
			case GL20.GL_COMPILE_STATUS: case GL20.GL_LINK_STATUS: case GL20.GL_VALIDATE_STATUS:
				return GL20.GL_TRUE;
			case GL20.GL_MAX_TEXTURE_SIZE:
				return 4096;
			case GL20.GL_MAX_TEXTURE_IMAGE_UNITS: case GL20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS:
			case GL20.GL_MAX_VERTEX_ATTRIBS:
				return 16;
			default:
				return 0;
		}
	}

	/** equals, hashCode and toString of a proxy; null for every other method. */
	private static Object objectMethod(Object proxy, Method method, Object[] args, Class<?> type) {
		if (method.getDeclaringClass() != Object.class) return null;
		switch (method.getName()) {
			case "equals": return proxy == args[0];
			case "hashCode": return System.identityHashCode(proxy);
			default: return "no-op " + type.getSimpleName();
		}
	}

	private static Object defaultValue(Class<?> type) {
		if (type == void.class) return null;
		if (type == boolean.class) return false;
		if (type == int.class) return 0;
		if (type == long.class) return 0L;
		if (type == float.class) return 0f;
		if (type == double.class) return 0d;
		if (type == short.class) return (short) 0;
		if (type == byte.class) return (byte) 0;
		if (type == char.class) return (char) 0;
		if (type == String.class) return "";
		if (type.isArray()) return java.lang.reflect.Array.newInstance(type.getComponentType(), 0);
		if (type.isInterface()) return of(type);
		return null;
	}
}
