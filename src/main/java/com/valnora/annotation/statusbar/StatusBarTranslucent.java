package com.valnora.annotation.statusbar;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The page is drawn behind the status bar, which is tinted with color() at the opacity value()
 * (0 is fully transparent, 1 opaque). On a fragment it applies to the activity hosting it. Pages
 * without it use ApApp.defaultStatusBarTranslucent(), and stay opaque when that is null.
 */
@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface StatusBarTranslucent {
    float value() default 0.2f;

    /** A colour resource id. */
    int color() default android.R.color.black;
}
