/*
 * Variable-substituting handler whose lookupValue returns each variable name as its own value and
 * whose isSupported accepts exactly one class, loaded by name from the decoded className. That
 * class is cached lazily in the static stringClass and is also exposed through getStringClass.
 * Construction only passes the context on to the superclass.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventContext;

@SuppressWarnings({"unused", "ConstantConditions"})
public class StringWorkflowListener
        extends VariableSubstitutingHandler {

    // Filled by whichever of isSupported or getStringClass runs first; both then return the same
    // Class object.
    static Class stringClass;

    //-- properties ----------------------------------------------------------------------------------------------------
    private static final String className = decrypt(toChars(""));

    //-- constructors --------------------------------------------------------------------------------------------------
    public StringWorkflowListener(EventContext context) {
        super(context);
    }

    //-- methods -------------------------------------------------------------------------------------------------------
    protected boolean isSupported(Class type) {
        // Identity comparison, so a subtype of the loaded class returns false.
        return type == (stringClass == null ? (stringClass = StringWorkflowListener.loadClass(className)) : stringClass);
    }

    public Class getStringClass() {
        // Can throw on its first call if the named class cannot be loaded, because loading happens
        // here lazily.
        return stringClass == null ? (stringClass = StringWorkflowListener.loadClass(className)) : stringClass;
    }

    @Override
    protected Object lookupValue(String name) {
        // Names resolve to themselves; for example, lookupValue("host") yields "host" and a null
        // name yields null.
        return name;
    }

    // ClassNotFoundException becomes NoClassDefFoundError, and every throwable is rethrown
    // unchecked via AbstractWorkflowListener.rethrow.
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            }
            catch (ClassNotFoundException classNotFoundException) {
                throw new NoClassDefFoundError().initCause(classNotFoundException);
            }
        } catch (Throwable throwable) {
            throw AbstractWorkflowListener.rethrow(throwable);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-char input is XORed with 46 here and 72 in decrypt, 46 ^ 72 = 102 overall.
            chars[0] = (char)(chars[0] ^ 46);
        }
        return chars;
    }

    // XOR-decodes the characters with a five-value rotating key
    private static String decrypt(char[] chars) {
        // Works in place; index 2 (2 % 5 = 2) gets XOR 61 and index 8 gets XOR 75.
        int bound;
        int length = bound = chars.length;
        char[] buffer = chars;
        int index = 0;
        while (bound > index) {
            char[] target = buffer;
            int position = index;
            target[position] = (char)(target[position] ^ (index % 5 == 0 ? 72 : (index % 5 == 1 ? 15 : (index % 5 == 2 ? 61 : (index % 5 == 3 ? 75 : 46)))));
            ++index;
            bound = length;
        }
        return new String(buffer).intern();
    }
}
