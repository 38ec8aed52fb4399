/* Stand-in for the AndFrame framework's reflection helpers used by the annotation interpreters. */
package com.andframe.annotation.interpreter;

import com.andframe.exception.AfExceptionHandler;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ReflecterUtil {

    static boolean isFramework(Class<?> type) {
        String name = type.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.")
                || name.startsWith("com.andframe.") || name.startsWith("com.android.") || name.startsWith("dalvik.")
                || name.startsWith("kotlin.");
    }

    /** The target's own classes, base class first, stopping at framework classes. */
    static List<Class<?>> classes(Class<?> type) {
        List<Class<?>> list = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class && !isFramework(c); c = c.getSuperclass()) {
            list.add(c);
        }
        Collections.reverse(list);
        return list;
    }

    static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c : classes(type)) {
            for (Field field : c.getDeclaredFields()) {
                field.setAccessible(true);
                list.add(field);
            }
        }
        return list;
    }

    static List<Method> methods(Class<?> type) {
        List<Method> list = new ArrayList<>();
        for (Class<?> c : classes(type)) {
            for (Method method : c.getDeclaredMethods()) {
                if (!method.isBridge() && !method.isSynthetic()) {
                    method.setAccessible(true);
                    list.add(method);
                }
            }
        }
        return list;
    }

    static <A extends java.lang.annotation.Annotation> A annotation(Class<?> type, Class<A> annotation) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            A value = c.getAnnotation(annotation);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /** Calls method with each argument picked by type from values; unmatched arguments get null (or 0/false). */
    static Object invoke(Object target, Method method, Object... values) {
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean[] used = new boolean[values.length];
        for (int i = 0; i < types.length; i++) {
            Class<?> type = box(types[i]);
            for (int j = 0; j < values.length; j++) {
                if (!used[j] && values[j] != null && type.isInstance(values[j])) {
                    args[i] = values[j];
                    used[j] = true;
                    break;
                }
            }
            if (args[i] == null && types[i].isPrimitive()) {
                args[i] = types[i] == boolean.class ? (Object) false : types[i] == long.class ? (Object) 0L
                        : types[i] == float.class ? (Object) 0f : types[i] == double.class ? (Object) 0d : (Object) 0;
            }
        }
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            AfExceptionHandler.handle(e.getCause() == null ? e : e.getCause(), target.getClass().getName() + "." + method.getName());
        } catch (Throwable e) {
            AfExceptionHandler.handle(e, target.getClass().getName() + "." + method.getName());
        }
        return null;
    }

    static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }
}
