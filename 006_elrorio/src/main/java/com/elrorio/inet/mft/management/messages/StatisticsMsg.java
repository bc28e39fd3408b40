/*
 * Carries a Statistics object as a management message. Unlike the other messages here, it has no
 * createOutgoing, so whoever builds it supplies the id to the constructor. The nested Assembler
 * reports type 81 and moves the Statistics through XmlObjectAssembler in both directions. accept
 * dispatches to a Handler, and getMessageClass resolves the class from Assembler's className and
 * caches it in messageClass.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StatisticsMsg extends ManagerMsg {
    public StatisticsMsg(Session session, long id, Statistics statistics) {
        // The id is taken as given; nothing here fetches one through GetIdRequest.
        super(session, id);
        // restore also builds through this constructor, so a decoded Statistics gets the same
        // Assert.notNull check.
        Assert.notNull(statistics);
        this.statistics = statistics;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public String getName() {
        // Returns outer texts[0].
        return texts[0];
    }

    public String getParametersString() {
        // Gives outer texts[1] followed directly by the decimal id.
        return new StringBuffer().append(texts[1]).append(id).toString();
    }

    /**
     * Casts to StatisticsMsg.Handler; a handler of another type raises ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((StatisticsMsg.Handler)handler).handle(this);
    }


    /**
     * Null until getMessageClass first resolves the class.
     */
    static Class messageClass;

    /**
     * Built at class initialisation from the outer helpers.
     */
    private static final String texts[] = {
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
    };

    /**
     * Set once in the constructor and never reassigned.
     */
    private final Statistics statistics;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Wraps the checked ClassNotFoundException as the cause of an unchecked
            // NoClassDefFoundError.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String text) {
        char chars[] = text.toCharArray();
        // Changes only a one-character input, XORed with '6'.
        if (chars.length == 1) {
            chars[0] ^= '6';
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to the stored strings
    private static String decodeXor(char[] chars) {
        // XORs in place with '.', '9', 'G', '\036' and '6', chosen by index mod 5, then interns
        // the result.
        int i = 0;
        for (int length = chars.length; i < length;i++) {
            switch (i % 5) {
                case 0: // '\0'
                    chars[i] ^= '.';
                    break;

                case 1: // '\001'
                    chars[i] ^= '9';
                    break;

                case 2: // '\002'
                    chars[i] ^= 'G';
                    break;

                case 3: // '\003'
                    chars[i] ^= '\036';
                    break;

                default:
                    chars[i] ^= '6';
                    break;
            }
        }

        return (new String(chars)).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {
        /**
         * Built once from Assembler's own helpers and passed to classForName.
         */
        private static final String className = decodeXor(toXorChars(""));

        public Assembler() {
        }

        public int getMessageType() {
            // Type code for this message.
            return 81;
        }

        public Class getMessageClass() {
            // The first call looks up className and stores the result in the outer messageClass;
            // later calls reuse it.
            return StatisticsMsg.messageClass == null
                    ? (StatisticsMsg.messageClass = StatisticsMsg.classForName(className))
                    : StatisticsMsg.messageClass;
        }

        public void store(ManagerMsg msg, OutputStream stream) throws IOException {
            // Writes a single object; restore reads exactly one object back, so the body holds
            // nothing else.
            XmlObjectAssembler.store(((StatisticsMsg) msg).getStatistics(), stream);
        }

        public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
            // A stream holding any type other than Statistics raises ClassCastException at this
            // cast.
            Statistics statistics = (Statistics)XmlObjectAssembler.restore(stream);
            return new StatisticsMsg(session, id, statistics);
        }

        private static char[] toXorChars(String text) {
            // Shadows the outer helper; a single character is XORed with '\027' rather than '6'.
            char chars[] = text.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= '\027';
            }
            return chars;
        }

        // Reverses the XOR obfuscation applied to the stored strings
        private static String decodeXor(char[] chars) {
            // Same in-place XOR by index mod 5, with the keys '?', '?', 'm', '^' and '\027'.
            // Indexes 0 and 1 share the same key, so positions 0, 1, 5 and 6, for example, are all
            // XORed with '?'.
            int i = 0;
            for (int length = chars.length; i < length;i++) {
                switch (i % 5) {
                    case 0: // '\0'
                        chars[i] ^= '?';
                        break;

                    case 1: // '\001'
                        chars[i] ^= '?';
                        break;

                    case 2: // '\002'
                        chars[i] ^= 'm';
                        break;

                    case 3: // '\003'
                        chars[i] ^= '^';
                        break;

                    default:
                        chars[i] ^= '\027';
                        break;
                }
            }

            return (new String(chars)).intern();
        }

    }

    public interface Handler extends EventHandler {

        public void handle(StatisticsMsg msg);
    }
}
