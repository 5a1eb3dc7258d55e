// Stand-in for the AOP permission library (com.ninetripods:aop-permission, obfuscated): the annotation
// that names the permissions a method needs, a() the permissions, b() the request code.
package com.ninetripods.aopermission.permissionlib.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface a_2 {

    String[] a();

    int b() default 0;
}
