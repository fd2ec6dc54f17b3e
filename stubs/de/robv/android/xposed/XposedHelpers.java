// Stands in for the Xposed framework's API.
package de.robv.android.xposed;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.Arrays;

public final class XposedHelpers {

    public static Object getStaticObjectField(Class<?> clazz, String fieldName) throws ReflectiveOperationException {
        return clazz.getField(fieldName).get(null);
    }

    public static Method findMethodBestMatch(Class<?> clazz, String methodName, Object... args) throws NoSuchMethodException {
        return findMethodBestMatch(clazz, methodName, Arrays.stream(args).map(Object::getClass).toArray(Class<?>[]::new));
    }

    // A public method of the class or a superclass with these parameter types, a primitive matching its boxed type.
    public static Method findMethodBestMatch(Class<?> clazz, String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {
        MethodType wanted = MethodType.methodType(void.class, parameterTypes).wrap();
        // Only public methods with exactly these types match. Xposed also accepts assignable types
        // and non-public methods.
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(methodName) && MethodType.methodType(void.class, method.getParameterTypes()).wrap().equals(wanted)) {
                return method;
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + methodName);
    }
}
