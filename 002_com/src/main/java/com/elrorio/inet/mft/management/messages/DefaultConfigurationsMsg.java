/*
 * Carries an array of Configuration descriptors as a management message, and its nested Assembler
 * turns that message into bytes and back. store writes the array through XmlObjectAssembler.
 * restore reads an array back and wraps it, with the session and id the caller supplies, in a new
 * message. accept passes the message to a handler that must implement
 * DefaultConfigurationsMsg.Handler. The static initializers fill the display strings and the class
 * name used by getMessageClass once, when each class loads.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DefaultConfigurationsMsg extends ManagerMsg {
    /**
     * Held by reference: getConfigurations returns this same array, so changes a caller makes
     * through it show up in the message.
     */
    private final Configuration[] configurations;
    /**
     * Shared with Assembler.getMessageClass, which fills it on first use and returns the cached
     * Class after that.
     */
    static Class messageClass;
    private static final String[] strings;

    public DefaultConfigurationsMsg(Session inSession, long inId, Configuration[] configurations) {
        super(inSession, inId);
        // A null array is rejected here, so getConfigurations and store can assume a value is
        // present; an empty array still passes.
        Assert.notNull(configurations);
        this.configurations = configurations;
    }

    public Configuration[] getConfigurations() {
        return this.configurations;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // Appends the inherited numeric id after table entry 0; for id 7 the result is that entry
        // followed by "7".
        return new StringBuffer().append(strings[0]).append(id).toString();
    }

    /**
     * Double dispatch: the cast throws ClassCastException if the handler does not implement this
     * message's Handler interface.
     */
    protected void accept(EventHandler handler) {
        ((DefaultConfigurationsMsg.Handler)handler).handle(this);
    }

    /**
     * Used by Assembler.getMessageClass. A missing class surfaces as an unchecked
     * NoClassDefFoundError that keeps the ClassNotFoundException as its cause.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    // Masks the first character of strings shorter than two characters.
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 89;
        }
        return chars;
    }

    // XORs every character with a five-entry cyclic key.
    private static String decodeChars(char[] array) {
        int n = 0;
        int length = array.length;
        // The key index cycles with n % 5; for n = 7 the remainder is 2, so the third key value
        // applies.
        while (length > n) {
            array[n] ^= (char) (n % 5) == 0 ? 18
                    : (char) (n % 5) == 1 ? 54 : (char) (n % 5) == 2
                            ? 64
                            : (char) (n % 5) == 3 ? 83 : 89;
            n++;
        }
        // intern returns the pooled instance, so equal results share one String object.
        return new String(array).intern();
    }

    static {
        // Order matters: getParametersString reads index 0 and getName reads index 1.
        strings = new String[] {
                 decodeChars(prepareChars("")),
                 decodeChars(prepareChars("")) };
    }

    public static class Assembler implements ManagerMsgAssembler {
        private static final String className;

        public int getMessageType() {
            // Fixed type code for this message format; the sibling delete messages' assemblers use
            // 43, 45 and 33.
            return 22;
        }

        public Class getMessageClass() {
            if (DefaultConfigurationsMsg.messageClass == null) {
                DefaultConfigurationsMsg.messageClass = DefaultConfigurationsMsg.loadClass(className);
            }
            return DefaultConfigurationsMsg.messageClass;
        }

        public void store(ManagerMsg msg, OutputStream inStream) throws IOException {
            DefaultConfigurationsMsg configurationsMsg = (DefaultConfigurationsMsg)msg;
            // Only the configurations array is written; the session and id are not in this payload
            // and come back through restore's parameters.
            XmlObjectAssembler.store(configurationsMsg.getConfigurations(), inStream);
        }

        public ManagerMsg restore(Session inSession, long inId, InputStream inStream) throws IOException {
            // The restored object is cast to Configuration[], so a stream holding any other object
            // type fails with ClassCastException; a null result reaches the constructor's notNull
            // check.
            Configuration[] configs = (Configuration[])(Configuration[])XmlObjectAssembler.restore(inStream);
            return new DefaultConfigurationsMsg(inSession, inId, configs);
        }

        // Masks the first character of strings shorter than two characters.
        private static char[] prepareChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 123;
            }
            return chars;
        }

        // XORs every character with a five-entry cyclic key.
        private static String decodeChars(char[] array) {
            int n = 0;
            int length = array.length;
            while (length > n) {
                array[n] ^= (char) (n % 5) == 0 ? 110
                        : (char) (n % 5) == 1 ? 49 : (char) (n % 5) == 2
                                ? 23
                                : (char) (n % 5) == 3 ? 34 : 123;
                n++;
            }
            return new String(array).intern();
        }

        static {
            className = decodeChars(prepareChars(""));
        }
    }

    public interface Handler extends EventHandler {
        void handle(DefaultConfigurationsMsg event);
    }
}
