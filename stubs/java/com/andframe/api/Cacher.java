/* Stand-in for the AndFrame framework interface Cacher, written from its callers. */
package com.andframe.api;

import java.util.Date;
import java.util.List;

public interface Cacher {
    void put(String key, Object value);

    void putList(String key, List<?> list);

    <T> T get(String key, Class<T> clazz);

    <T> T get(String key, T defValue, Class<T> clazz);

    <T> List<T> getList(String key, Class<T> clazz);

    String getString(String key, String defValue);

    int getInt(String key, int defValue);

    boolean getBoolean(String key, boolean defValue);

    Date getDate(String key, Date defValue);

    void remove(String key);

    void clear();
}
