// Stand-in for the AOP permission library (com.ninetripods:aop-permission, obfuscated): the bean handed to
// the deny method, a() the request code, b() the denied permissions.
package com.ninetripods.aopermission.permissionlib.c;

import java.util.List;

public class b_2 {

    private final int requestCode;
    private final List<String> denyList;

    public b_2(int requestCode, List<String> denyList) {
        this.requestCode = requestCode;
        this.denyList = denyList;
    }

    public int a() {
        return requestCode;
    }

    public List<String> b() {
        return denyList;
    }
}
