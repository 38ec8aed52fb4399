/* Stand-in for the AndFrame framework annotation MarkCache, written from its callers. */
package com.andframe.annotation.mark;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MarkCache {
    String value() default "";
}
