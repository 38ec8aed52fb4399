package com.valnora.annotation.statusbar;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * While the status bar is translucent, the view with this id (0: the page's root view) gets the
 * status bar height added to its top padding, and to its height when that is fixed.
 */
@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface StatusBarPadding {
    int value() default 0;
}
