package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteMonitorMsg extends ManagerMsg {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final String[] strings = {unscramble(toScrambledChars("")), unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")), unscramble(toScrambledChars(""))};

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final String domainName;
    private final String monitorName;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public static DeleteMonitorMsg createOutgoing(Session session, String domainName, String monitorName) {
        long id = new GetIdRequest(session).fire().getId();
        return new DeleteMonitorMsg(session, id, domainName, monitorName);
    }

    public DeleteMonitorMsg(Session session, long id, String domainName, String monitorName) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(monitorName);
        this.monitorName = monitorName;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public String getDomainName() {
        return domainName;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public String getName() {
        return strings[3];
    }

    public String getParametersString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[0]);
        buffer.append(id);
        buffer.append(strings[2]);
        buffer.append(domainName);
        buffer.append(strings[1]);
        buffer.append(monitorName);
        return buffer.toString();
    }

    protected void accept(EventHandler eventHandler) {
        ((DeleteMonitorMsg$Handler)eventHandler).handle(this);
    }

    // Decodes the obfuscated string constants.
    private static char[] toScrambledChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x38;
        }
        return chars;
    }

    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
