package com.ixreza.agent.android.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于标记字节码增强的注解
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.SOURCE)
public @interface Instrumented {
//  1. 注解不被继承，所以子类是没有包含父类的注解。如果需要获取类上的注解的话可以采用递归获取其父类的注解，在实际开发中可能会用到。
//  2. 注解的保留范围，如果保留范围为SOURCE，则只在源代码保留注解。如果为CLASS，表示该注解编译到类class字节码里面，加载之后会被遗弃。如果为RUNTIME，则一直保留到运行时，可以通过反射获取到该注解。
}
