package com.valnora.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Title of a title-bar page (ApItemsCommonActivity, ApItemsCommonFragment): shown in the view
 * toolbar_title, or else as the Toolbar's own title.
 */
@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BindTitle {
    String title();
}
