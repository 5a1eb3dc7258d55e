// Stand-in for the AOP permission library (com.ninetripods:aop-permission, obfuscated): the bean handed to
// the cancel method, a() the request code.
package com.ninetripods.aopermission.permissionlib.c;

public class a_2 {

    private final int requestCode;

    public a_2(int requestCode) {
        this.requestCode = requestCode;
    }

    public int a() {
        return requestCode;
    }
}
