/*
 * Reflection helpers that call public methods and read fields by name; they return Optional and
 * log errors instead of throwing. callStaticMethod and callInstanceMethod resolve the class and
 * hand off to callMethod. callMethod builds a JVM-style descriptor of the parameter types and uses
 * it in the key for findMethod's cache. getFieldValue keeps a separate field cache. Both caches
 * are static maps shared by every caller.
 */
package app.handwriting.util;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

@SuppressWarnings("unchecked")
public class ReflectUtils {

    /**
     * A key joins the class string, the name and the parameter descriptor with '/', e.g. "class
     * java.lang.String/length/()".
     */
    public static final Map<String, Method> methodCache = new HashMap<>();
    public static final Map<String, Field> fieldCache = new HashMap<>();

    /**
     * Parallel arrays: index i in primitiveClasses matches index i in primitiveDescriptors, so
     * both must keep the same length and order.
     */
    public static final Class<?>[] primitiveClasses = new Class<?>[]{
            boolean.class, byte.class, char.class, short.class,
            int.class, long.class, float.class, double.class, void.class
    };
    public static final String[] primitiveDescriptors = new String[]{
            "Z", "B", "C", "S", "I", "J", "F", "D", "V"
    };

    public static <T> Optional<T> callMethod(Class<?> clazz, Object obj, String methodName, Class<?>[] parameterTypes, Object... args) {
        Optional<T> result = Optional.empty();
        try {
            StringBuilder builder = new StringBuilder("(");
            // Null parameter types give the descriptor "()", and getMethod treats null as a method
            // with no parameters.
            if (parameterTypes != null) {
                for (Class<?> parameterType : parameterTypes) {
                    builder.append(getTypeDescriptor(parameterType));
                }
            }
            builder.append(')');

            Method method = findMethod(clazz, methodName, builder.toString(), parameterTypes);
            if (method != null) {
                // The result stays empty when the method is not found, when invoke throws, or when
                // it returns null or void. The unchecked cast only fails later, where the caller
                // uses the value as T.
                result = Optional.ofNullable((T) method.invoke(obj, args));
            }
        } catch (Exception e) {
            Log.e("ReflectUtils", "callMethod", e);
        }
        return result;
    }

    public static <T> Optional<T> callStaticMethod(String className, String methodName, Class<?>[] parameterTypes, Object... args) {
        Optional<T> result = Optional.empty();
        try {
            Class<?> clazz = Class.forName(className);
            result = callMethod(clazz, null, methodName, parameterTypes, args);
        } catch (Exception e) {
            Log.e("ReflectUtils", "callStaticMethod", e);
        }
        return result;
    }

    public static <T> Optional<T> getFieldValue(Object obj, String fieldName, Class<?> fieldType) {
        Optional<T> result = Optional.empty();
        Field field = null;
        // obj must be non-null, because getClass is called outside the try block and a null obj
        // would throw to the caller.
        Class<?> clazz = obj.getClass();
        String typeDescriptor = getTypeDescriptor(fieldType);
        try {
            String fullKey = clazz.toString() + "/" + fieldName + "/" + typeDescriptor;
            field = fieldCache.get(fullKey);
            if (field == null) {
                // Walks up the superclass chain with getDeclaredField, so private and inherited
                // fields are found, and the nearest declaring class wins.
                while (clazz != null) {
                    try {
                        field = clazz.getDeclaredField(fieldName);
                    } catch (Throwable ignored) {
                    }

                    if (field != null) {
                        field.setAccessible(true);
                        break;
                    }
                    clazz = clazz.getSuperclass();
                }

                // A field that is not found is stored as null, which get reads the same as a
                // missing entry, so such lookups walk the hierarchy again on every call.
                fieldCache.put(fullKey, field);
            }
        } catch (Exception e) {
            Log.e("ReflectUtils", "getField", e);
            field = null;
        }

        if (field != null) {
            try {
                result = Optional.ofNullable((T) field.get(obj));
            } catch (IllegalArgumentException | IllegalAccessException e) {
                Log.e("ReflectUtils", "getFieldValue", e);
            }
        }

        return result;
    }

    public static Method findMethod(Class<?> clazz, String methodName, String signature, Class<?>... parameterTypes) {
        Method method = null;
        try {
            String fullName = clazz.toString() + "/" + methodName + "/" + signature;
            method = methodCache.get(fullName);
            if (method == null) {
                // getMethod finds only public methods, declared or inherited; a miss throws, is
                // logged at debug level, and null is returned.
                method = clazz.getMethod(methodName, parameterTypes);
                methodCache.put(fullName, method);
            }
        } catch (Exception e) {
            Log.d("ReflectUtils", "getMethod", e);
        }

        return method;
    }

    /**
     * Maps primitives to one letter (int → I) and classes to L-forms (String →
     * Ljava/lang/String;). Array names already begin with '[' and only get slashes: String[]
     * becomes [Ljava/lang/String;.
     */
    public static String getTypeDescriptor(Class<?> parameterType) {
        String type;
        for (int i = 0; i < primitiveClasses.length; i++) {
            if (parameterType == primitiveClasses[i]) {
                return primitiveDescriptors[i];
            }
        }

        type = parameterType.getName();
        for (int i = 0; i < primitiveClasses.length; i++) {
            if (primitiveClasses[i].getName().equals(type)) {
                type = primitiveDescriptors[i];
            }
        }
        type = type.replace(".", "/");

        if (!type.startsWith("[")) { // not array
            type = "L" + type + ";";
        }
        return type;
    }

    /**
     * The method is looked up on obj's runtime class, so obj must be non-null.
     */
    public static <T> Optional<T> callInstanceMethod(Object obj, String methodName, Class<?>[] parameterTypes, Object... args) {
        return callMethod(obj.getClass(), obj, methodName, parameterTypes, args);
    }
}
