package reflection;

import java.lang.reflect.Method;

import logging.Logger;

/**
 * Reflective calls that log a failure and return null instead of throwing.
 */
public final class ReflectionHelper {

    /**
     * @return the public method of the target's class, or null when there is none
     */
    public static Method findMethod(Object target, String name, Class<?>... parameterTypes) {
        try {
            // getMethod finds public methods only, inherited ones included, with exact parameter
            // types.
            return target.getClass().getMethod(name, parameterTypes);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * @return the method's return value, or null when the call fails
     */
    public static Object invoke(Object target, Method method, Object... args) {
        try {
            // A null return also comes from void methods or methods returning null, so null does
            // not prove a failure. The method's own throw arrives wrapped and is logged.
            return method.invoke(target, args);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }
}
