/*
 * Command with no parameters: its name is fixed at class load, its parameter string is empty, and
 * accept dispatches it to a CommandVisitor2. It also holds a static slot and a loader for a Class
 * found by name.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class NoArgCommand extends Command {

    static Class cachedClass;

    /**
     * Assigned in the static block at the end of the class.
     */
    private static final String name;

    public NoArgCommand(Session session) {
        super(session);
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler handler) {
        ((CommandVisitor2) handler).visit(this);
    }

    /**
     * Turns a missing class into a NoClassDefFoundError that keeps the original exception as its
     * cause, so callers need no checked handling.
     */
    static Class loadClass(String className){
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Returns the characters of input unchanged, except that a one-character input first has its
     * character XORed with 0x32.
     */
    private static char[] toXorChars(String input){
        char[] chars = input.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 0x32;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five fixed keys chosen by index modulo 5, then
     * interns the result.
     */
    private static String xorDecode(char[] chars){
        class KeyProvider {
            int get(int index){
                switch(index % 5){
                    case 0: return 0x4c;
                    case 1: return 0x13;
                    case 2: return 0x1b;
                    case 3: return 0x67;
                }
                return 0x32;
            }
        }
        KeyProvider keyProvider = new KeyProvider();

        int n = chars.length;
        for(int i=0; i<n; i++){
            chars[i] = (char)(chars[i] ^ keyProvider.get(i));
        }
        return new String(chars).intern();
    }

    static
    {
        // Runs once at class load, so every instance returns the same interned name.
        name = xorDecode(toXorChars(""));
    }
}
