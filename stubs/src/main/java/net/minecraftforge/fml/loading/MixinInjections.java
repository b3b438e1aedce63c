// Stand-in for Mixin's transformer (see the class comment).
package net.minecraftforge.fml.loading;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.slf4j.Logger;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stand-in for Mixin's transformer: instead of rewriting the game's classes, it reads the mods' mixin configs
 * (each listed mixin's @Mixin targets and @Inject handlers), and the stand-in's target classes call
 * {@link #run} at their HEAD / RETURN, which calls the matching handlers with a new CallbackInfo.
 */
public final class MixinInjections {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final List<Injection> INJECTIONS = new CopyOnWriteArrayList<>();

    private record Injection(String target, String method, String at, Method handler, Object instance) {}

    private MixinInjections() {
    }

    /** Reads a mixin config (its "package", "mixins" and, on the client, "client") of a mod loaded by the loader. */
    public static void load(String configJson, ClassLoader loader) throws IOException {
        JsonObject config = JsonParser.parseString(configJson).getAsJsonObject();
        String pkg = config.get("package").getAsString();
        for (String section : List.of("mixins", "client")) {
            JsonArray names = config.has(section) ? config.getAsJsonArray(section) : new JsonArray();
            for (var name : names) {
                addMixin(pkg + "." + name.getAsString(), loader);
            }
        }
    }

    private static void addMixin(String className, ClassLoader loader) throws IOException {
        List<String> targets = mixinTargets(className, loader);
        Class<?> mixin;
        try {
            mixin = Class.forName(className, false, loader);
        } catch (ClassNotFoundException e) {
            throw new IOException("Mixin class not found: " + className, e);
        }
        Object instance = null;
        for (Method handler : mixin.getDeclaredMethods()) {
            Inject inject = handler.getAnnotation(Inject.class);
            if (inject == null) {
                continue;
            }
            handler.setAccessible(true);
            // Non-static handlers run on one instance of the mixin class made by its no-arg
            // constructor, not on the target object, as they do under Mixin, where the handler is
            // merged into the target class.
            if (instance == null && !Modifier.isStatic(handler.getModifiers())) {
                instance = newInstance(mixin);
            }
            for (String target : targets) {
                for (String method : inject.method()) {
                    for (At at : inject.at()) {
                        // The descriptor after the parenthesis is dropped, so the handler attaches
                        // to every overload of that name, while Mixin picks the overload the
                        // descriptor names.
                        String name = method.contains("(") ? method.substring(0, method.indexOf('(')) : method;
                        INJECTIONS.add(new Injection(target, name, at.value(), handler,
                                Modifier.isStatic(handler.getModifiers()) ? null : instance));
                        LOGGER.debug("Mixin {}: {} into {}.{} at {}", className, handler.getName(), target, name, at.value());
                    }
                }
            }
        }
    }

    /** @Mixin is kept in the class file only (not at run time), so it is read from the class's bytes. */
    private static List<String> mixinTargets(String className, ClassLoader loader) throws IOException {
        List<String> targets = new ArrayList<>();
        try (InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new IOException("Mixin class not found: " + className);
            }
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (!descriptor.equals("Lorg/spongepowered/asm/mixin/Mixin;")) {
                        return null;
                    }
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String unused, Object value) {
                                    if (name.equals("value") && value instanceof Type type) {
                                        targets.add(type.getClassName());
                                    } else if (name.equals("targets") && value instanceof String target) {
                                        targets.add(target.replace('/', '.'));
                                    }
                                }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
        return targets;
    }

    private static Object newInstance(Class<?> mixin) {
        try {
            Constructor<?> constructor = mixin.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create mixin " + mixin.getName(), e);
        }
    }

    /** Called by a target class at HEAD / RETURN of a method: runs the handlers injected there. */
    public static void run(Class<?> target, String method, String at, Object... args) {
        for (Injection injection : INJECTIONS) {
            if (!injection.target().equals(target.getName()) || !injection.method().equals(method)
                    || !injection.at().equals(at)) {
                continue;
            }
            int count = injection.handler().getParameterCount() - 1;
            Object[] passed = Arrays.copyOf(args, count + 1);
            // Cancellable is always false here and the callback is not read afterwards, so the
            // target method carries on whatever the handler does, unlike Mixin with cancellable
            // set to true.
            passed[count] = new CallbackInfo(method, false);
            try {
                injection.handler().invoke(injection.instance(), passed);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException runtime) {
                    throw runtime;
                } else if (e.getCause() instanceof Error error) {
                    throw error;
                }
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
