// Stands in for the AndFrame framework (com.andframe): item viewer that binds model fields to view ids.
package com.andframe.adapter.itemviewer;

import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;

/** Pairs of (field name, view id); id -1 is the item root. Text views get the field text. */
public class AfBindItemViewer<T> extends AfItemViewer<T> {

    private final Object[] mPairs;

    public AfBindItemViewer(int layoutId, Object... fieldIdPairs) {
        super(layoutId);
        mPairs = fieldIdPairs;
    }

    @Override
    public void onBinding(T model, int position) {
        for (int i = 0; i + 1 < mPairs.length; i += 2) {
            int id = ((Number) mPairs[i + 1]).intValue();
            Object value = value(model, String.valueOf(mPairs[i]));
            View view = id == -1 ? mLayout : findViewById(id);
            if (view instanceof ImageView) $(view).image(value == null ? null : value.toString());
            else if (view != null) $(view).text(value == null ? "" : value.toString());
        }
    }

    private static Object value(Object model, String name) {
        for (Class<?> c = model == null ? null : model.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(model);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
