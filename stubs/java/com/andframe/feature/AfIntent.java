// Stands in for the AndFrame framework (com.andframe): Intent whose extras take key/value pairs and POJOs (as JSON).
package com.andframe.feature;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Type;

/**
 * Intent whose extras go through AfBundle; varargs are read as key/value pairs, dropping an
 * unpaired last element, and a null Intent to copy becomes empty.
 */
public class AfIntent extends Intent {

    public AfIntent() {
    }

    public AfIntent(Intent intent) {
        super(intent == null ? new Intent() : intent);
    }

    public AfIntent(Context context, Class<?> cls) {
        super(context, cls);
    }

    public AfIntent(Context context, Class<?> cls, Object... keyValues) {
        super(context, cls);
        putKeyVaules(keyValues);
    }

    public AfIntent put(String key, Object value) {
        Bundle bundle = new Bundle();
        AfBundle.put(bundle, key, value);
        putExtras(bundle);
        return this;
    }

    public AfIntent putKeyVaules(String key, Object value) {
        return put(key, value);
    }

    /** Pairs: "EXTRA_DATA", value, "EXTRA_DEPUTY", value, ... */
    public AfIntent putKeyVaules(Object... keyValues) {
        for (int i = 0; keyValues != null && i + 1 < keyValues.length; i += 2) {
            put(String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        return this;
    }

    public AfIntent newTask() {
        addFlags(FLAG_ACTIVITY_NEW_TASK);
        return this;
    }

    public <T> T get(String key, Class<T> type) {
        return AfBundle.get(getExtras(), key, type);
    }

    public <T> T get(String key, Type type) {
        return AfBundle.get(getExtras(), key, type);
    }

    public <T> T get(String key, T defValue, Class<T> type) {
        T value = get(key, type);
        return value == null ? defValue : value;
    }
}
