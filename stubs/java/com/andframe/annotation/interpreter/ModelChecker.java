/* Stand-in for the AndFrame framework ModelChecker: checks @Must and @MinInt fields of a model in order. */
package com.andframe.annotation.interpreter;

import com.andframe.annotation.model.MinInt;
import com.andframe.annotation.model.Must;
import com.andframe.api.pager.Pager;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

public class ModelChecker {

    /** Returns false and toasts the rule's text on the first field that breaks its rule. */
    public static boolean check(Pager pager, Object model) {
        String error = check(model);
        if (error != null) {
            if (pager != null) {
                pager.makeToastShort(error);
            }
            return false;
        }
        return true;
    }

    /** The text of the first broken rule, or null. */
    public static String check(Object model) {
        if (model == null) {
            return null;
        }
        for (Field field : ReflecterUtil.fields(model.getClass())) {
            Object value;
            try {
                value = field.get(model);
            } catch (IllegalAccessException e) {
                continue;
            }
            Must must = field.getAnnotation(Must.class);
            if (must != null && (value == null
                    || (value instanceof CharSequence && value.toString().trim().length() == 0)
                    || (value instanceof Collection && ((Collection<?>) value).isEmpty())
                    || (value instanceof Map && ((Map<?, ?>) value).isEmpty())
                    || (value.getClass().isArray() && java.lang.reflect.Array.getLength(value) == 0))) {
                return must.value();
            }
            MinInt min = field.getAnnotation(MinInt.class);
            if (min != null && (!(value instanceof Number) || ((Number) value).longValue() < min.min())) {
                return min.value();
            }
        }
        return null;
    }
}
