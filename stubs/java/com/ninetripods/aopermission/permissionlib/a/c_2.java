// Stand-in for the AOP permission library (com.ninetripods:aop-permission, obfuscated): marks the method
// called with a c.b_2 bean when the user denies some of the permissions.
package com.ninetripods.aopermission.permissionlib.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface c_2 {
}
