/*
 * Selects public methods of a class by a regex on the name plus optional exact return and
 * parameter types. Callers set the criteria, then call execute, which needs objectClass and
 * namePattern set; a null return type or parameter list means no filter on that aspect. The static
 * helpers configure a finder from decoded name patterns, and findGetters reruns the same finder
 * with a second pattern for primitive boolean.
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
    private Class parameterTypes[];
    private Class returnType;

    public static Method[] findSetters(Class objectType, Class parameterType) {
        MethodFinder methodFinder = new MethodFinder();
        methodFinder.setObjectClass(objectType);
        // Without a parameter type, setter candidates are matched by name alone, whatever their
        // parameter count.
        methodFinder.setNamePattern(namePatterns[0]);
        if(parameterType != null)
            methodFinder.setParameterTypes(new Class[] {
                parameterType
            });
        return methodFinder.execute();
    }

    public static Method[] findGetters(Class objectType, Class returnType) {
        MethodFinder methodFinder = new MethodFinder();
        methodFinder.setObjectClass(objectType);
        methodFinder.setNamePattern(namePatterns[1]);
        methodFinder.setReturnType(returnType);
        Method methods[] = methodFinder.execute();
        // Only primitive boolean, not Boolean.class, triggers the second search; its results are
        // appended after those of the first pattern.
        if(returnType == Boolean.TYPE) {
            List methodsList = new ArrayList(Arrays.asList(methods));
            methodFinder.setNamePattern(namePatterns[2]);
            methodsList.addAll(Arrays.asList(methodFinder.execute()));
            methods = (Method[])methodsList.toArray(new Method[methodsList.size()]);
        }
        return methods;
    }

    public Class getObjectClass() {
        return objectClass;
    }

    public void setObjectClass(Class objectClass) {
        Assert.notNull(objectClass);
        this.objectClass = objectClass;
    }

    public String getNamePattern() {
        return namePattern;
    }

    public void setNamePattern(String newNamePattern) {
        Assert.isValidString(newNamePattern);
        namePattern = newNamePattern;
    }

    public Class[] getParameterTypes() throws CloneNotSupportedException {
        return parameterTypes != null ? (Class[])(Class[])parameterTypes.clone() : null;
    }

    public void setParameterTypes(Class parameterTypes[]) {
        try {
            // The array is cloned, so later edits to the caller's array do not change the filter.
            this.parameterTypes = parameterTypes != null ? (Class[])(Class[])parameterTypes.clone() : null;
        }
        catch (Throwable throwable) {
            // rethrow lets the throwable escape unwrapped without a checked throws clause.
            throw rethrow(throwable);
        }
    }

    public Class getReturnType() {
        return returnType;
    }

    public void setReturnType(Class returnType) {
        this.returnType = returnType;
    }

    public Method[] execute() {
        // getMethods returns public members only, inherited ones included, so private or protected
        // methods are never found.
        Method methods[] = objectClass.getMethods();
        Pattern pattern = Pattern.compile(namePattern);
        List filteredMethods = new ArrayList();
        int i = 0;
        while(i < methods.length)  {
            Method method = methods[i];
            if(!isWrongMethodName(pattern, method.getName()) && !isWrongReturnType(method) && !hasWrongParameters(method))
                filteredMethods.add(method);
            i++;
        }
        return (Method[])filteredMethods.toArray(new Method[filteredMethods.size()]);
    }

    private boolean isWrongMethodName(Pattern pattern, String methodName) {
        // matches() needs the whole name to fit the pattern, not just a prefix.
        return !pattern.matcher(methodName).matches();
    }

    private boolean isWrongReturnType(Method method) {
        // Comparison is by identity, so a subtype return is rejected: a method returning Integer
        // fails a Number filter.
        return returnType != null && method.getReturnType() != returnType;
    }

    private boolean hasWrongParameters(Method method) {
        return parameterTypes != null && !areParametersEqual(method.getParameterTypes());
    }

    /**
     * Both lists must have the same length and identical types position by position; no widening
     * or subtype match.
     */
    private boolean areParametersEqual(Class definedParameters[]) {
        if(parameterTypes.length != definedParameters.length)
            return false;
        for(int i = 0; i < parameterTypes.length; i++)
            if(parameterTypes[i] != definedParameters[i])
                return false;

        return true;
    }

    private static char[] prepareChars(String s) {
        char result[] = s.toCharArray();
        if (result.length == 1)
            result[0] = (char)(result[0] ^ 0x6a);
        return result;
    }

    private static String decodeString(char code[]) {
        int i = 0;
        for(int l = code.length; i < l; i++) {
            code[i] = (char)(code[i] ^ keys[i % 5]);
        }

        return (new String(code)).intern();
    }

    /**
     * Must stay above namePatterns, since static fields initialize in order and decodeString reads
     * this table.
     */
    private static final int keys[] = {
        125, 94, 124, 50, 106
    };
    private static final String namePatterns[] = {
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))
    };

    /**
     * The unchecked cast to T is erased, so x propagates as is; the RuntimeException return type
     * only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T)x;
    }


}
