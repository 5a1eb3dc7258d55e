// Stand-in for the AOP permission library (com.ninetripods:aop-permission): the screen that asks the user
// for the permissions and hands the answer to PermissionAspect.
package com.ninetripods.aopermission.permissionlib;

import android.app.Activity;
import android.os.Bundle;

import com.ninetripods.aopermission.permissionlib.aspect.PermissionAspect;

public class PermissionRequestActivity extends Activity {

    public static final String KEY_PERMISSIONS = "permissions";
    public static final String KEY_REQUEST_CODE = "requestCode";

    private boolean answered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        int requestCode = getIntent().getIntExtra(KEY_REQUEST_CODE, 0);
        if (permissions == null || permissions.length == 0) {
            answer(new String[0], new int[0]);
            return;
        }
        requestPermissions(permissions, Math.max(requestCode, 0));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        answer(permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // closed without an answer: the request was cancelled
        if (!answered) {
            answered = true;
            PermissionAspect.onResult(new String[0], new int[0]);
        }
    }

    private void answer(String[] permissions, int[] grantResults) {
        if (answered) {
            return;
        }
        answered = true;
        finish();
        PermissionAspect.onResult(permissions, grantResults);
    }
}
