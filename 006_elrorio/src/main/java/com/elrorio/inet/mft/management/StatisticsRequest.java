/*
 * Fetches one named statistics record from the remote manager host as a ManagerTask. execute opens
 * a session with createConnection and registers the request and reply assemblers on it. It then
 * sends a GetStatisticsMsg carrying the key, waits for the reply class, and keeps that reply's
 * Statistics for getStatistics2. The reply class is resolved by name once and cached in a static
 * field that all instances share.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg;
import com.elrorio.inet.mft.management.messages.StatisticsMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Requests Statistics from the remote host.
 */
public final class StatisticsRequest extends ManagerTask {
    /**
     * Both assemblers are registered on each new session, so the session can build the outgoing
     * request and parse the reply; every instance shares the one array.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS;
    static {
        MESSAGE_ASSEMBLERS = new ManagerMsgAssembler[] {
            new com.elrorio.inet.mft.management.messages.GetStatisticsMsg.Assembler(),
            new com.elrorio.inet.mft.management.messages.StatisticsMsg.Assembler(),
        };
    }

    /**
     * Sent as the request key; the constructor rejects null.
     */
    private final String statisticsKey;
    /**
     * Stays null until an execute run completes, because each run clears it first.
     */
    private Statistics statistics;

    private static final String responseClassName;

    public StatisticsRequest(EventContext eventcontext, String s) {
        super(eventcontext);
        Assert.notNull(s);
        statisticsKey = s;
    }

    public Statistics getStatistics2() {
        return statistics;
    }

    protected void execute() throws Exception {
        // Cleared before connecting, so a failure anywhere below leaves getStatistics2 returning
        // null rather than an earlier result.
        statistics = null;
        Session messagebinding = createConnection();
        registerAssemblers(messagebinding, MESSAGE_ASSEMBLERS);
        GetStatisticsMsg getstatisticsmsg = GetStatisticsMsg.createOutgoing(messagebinding, statisticsKey);
        // The reply class is loaded on the first run only and then reused; the cast depends on
        // sendAndReceive returning an instance of that class.
        StatisticsMsg statisticsmsg = (StatisticsMsg)sendAndReceive(getstatisticsmsg, statisticsMsgClass == null ? (statisticsMsgClass = loadClass25(responseClassName)) : statisticsMsgClass);
        statistics = statisticsmsg.getStatistics();
    }



    static {
        responseClassName = decodeXor(toKeyChars(""));
    }

    static Class statisticsMsgClass;
    /**
     * A ClassNotFoundException becomes an unchecked NoClassDefFoundError, with the original
     * exception kept as its cause.
     */
    static Class loadClass25(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }

    private static char[] toKeyChars(String value){
        char[] chars = value.toCharArray();
        if(chars.length == 1) {
            // A single character is XORed with 64 here, and decodeXor then XORs index 0 with 103,
            // so overall it is XORed with 64 ^ 103 = 39.
            chars[0] = (char)(chars[0] ^ 64);
        }

        return chars;
    }


    // XORs each character with a key that cycles over five values.
    private static String decodeXor(char[] keys) {
        char[] chars = keys;
        int length = keys.length;

        // The array is changed in place and the key repeats every five characters; for example,
        // index 7 gives 7 % 5 = 2, so the key is 89.
        for(int index = 0; length > index; ++index) {
            char current = chars[index];
            char key;
            switch(index % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 64;
            }
            chars[index] = (char)(current ^ key);
        }
        return (new String(chars)).intern();
    }

}
