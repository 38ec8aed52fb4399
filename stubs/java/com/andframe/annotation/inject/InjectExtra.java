/* Stand-in for the AndFrame framework annotation InjectExtra, written from its callers. */
package com.andframe.annotation.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectExtra {
    String value();
    boolean necessary() default true;
    String remark() default "";
}
