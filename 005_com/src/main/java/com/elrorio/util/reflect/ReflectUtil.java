package com.elrorio.util.reflect;

import com.elrorio.util.CollectionUtils;
import com.elrorio.util.Pair;

import java.util.Map;

/**
 * Collection of convenience methods predominantly associated java.lang.Reflection API.
 */
public class ReflectUtil {

    private static final Map<String, PrimitiveMapping> byName = CollectionUtils.asMap(new Pair[]{
            Pair.of(decode(""), new PrimitiveMapping(boolean.class, Boolean.class)),
            Pair.of(decode(""), new PrimitiveMapping(byte.class, Byte.class)),
            Pair.of(decode(""), new PrimitiveMapping(char.class, Character.class)),
            Pair.of(decode(""), new PrimitiveMapping(short.class, Short.class)),
            Pair.of(decode(""), new PrimitiveMapping(int.class, Integer.class)),
            Pair.of(decode(""), new PrimitiveMapping(long.class, Long.class)),
            Pair.of(decode(""), new PrimitiveMapping(float.class, Float.class)),
            Pair.of(decode(""), new PrimitiveMapping(double.class, Double.class)),
            Pair.of(decode(""), new PrimitiveMapping(void.class, Void.class))});

    // XOR-decodes an embedded string constant
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Returns true if primitive name corresponds to supported primitive.
     * <p/>
     * Primitive:
     * <p/>
     * Wrapper:
     * <ul>
     *      <li>boolean:    Boolean</li>
     *      <li>byte:       Byte</li>
     *      <li>char:       Character</li>
     *      <li>short:      Short</li>
     *      <li>int:        Integer</li>
     *      <li>long:       Long</li>
     *      <li>float:      Float</li>
     *      <li>double:     Double</li>
     *      <li>void:       Void</li>
     * </ul>
     *
     * @param name primitive name
     * @return true if primitive name corresponds to supported primitive, false otherwise
     */
    public static boolean isPrimitiveName(String name) {
        return byName.containsKey(name);
    }

    /**
     * Returns wrapper of {@code primitive}, or {@code primitive} itself if it is not a primitive type.
     * @param primitive to return wrapper for
     * @return wrapper of {@code primitive}
     */
    public static Class toWrapper(Class primitive) {
        return primitive.isPrimitive() ? wrapperOf(primitive.getName()) : primitive;
    }

    /**
     * Returns wrapper type associated with supplied Class name.
     * @param name of class to return wrapper of
     * @return wrapper class, null if name is not a supported primitive
     */
    public static Class wrapperOf(String name) {
        PrimitiveMapping mapping = byName.get(name);
        return mapping != null ? mapping.wrapper : null;
    }

    /**
     * Returns the primitive type for supplied name.
     * @param name name of the primitive type to return
     * @return primitive type associated with supplied name, null if name is not a supported primitive
     */
    public static Class primitiveOf(String name) {
        PrimitiveMapping mapping = byName.get(name);
        return mapping != null ? mapping.primitive : null;
    }

    /**
     * Matches declaredTypes with requestedTypes
     * <p/>
     * If exact is true, then each declared type must be the same class as the requested type.
     * <p/>
     * If exact is set to false, then each declared type must be assignable from the requested type;
     * a null requested type matches any declared type.
     * <p/>
     * If any of declaredTypes.class type is primitive, then its associated wrapper is used instead
     *
     * @param declaredTypes types to match against
     * @param requestedTypes to match types against
     * @param exact specifies whether matching types to supplied types requires an exact match or assignable.
     * @return true if declaredTypes matches requestedTypes, false otherwise
     *
     * @see {@link this#toWrapper(Class)}).
     */
    public static boolean matchParameters(Class[] declaredTypes, Class[] requestedTypes, boolean exact) {

        if (declaredTypes.length != requestedTypes.length) {
            return false;
        }

        for (int index = 0; index < declaredTypes.length; index++) {

            // if type is primitive, then its associated wrapper is used
            Class declaredType = declaredTypes[index].isPrimitive() ? toWrapper(declaredTypes[index]) : declaredTypes[index];
            Class requestedType = requestedTypes[index];

            if (exact) {
                if (declaredType != requestedType) {
                    return false;
                }
            } else {
                if (requestedType == null) {
                    continue;
                }
                if (!declaredType.isAssignableFrom(requestedType)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns <code>true</code> if specified <code>object</code> is an array.
     * If object is a {@link Class}, then check the actual {@link Class}, otherwise <code>getClass().isArray()</code>
     * @param object to evaluate
     * @return <code>true</code> if object is an array or an array class, <code>false</code> otherwise
     */
    public static boolean isArray(Object object) {

        Class cls = (object instanceof Class) ? (Class) object : object.getClass();
        return cls.isArray();
    }

    private ReflectUtil() {}
}
