/* Stand-in for the AndFrame framework AfJsonCache: a persisted key/value cache that stores values as JSON. */
package com.andframe.caches;

import android.content.Context;
import android.content.SharedPreferences;

import com.andframe.api.Cacher;
import com.andframe.application.AfApp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AfJsonCache implements Cacher {

    protected static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    protected final Context mContext;
    protected final String mName;

    /** A null context means the running AfApp, looked up on each use (so a static cache follows a new app). */
    public AfJsonCache(Context context, String name) {
        mContext = context;
        mName = name;
    }

    protected SharedPreferences shared() {
        Context context = mContext != null ? mContext : AfApp.get();
        return context.getSharedPreferences(mName, Context.MODE_PRIVATE);
    }

    @Override
    public void put(String key, Object value) {
        if (value == null) {
            remove(key);
        } else if (value instanceof Date) {
            shared().edit().putString(key, String.valueOf(((Date) value).getTime())).apply();
        } else {
            shared().edit().putString(key, gson.toJson(value)).apply();
        }
    }

    @Override
    public void putList(String key, List<?> list) {
        put(key, list);
    }

    protected <T> T decode(String key, Type type) {
        String json = shared().getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public <T> T get(String key, Class<T> clazz) {
        if (clazz == Date.class) {
            return clazz.cast(getDate(key, null));
        }
        if (clazz == String.class) {
            return clazz.cast(getString(key, null));
        }
        return decode(key, clazz);
    }

    @Override
    public <T> T get(String key, T defValue, Class<T> clazz) {
        T value = get(key, clazz);
        return value == null ? defValue : value;
    }

    @Override
    public <T> List<T> getList(String key, Class<T> clazz) {
        List<T> list = decode(key, TypeToken.getParameterized(List.class, clazz).getType());
        return list == null ? new ArrayList<>() : list;
    }

    @Override
    public String getString(String key, String defValue) {
        String json = shared().getString(key, null);
        if (json == null) {
            return defValue;
        }
        try {
            String value = gson.fromJson(json, String.class);
            return value == null ? defValue : value;
        } catch (Throwable e) {
            return json;
        }
    }

    @Override
    public int getInt(String key, int defValue) {
        Integer value = decode(key, Integer.class);
        return value == null ? defValue : value;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        Boolean value = decode(key, Boolean.class);
        return value == null ? defValue : value;
    }

    @Override
    public Date getDate(String key, Date defValue) {
        String value = shared().getString(key, null);
        if (value == null) {
            return defValue;
        }
        try {
            return new Date(Long.parseLong(value));
        } catch (NumberFormatException e) {
            Date date = decode(key, Date.class);
            return date == null ? defValue : date;
        }
    }

    @Override
    public void remove(String key) {
        shared().edit().remove(key).apply();
    }

    @Override
    public void clear() {
        shared().edit().clear().apply();
    }
}
