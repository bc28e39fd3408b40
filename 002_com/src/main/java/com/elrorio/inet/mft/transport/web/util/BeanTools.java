/*
 * Reads a property from an object by reflection: getPropertyValue asks getMethod for a public
 * no-argument method named getterPrefix plus the property name with its first letter upper-cased,
 * then invokes it. Resolved methods are kept in a static map shared by all callers.
 */
package com.elrorio.inet.mft.transport.web.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides some methods to support JavaBean-style manipulation of objects.
 *
 */
public class BeanTools
{
	/**
	 * Keyed by a list of class and property name; entries are added on first lookup and never
	 * removed.
	 */
	private static Map cache = new HashMap();

	private static final String getterPrefix = decodeString(encodeChars(""));

	public static Object getPropertyValue(String property, Object object) throws Exception
	{
		Method method = getMethod(property, object.getClass());
		if (!Modifier.isPublic(method.getDeclaringClass().getModifiers()))
		{
			// A public method declared on a non-public class would otherwise fail with
			// IllegalAccessException on invoke.
			method.setAccessible(true);
		}

		return method.invoke(object, null);
	}

	private static Method getMethod(String property, Class clazz)
			throws Exception {
		// getters are cached per class and property
		Object key = Arrays.asList(new Object[] {clazz, property});
		Method method = (Method)cache.get(key);
		if (method == null)
		{
			// For property "size" this looks up getterPrefix + "Size". An empty property throws
			// StringIndexOutOfBoundsException, and a missing method throws NoSuchMethodException
			// before anything is cached.
			method = clazz.getMethod(getterPrefix + Character.toUpperCase(property.charAt(0)) + property.substring(1), null);
			cache.put(key, method);
		}

		return method;
	}



	private BeanTools()
	{
	}

    private static char[] encodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x6a;
        }
        return c;
    }

    private static String decodeString(char[] c) {
        for (int i = 0, n = c.length; i < n; i++) {
            switch (i % 5) {
                case 0: c[i] = (char)(c[i] ^ 14);
                    break;
                case 1: c[i] = (char)(c[i] ^ 12);
                    break;
                case 2: c[i] = (char)(c[i] ^ 101);
                    break;
                case 3: c[i] = (char)(c[i] ^ 54);
                    break;
                default: c[i] = (char)(c[i] ^ 106);
            }
        }	
        return new String(c).intern();
    }


	
}
