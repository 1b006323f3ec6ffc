/*
 * Both target-less helpers delegate to the general method with a null target.
 */
package com.obtatec.gsp.util;

/**
 * 通过反射调用公共方法。找不到类或方法以及方法本身的异常都会抛出。
 */
public class GnReflectionTools {

    /**
     * 调用静态方法
     */
    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] parameterTypes,
            Object[] args) throws Exception {
        return invokeMethod(className, null, methodName, parameterTypes, args);
    }

    /**
     * 调用静态方法
     */
    public static Object invokeMethod(String className, String methodName, Class<?>[] parameterTypes, Object[] args)
            throws Exception {
        return invokeMethod(className, null, methodName, parameterTypes, args);
    }

    /**
     * 调用target的方法，target为null时调用静态方法
     */
    public static Object invokeMethod(String className, Object target, String methodName, Class<?>[] parameterTypes,
            Object[] args) throws Exception {
        // getMethod finds only public methods, including inherited ones, and parameterTypes must
        // match exactly. An exception thrown by the invoked method arrives wrapped in
        // InvocationTargetException. A null target for an instance method throws
        // NullPointerException.
        return Class.forName(className).getMethod(methodName, parameterTypes).invoke(target, args);
    }
}
