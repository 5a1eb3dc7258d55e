package dradazo.itaffy.me.dradazo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// closure that runs the body of enterPage with the captured activity and join point
public class EnterPageInvocation extends AroundClosure {

    public EnterPageInvocation(Object args[]) {
        super(args);
    }

    @Override
    public Object run(Object args[]) {

        IndexscreenActivity.enterPageBody((IndexscreenActivity) state[0], (JoinPoint) state[1]);
        return null;
    }

}
