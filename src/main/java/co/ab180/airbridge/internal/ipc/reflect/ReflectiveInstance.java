/*
 * Base for wrappers around a class that is looked up by name at runtime. Each constructor resolves
 * the class and then either creates an instance, with no arguments or through a matching public
 * constructor, or adopts a given object after a type check. Subclasses then call public methods on
 * that instance, or static methods of any named class, through the invoke helpers. Lookup, access,
 * instantiation and target-thrown failures are wrapped in ReflectiveException, so callers catch
 * one checked type.
 */
package co.ab180.airbridge.internal.ipc.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ReflectiveInstance {

    private Class clazz;
    private Object instance;

    public ReflectiveInstance(String className) throws ReflectiveException {
        try {
            clazz = Class.forName(className);
            // Class.newInstance needs an accessible no-argument constructor; any exception thrown
            // inside that constructor passes through without being wrapped.
            instance = clazz.newInstance();
        } catch (ClassNotFoundException e) {
            throw new ReflectiveException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectiveException(e);
        } catch (InstantiationException e) {
            throw new ReflectiveException(e);
        }
    }

    public ReflectiveInstance(String className, Object object) throws ReflectiveException {
        try {
            clazz = Class.forName(className);
            // A given object is accepted if it is the named class or a subclass of it; null fails
            // isInstance and is rejected.
            if (clazz.isInstance(object)) {
                instance = object;
            } else {
                throw new ReflectiveException("Instance type is not same as class name that you provided");
            }
        } catch (ClassNotFoundException e) {
            throw new ReflectiveException(e);
        }
    }

    public ReflectiveInstance(String className, Class<?>[] parameterClass, Object[] parameterValue)
            throws ReflectiveException
    {
        try {
            clazz = Class.forName(className);
            // getConstructor matches only public constructors whose declared types equal
            // parameterClass exactly, so a constructor taking int must be looked up with
            // int.class; the values are then unboxed as needed.
            Constructor constructor = clazz.getConstructor(parameterClass);
            instance = constructor.newInstance(parameterValue);
        } catch (ClassNotFoundException e) {
            throw new ReflectiveException(e);
        } catch (NoSuchMethodException e) {
            throw new ReflectiveException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectiveException(e);
        } catch (InvocationTargetException e) {
            // Thrown when the target constructor itself failed, as opposed to the lookup failing.
            throw new ReflectiveException(e);
        } catch (InstantiationException e) {
            throw new ReflectiveException(e);
        }
    }

    protected static Object invokeStaticMethod(String className, String methodName) throws ReflectiveException {
        try {
            Class clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName);
            // Passing null as the receiver means the named method must be static; getMethod also
            // finds inherited public methods.
            return method.invoke(null);
        } catch (ClassNotFoundException e) {
            throw new ReflectiveException(e);
        } catch (NoSuchMethodException e) {
            throw new ReflectiveException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectiveException(e);
        } catch (InvocationTargetException e) {
            throw new ReflectiveException(e);
        }
    }

    protected static Object invokeStaticMethodWithArgs(String className, String methodName, Class[] parameterClass, Object[] parameterValue)
            throws ReflectiveException
    {
        try {
            Class clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName, parameterClass);
            // Parameter types must match the declared signature exactly, as in the constructor
            // lookup.
            return method.invoke(null, parameterValue);
        } catch (ClassNotFoundException e) {
            throw new ReflectiveException(e);
        } catch (NoSuchMethodException e) {
            throw new ReflectiveException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectiveException(e);
        } catch (InvocationTargetException e) {
            throw new ReflectiveException(e);
        }
    }

    public Class getClazz() {
        return clazz;
    }

    /**
     * Never null after construction: each constructor either sets a non-null object or throws.
     */
    public Object getInstance() {
        return instance;
    }

    protected Object invokeMethod(String methodName) throws ReflectiveException {
        try {
            Method method = clazz.getMethod(methodName);
            // The result is the method's return value, boxed for primitives and null for void
            // methods.
            return method.invoke(instance);
        } catch (NoSuchMethodException e) {
            throw new ReflectiveException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectiveException(e);
        } catch (InvocationTargetException e) {
            throw new ReflectiveException(e);
        }
    }

    protected Object invokeMethodWithArgs(String methodName, Class<?>[] parameterClass, Object[] parameterValue)
            throws ReflectiveException
    {
        try {
            Method method = clazz.getMethod(methodName, parameterClass);
            return method.invoke(instance, parameterValue);
        } catch (NoSuchMethodException e) {
            throw new ReflectiveException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectiveException(e);
        } catch (InvocationTargetException e) {
            throw new ReflectiveException(e);
        }
    }
}
