/* Stand-in for the AndFrame framework Injecter: fills @Inject/@InjectExtra fields and runs @InjectDelayed and lifecycle methods. */
package com.andframe.annotation.interpreter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import com.andframe.annotation.inject.Inject;
import com.andframe.annotation.inject.InjectDelayed;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.inject.InjectExtraInvalid;
import com.andframe.annotation.lifecycle.OnDispatchFirstResume;
import com.andframe.annotation.lifecycle.OnResume;
import com.andframe.api.Cacher;
import com.andframe.api.pager.Pager;
import com.andframe.application.AfApp;
import com.andframe.caches.AfPrivateCacher;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.task.AfDispatcher;
import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Injecter {

    private static final Gson gson = new Gson();

    public static void doInject(Object target) {
        Context context = target instanceof Context ? (Context) target
                : target instanceof Fragment ? ((Fragment) target).getContext() : AfApp.get();
        doInject(target, context);
    }

    public static void doInject(Object target, Context context) {
        if (target == null) {
            return;
        }
        Bundle extras = extras(target);
        Set<String> invalid = new HashSet<>();
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            InjectExtraInvalid annotation = c.getAnnotation(InjectExtraInvalid.class);
            if (annotation != null) {
                invalid.addAll(Arrays.asList(annotation.value()));
            }
        }
        for (Field field : ReflecterUtil.fields(target.getClass())) {
            try {
                Inject inject = field.getAnnotation(Inject.class);
                if (inject != null) {
                    injectField(target, field, inject, context);
                }
                InjectExtra extra = field.getAnnotation(InjectExtra.class);
                if (extra != null && !invalid.contains(extra.value())) {
                    injectExtra(target, field, extra, extras);
                }
            } catch (Throwable e) {
                AfExceptionHandler.handle(e, "Injecter.doInject(" + target.getClass().getSimpleName() + "." + field.getName() + ")");
            }
        }
        for (Method method : ReflecterUtil.methods(target.getClass())) {
            InjectDelayed delayed = method.getAnnotation(InjectDelayed.class);
            if (delayed != null) {
                AfDispatcher.dispatch(() -> {
                    if (!(target instanceof Pager) || !((Pager) target).isRecycled()) {
                        ReflecterUtil.invoke(target, method);
                    }
                }, delayed.value());
            }
        }
    }

    /** Runs the @OnResume methods, and on the first resume the @OnDispatchFirstResume ones before them. */
    public static void doResume(Object target, boolean first) {
        if (first) {
            invokeAll(target, OnDispatchFirstResume.class);
        }
        invokeAll(target, OnResume.class);
    }

    private static void invokeAll(Object target, Class<? extends Annotation> annotation) {
        for (Method method : ReflecterUtil.methods(target.getClass())) {
            if (method.isAnnotationPresent(annotation)) {
                ReflecterUtil.invoke(target, method);
            }
        }
    }

    private static Bundle extras(Object target) {
        if (target instanceof Fragment) {
            // a fragment's own arguments first, then its activity's extras (tabs of a detail page)
            Fragment fragment = (Fragment) target;
            Bundle host = fragment.getActivity() == null || fragment.getActivity().getIntent() == null ? null
                    : fragment.getActivity().getIntent().getExtras();
            Bundle merged = host == null ? new Bundle() : new Bundle(host);
            if (fragment.getArguments() != null) {
                merged.putAll(fragment.getArguments());
            }
            return merged;
        } else if (target instanceof android.app.Fragment) {
            return ((android.app.Fragment) target).getArguments();
        } else if (target instanceof Activity && ((Activity) target).getIntent() != null) {
            return ((Activity) target).getIntent().getExtras();
        }
        return null;
    }

    private static void injectField(Object target, Field field, Inject inject, Context context) throws IllegalAccessException {
        Class<?> type = field.getType();
        Object value = null;
        if (type == Resources.class) {
            value = context == null ? null : context.getResources();
        } else if (AfPrivateCacher.class.isAssignableFrom(type) || type == Cacher.class) {
            value = new AfPrivateCacher(inject.value().length() > 0 ? inject.value() : target.getClass().getName());
        } else if (AfApp.class.isAssignableFrom(type)) {
            value = AfApp.get();
        } else if (type == Context.class) {
            value = context;
        } else if (type == LayoutInflater.class) {
            value = context == null ? null : LayoutInflater.from(context);
        }
        if (value != null && type.isInstance(value)) {
            field.set(target, value);
        }
    }

    private static void injectExtra(Object target, Field field, InjectExtra extra, Bundle extras) throws IllegalAccessException {
        Object value = extras == null ? null : extras.get(extra.value());
        if (value == null) {
            if (extra.necessary()) {
                AfExceptionHandler.handle("缺少参数:" + extra.value() + (extra.remark().length() > 0 ? "(" + extra.remark() + ")" : ""),
                        target.getClass().getName() + "." + field.getName());
            }
            return;
        }
        Object converted = convert(value, field);
        if (converted != null) {
            field.set(target, converted);
        }
    }

    /** Converts an extra to the field's (generic) type; strings that hold JSON are decoded. */
    static Object convert(Object value, Field field) {
        Class<?> type = ReflecterUtil.box(field.getType());
        if (value instanceof String && type != String.class && type != CharSequence.class && type != Object.class) {
            String text = (String) value;
            try {
                return gson.fromJson(text, field.getGenericType());
            } catch (Throwable e) {
                return null;
            }
        }
        if (type.isInstance(value)) {
            return value;
        }
        if (value instanceof Number && Number.class.isAssignableFrom(type)) {
            Number number = (Number) value;
            if (type == Integer.class) return number.intValue();
            if (type == Long.class) return number.longValue();
            if (type == Float.class) return number.floatValue();
            if (type == Double.class) return number.doubleValue();
            if (type == Short.class) return number.shortValue();
            if (type == Byte.class) return number.byteValue();
        }
        if (type == String.class || type == CharSequence.class) {
            return String.valueOf(value);
        }
        try {
            return gson.fromJson(gson.toJsonTree(value), field.getGenericType());
        } catch (Throwable e) {
            return null;
        }
    }
}
