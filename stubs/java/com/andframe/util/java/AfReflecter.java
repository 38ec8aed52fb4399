// Stands in for the AndFrame framework (com.andframe): reflective field access over the class hierarchy.
package com.andframe.util.java;

import java.lang.reflect.Field;

public class AfReflecter {

    private static Field fieldByType(Class<?> clazz, Class<?> type) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (type.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    /** The first field whose type is the given type (or a subtype); null if none. */
    @SuppressWarnings("unchecked")
    public static <T> T getMemberByType(Object target, Class<T> type) throws IllegalAccessException {
        Field f = target == null ? null : fieldByType(target.getClass(), type);
        return f == null ? null : (T) f.get(target);
    }

    public static void setMemberByType(Object target, Object value, Class<?> type) throws IllegalAccessException {
        Field f = target == null ? null : fieldByType(target.getClass(), type);
        if (f != null) f.set(target, value);
    }

    public static void setMemberNoException(Object target, String name, Object value) {
        for (Class<?> c = target == null ? null : target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(target, value);
                return;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            } catch (Throwable e) {
                return;
            }
        }
    }
}
