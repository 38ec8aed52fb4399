/*
 * Runtime-retained annotation for types, carrying one required int value that reflection can read
 * from the class.
 */
package cn.renvalor.study.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 绑定顶部菜单栏注解
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BindTitleBarMenu {
    int value();
}
