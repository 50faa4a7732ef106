/*
 * Runtime-retained marker for classes, carrying crash, interact and webview flags that default to
 * true, plus three string fields that default to "Null".
 */
package com.ixreza.agent.android.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于字节码增强的注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ClassRewriter
{
    boolean crash() default true;

    boolean interact() default true;

    boolean webview() default true;

    String packDate() default "Null";

    String version() default "Null";

    String releaseDate() default "Null";
}
