/*
 * Searches a class's public methods, inherited ones included, for those whose whole name matches a
 * regex and, when set, whose return type and parameter types are exactly the given classes. A
 * caller configures an instance through the setters and then calls execute, which needs
 * objectClass and namePattern set first. The static findSetters and findGetters wrap that sequence
 * with stored name patterns. The pattern strings are built at class load by passing keys through
 * scrambleToChars and then unscrambleToString.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class MethodFinder {
    private Class objectClass;
    private String namePattern;
    /**
     * Null means any parameter list is accepted; the array is stored as a copy, so later changes
     * to the caller's array do not alter the search.
     */
    private Class[] parameterTypes;
    /**
     * Null means any return type; compared by identity, so a method returning String does not
     * match when Object is set.
     */
    private Class returnType;
    /**
     * Regex name patterns: findGetters uses indexes 1 and 0, findSetters uses index 2.
     */
    private static final String[] accessorPatterns = new String[] {
        unscrambleToString(scrambleToChars("")),
        unscrambleToString(scrambleToChars("")),
        unscrambleToString(scrambleToChars(""))
    };

    public static Method[] findSetters(Class objectClass, Class parameterType) {
        MethodFinder methodFinder = new MethodFinder();
        methodFinder.setObjectClass(objectClass);
        methodFinder.setNamePattern(accessorPatterns[2]);
        // With a null parameterType no parameter filter is set, so every method whose name matches
        // is returned, whatever its arity.
        if (parameterType != null) {
            methodFinder.setParameterTypes(new Class[]{parameterType});
        }

        return methodFinder.execute();
    }

    public static Method[] findGetters(Class objectClass, Class returnType) {
        MethodFinder methodFinder = new MethodFinder();
        methodFinder.setObjectClass(objectClass);
        methodFinder.setNamePattern(accessorPatterns[1]);
        // A null returnType disables the return-type filter.
        methodFinder.setReturnType(returnType);
        Method[] accessors = methodFinder.execute();
        // Only for primitive boolean does a second search run with pattern 0 on the same finder,
        // its matches appended after the first batch; the Boolean wrapper class gets no second
        // pass.
        if (returnType == Boolean.TYPE) {
            List accessorsList = new ArrayList(Arrays.asList(accessors));
            methodFinder.setNamePattern(accessorPatterns[0]);
            accessorsList.addAll(Arrays.asList(methodFinder.execute()));
            accessors = (Method[])((Method[])accessorsList.toArray(new Method[accessorsList.size()]));
        }

        return accessors;
    }

    public Class getObjectClass() {
        return this.objectClass;
    }

    public void setObjectClass(Class objectClass) {
        Assert.notNull(objectClass);
        this.objectClass = objectClass;
    }

    public String getNamePattern() {
        return this.namePattern;
    }

    public void setNamePattern(String namePattern) {
        Assert.isValidString(namePattern);
        this.namePattern = namePattern;
    }

    public Class[] getParameterTypes() throws CloneNotSupportedException {
        // Hands out a copy so callers cannot change the stored filter through the returned array.
        return this.parameterTypes != null ? (Class[])((Class[])this.parameterTypes.clone()) : null;
    }

    public void setParameterTypes(Class[] parameterTypes) {
        this.parameterTypes = parameterTypes != null ? (Class[])((Class[])parameterTypes.clone()) : null;
    }

    public Class getReturnType() {
        return this.returnType;
    }

    public void setReturnType(Class returnType) {
        this.returnType = returnType;
    }

    public Method[] execute() {
        boolean toggle = PropertyDescriptor.toggle;
        // If objectClass was never set this throws NullPointerException, and Pattern.compile does
        // the same for an unset namePattern; results keep the order getMethods returns.
        Method[] methods = this.objectClass.getMethods();
        Pattern methodNameCheck = Pattern.compile(this.namePattern);
        List result = new ArrayList();

        for(int i = 0; i < methods.length; ++i) {
            Method method = methods[i];
            // matches() requires the whole name to fit the pattern, so a pattern without wildcards
            // accepts exactly one name; return type and parameters are checked only after the name
            // passes.
            if (!this.isWrongMethodName(methodNameCheck, method.getName()) && !this.isWrongReturnType(method) && !this.hasWrongParameters(method)) {
                result.add(method);
            }
            if (toggle) {
                break;
            }
        }

        return (Method[])((Method[])result.toArray(new Method[result.size()]));
    }

    private boolean hasWrongParameters(Method method) {
        return this.parameterTypes != null && !this.areParametersEqual(method.getParameterTypes());
    }

    private boolean isWrongReturnType(Method method) {
        return this.returnType != null && method.getReturnType() != this.returnType;
    }

    private boolean isWrongMethodName(Pattern methodNameCheck, String name) {
        return !methodNameCheck.matcher(name).matches();
    }

    /**
     * Called only when parameterTypes is non-null; lengths must agree, then each position is
     * compared by identity, so int does not match Integer.
     */
    private boolean areParametersEqual(Class[] checkParameterTypes) {
        boolean toggle = PropertyDescriptor.toggle;
        if (this.parameterTypes.length != checkParameterTypes.length) {
            return false;
        } else {
            for(int i = 0; i < this.parameterTypes.length; ++i) {
                if (this.parameterTypes[i] != checkParameterTypes[i]) {
                    return false;
                }
                if (toggle) {
                    break;
                }
            }

            return true;
        }
    }

    // First decoding step: single-character keys get an extra XOR.
    private static char[] scrambleToChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'S';
        }

        return chars;
    }

    // Second decoding step: XOR each character with a repeating five-value key.
    private static String unscrambleToString(char[] cryptedChars) {
        for(int i = 0; i < cryptedChars.length; ++i) {
            char[] chars = cryptedChars;
            int index = i;
            char current = cryptedChars[i];
            char mask;
            switch (i % 5) {
                case 0:
                    mask = 'E';
                    break;
                case 1:
                    mask = 'N';
                    break;
                case 2:
                    mask = 'm';
                    break;
                case 3:
                    mask = '5';
                    break;
                default:
                    mask = 'S';
            }

            chars[index] = (char)(current ^ mask);
        }

        // The input array has been overwritten in place; interning lets equal decoded texts share
        // one String instance.
        return (new String(cryptedChars)).intern();
    }
}
