// Stand-in for the AOP permission library (com.ninetripods:aop-permission): the aspect.
// checkPermissions(joinPoint, annotation) checks the annotated permissions on the join point's target; all granted →
// proceed(); else PermissionRequestActivity asks for them and the answer proceeds, or calls the target's
// method marked PermissionDenied (some denied, DenyBean) or PermissionCanceled (cancelled, CancelBean).
package com.ninetripods.aopermission.permissionlib.aspect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ninetripods.aopermission.permissionlib.PermissionRequestActivity;
import com.ninetripods.aopermission.permissionlib.annotation.NeedPermission;
import com.ninetripods.aopermission.permissionlib.annotation.PermissionCanceled;
import com.ninetripods.aopermission.permissionlib.annotation.PermissionDenied;
import com.ninetripods.aopermission.permissionlib.bean.CancelBean;
import com.ninetripods.aopermission.permissionlib.bean.DenyBean;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.ProceedingJoinPoint;

public class PermissionAspect {

    private static final PermissionAspect INSTANCE = new PermissionAspect();

    // the call that waits for the user's answer
    private static ProceedingJoinPoint pendingPoint;
    private static Context pendingTarget;
    private static int pendingCode;

    public static PermissionAspect aspectOf() {
        return INSTANCE;
    }

    public Object checkPermissions(ProceedingJoinPoint joinPoint, NeedPermission permission) throws Throwable {
        Object target = joinPoint.getThis() != null ? joinPoint.getThis() : joinPoint.getTarget();
        if (!(target instanceof Context)) {
            return joinPoint.proceed();
        }
        Context context = (Context) target;
        String[] permissions = permission.value();
        if (deniedOf(context, permissions, null).isEmpty()) {
            return joinPoint.proceed();
        }
        pendingPoint = joinPoint;
        pendingTarget = context;
        pendingCode = permission.requestCode();
        Intent intent = new Intent(context, PermissionRequestActivity.class);
        intent.putExtra(PermissionRequestActivity.KEY_PERMISSIONS, permissions);
        intent.putExtra(PermissionRequestActivity.KEY_REQUEST_CODE, permission.requestCode());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return null;
    }

    // the answer from PermissionRequestActivity; an empty result means the request was cancelled
    public static void onResult(String[] permissions, int[] grantResults) {
        ProceedingJoinPoint point = pendingPoint;
        Context target = pendingTarget;
        int code = pendingCode;
        pendingPoint = null;
        pendingTarget = null;
        if (point == null) {
            return;
        }
        try {
            if (permissions == null || grantResults == null || grantResults.length == 0) {
                callMarked(target, PermissionCanceled.class, new CancelBean(code));
                return;
            }
            List<String> denied = deniedOf(target, permissions, grantResults);
            if (denied.isEmpty()) {
                point.proceed();
            } else {
                callMarked(target, PermissionDenied.class, new DenyBean(code, denied));
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    // a permission counts as granted when the answer grants it or the context already holds it
    private static List<String> deniedOf(Context context, String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = grantResults != null && i < grantResults.length
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (!granted && context.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        return denied;
    }

    private static void callMarked(Object target, Class<? extends Annotation> marker, Object bean) throws Throwable {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(marker)) {
                    continue;
                }
                method.setAccessible(true);
                try {
                    if (method.getParameterTypes().length == 1) {
                        method.invoke(target, bean);
                    } else {
                        method.invoke(target);
                    }
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                return;
            }
        }
    }
}
