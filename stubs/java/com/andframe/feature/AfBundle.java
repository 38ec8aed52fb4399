// Stands in for the AndFrame framework (com.andframe): Bundle wrapper that stores POJOs as JSON.
package com.andframe.feature;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Type;

public class AfBundle {

    protected final Bundle mBundle;

    public AfBundle() {
        this(new Bundle());
    }

    public AfBundle(Bundle bundle) {
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public AfBundle put(String key, Object value) {
        put(mBundle, key, value);
        return this;
    }

    public <T> T get(String key, Class<T> type) {
        return get(mBundle, key, type);
    }

    /**
     * Strings, boxed primitives, arrays of String, Parcelables and enums go in as they are;
     * any other object (POJOs, lists, dates) is stored as its JSON text.
     */
    public static void put(Bundle bundle, String key, Object value) {
        if (value == null) bundle.putString(key, null);
        else if (value instanceof String) bundle.putString(key, (String) value);
        else if (value instanceof CharSequence) bundle.putCharSequence(key, (CharSequence) value);
        else if (value instanceof Integer) bundle.putInt(key, (Integer) value);
        else if (value instanceof Long) bundle.putLong(key, (Long) value);
        else if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
        else if (value instanceof Float) bundle.putFloat(key, (Float) value);
        else if (value instanceof Double) bundle.putDouble(key, (Double) value);
        else if (value instanceof Short) bundle.putShort(key, (Short) value);
        else if (value instanceof Byte) bundle.putByte(key, (Byte) value);
        else if (value instanceof Character) bundle.putChar(key, (Character) value);
        else if (value instanceof String[]) bundle.putStringArray(key, (String[]) value);
        else if (value instanceof Bundle) bundle.putBundle(key, (Bundle) value);
        else if (value instanceof Parcelable) bundle.putParcelable(key, (Parcelable) value);
        else if (value instanceof Enum) bundle.putSerializable(key, (Serializable) value);
        else bundle.putString(key, AfJsoner.toJson(value));
    }

    /** The stored value as the type: as is when it fits, else decoded from JSON text. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Bundle bundle, String key, Type type) {
        Object value = bundle == null ? null : bundle.get(key);
        if (value == null) return null;
        Class<?> raw = type instanceof Class ? (Class<?>) type : null;
        if (raw != null && raw.isPrimitive()) raw = box(raw);
        if (raw != null && raw.isInstance(value)) return (T) value;
        if (value instanceof String) {
            if (raw == String.class || raw == CharSequence.class) return (T) value;
            try {
                return AfJsoner.fromJson((String) value, type);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return (T) AfJsoner.fromJson(AfJsoner.toJson(value), type);
    }

    private static Class<?> box(Class<?> c) {
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == float.class) return Float.class;
        if (c == double.class) return Double.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        return Character.class;
    }
}
