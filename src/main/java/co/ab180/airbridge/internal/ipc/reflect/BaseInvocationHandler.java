/*
 * Base for dynamic-proxy handlers that builds reflective lookup signatures from argument objects.
 */
package co.ab180.airbridge.internal.ipc.reflect;

import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseInvocationHandler implements InvocationHandler {

    protected static Class[] toClasses(Object... objects) {
        List<Class> classesList = new ArrayList<>();
        for (Object object : objects) {
            // The runtime class is used, so an Integer argument yields Integer.class, not
            // int.class; a null argument throws NullPointerException.
            classesList.add(object.getClass());
        }

        return classesList.toArray(new Class[classesList.size()]);
    }

}
