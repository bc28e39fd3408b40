/*
 * Wraps a Statistics object in a manager message and supplies the Assembler that turns the message
 * into bytes and back. When sending, store casts the message and hands its Statistics to
 * XmlObjectAssembler. When receiving, restore reads one object from the stream, casts it to
 * Statistics and rebuilds the message with the session and id it is given. Handlers get the
 * message through accept, which requires the nested Handler interface. The outer class and its
 * Assembler each build a private string table once at class load, for the name, the parameters
 * text and the class lookup.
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

/**
 * Manager message that carries statistics.
 */
public class StatisticsMsg extends ManagerMsg {

    //region Fields
    private final Statistics statistics;
    //endregion

    //region Constructors
    public StatisticsMsg(Session session, long id, Statistics statistics) {
        super(session, id);
        // A null Statistics is rejected before the field is set, so getStatistics and the
        // Assembler's store can rely on a non-null value.
        Assert.notNull(statistics);
        this.statistics = statistics;
    }
    //endregion

    //region Properties
    public Statistics getStatistics() {
        return statistics;
    }
    //endregion

    //region Overridden methods
    public String getName() {
        // The name is the first entry of the static table, built once when the class loads.
        return strings[0];
    }

    public String getParametersString() {
        // Appends the numeric id to the second table entry; for id 42 the result is that entry
        // followed by "42".
        return strings[1] + id;
    }

    /**
     * The handler must implement StatisticsMsg.Handler; any other EventHandler fails here with a
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((StatisticsMsg.Handler) handler).handle(this);
    }
    //endregion

    //region Static methods
    static Class classForName(String className) {
        try {
            // The checked ClassNotFoundException becomes a NoClassDefFoundError that keeps it as
            // its cause, so callers such as getMessageClass need no throws clause.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toChars(String str) {
        char[] data = str.toCharArray();
        // Only a one-character input is changed here: its char is XORed with the key decode uses
        // at index 4, before decode applies its index-0 key.
        if(data.length == 1) data[0] = (char) (data[0] ^ 0x7f);
        return data;
    }

    // XOR-decodes an entry of the obfuscated string table
    private static String decode(char[] data) {
        // Each char is XORed with one of five keys picked by its index modulo 5, so indexes 0, 5
        // and 10 share the first key and index 4 uses the last; the array is changed in place and
        // the result is interned.
        for(int i = 0, len = data.length; i < len; i++) {
            data[i] = (char) (data[i] ^ (
                    i % 5 == 0 ? 0x70 :
                            i % 5 == 1 ? 0x08 :
                                    i % 5 == 2 ? 0x4d :
                                            i % 5 == 3 ? 0x3b :
                                                    0x7f));
        }
        return new String(data).intern();
    }
    //endregion

    //region Static fields
    static Class statisticsMsgClass;
    //endregion

    //region Static initializations
    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars(""))
    };
    //endregion

    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 81;
        }

        public Class getMessageClass() {
            // The Class is looked up on the first call and kept in the static field; later calls
            // return the cached value without another lookup.
            return StatisticsMsg.statisticsMsgClass == null ?
                    StatisticsMsg.statisticsMsgClass = StatisticsMsg.classForName(strings) :
                    StatisticsMsg.statisticsMsgClass;
        }

        public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
            StatisticsMsg statisticsMsg = (StatisticsMsg) message;
            // The message must be a StatisticsMsg, or the cast above throws; the whole payload is
            // the Statistics object, with nothing written before or after it.
            XmlObjectAssembler.store(statisticsMsg.getStatistics(), outputStream);
        }

        public ManagerMsg restore(Session session, long id,
                                  InputStream inputStream) throws IOException {
            // Reads back what store wrote; an object of any other type makes this cast throw
            // ClassCastException.
            Statistics statistics = (Statistics) XmlObjectAssembler.restore(inputStream);
            return new StatisticsMsg(session, id, statistics);
        }

        private static char[] toChars(String str) {
            char[] data = str.toCharArray();
            if(data.length == 1) data[0] = (char) (data[0] ^ 0x3f);
            return data;
        }

        // XOR-decodes an entry of the obfuscated string table
        private static String decode(char[] data) {
            // Uses the same five-key cycle as the outer decode, but with its own keys; this nested
            // table is a single String, not an array.
            for(int i = 0, len = data.length; i < len; i++) {
                data[i] = (char) (data[i] ^ (
                        i % 5 == 0 ? 0x20 :
                                i % 5 == 1 ? 0x0f :
                                        i % 5 == 2 ? 0x47 :
                                                i % 5 == 3 ? 0x31 :
                                                        0x3f));
            }
            return new String(data).intern();
        }
        private static final String strings = decode(
                toChars(""));
    }

    public interface Handler extends EventHandler {
        void handle(StatisticsMsg event);
    }
}
