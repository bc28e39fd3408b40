package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StatisticsMsg extends ManagerMsg {
    public StatisticsMsg(Session session, long id, Statistics statistics) {
        super(session, id);
        Assert.notNull(statistics);
        this.statistics = statistics;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public String getName() {
        return texts[0];
    }

    public String getParametersString() {
        return new StringBuffer().append(texts[1]).append(id).toString();
    }

    protected void accept(EventHandler handler) {
        ((StatisticsMsg$Handler)handler).handle(this);
    }


    static Class messageClass;

    private static final String texts[] = {
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
    };

    private final Statistics statistics;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String text) {
        char chars[] = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '6';
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to the stored strings
    private static String decodeXor(char[] chars) {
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

}
