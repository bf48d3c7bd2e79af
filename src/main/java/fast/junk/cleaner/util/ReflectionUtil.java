/*
 * Looks up a public method by class name and method name through reflection.
 */
package fast.junk.cleaner.util;

import java.lang.reflect.Method;

public class ReflectionUtil {
    public ReflectionUtil() {
    }

    /**
     * Class.forName loads and initializes the class. getMethod finds public methods, inherited
     * ones included, with exactly the given parameter types, and throws when the class or method
     * is missing.
     */
    public static Method getMethodByName(String fullyQualifiedClassName, String methodName, Class<?>... parameterTypes) throws NoSuchMethodException, ClassNotFoundException {
        Class<?> clazz = Class.forName(fullyQualifiedClassName);
        return clazz.getMethod(methodName, parameterTypes);
    }
}
