// Stand-in for the AOP permission library (com.ninetripods:aop-permission): the bean handed to
// the cancel method, getRequestCode() the request code.
package com.ninetripods.aopermission.permissionlib.bean;

public class CancelBean {

    private final int requestCode;

    public CancelBean(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
