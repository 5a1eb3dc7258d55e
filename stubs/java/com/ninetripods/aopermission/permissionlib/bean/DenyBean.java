// Stand-in for the AOP permission library (com.ninetripods:aop-permission): the bean handed to
// the deny method, getRequestCode() the request code, getDenyList() the denied permissions.
package com.ninetripods.aopermission.permissionlib.bean;

import java.util.List;

public class DenyBean {

    private final int requestCode;
    private final List<String> denyList;

    public DenyBean(int requestCode, List<String> denyList) {
        this.requestCode = requestCode;
        this.denyList = denyList;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public List<String> getDenyList() {
        return denyList;
    }
}
