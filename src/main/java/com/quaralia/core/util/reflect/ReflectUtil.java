/*
 * Calls static methods and reads static fields by class name through reflection, with access
 * checks switched off.
 */
package com.quaralia.core.util.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches static members of classes that may be absent from the build; any failure gives null.
 */
public class ReflectUtil {

    public static Object invokeMethod(String className, String methodName, Class<?>[] types, Object[] args) {
        try {
            // getDeclaredMethod sees only methods declared in that class, not inherited ones. The
            // given types must match the parameter types exactly.
            Method method = Class.forName(className).getDeclaredMethod(methodName, types);
            method.setAccessible(true);
            // A null receiver works only for static methods. An instance method throws here, and
            // the catch turns that into null, the same result as a void method.
            return method.invoke(null, args);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object getField(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
