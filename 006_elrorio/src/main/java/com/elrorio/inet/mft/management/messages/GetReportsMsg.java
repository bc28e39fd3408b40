package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Message used to query the reports of a domain at the server.
 */
public class GetReportsMsg extends ManagerMsg {

    public static GetReportsMsg createOutgoing(Session session, String domainName) {
        return new GetReportsMsg(session, new GetIdRequest(session).fire().getId(), domainName);
    }

    private final String domainName;

    // encoded strings, decoded once when the class is initialized
    private static final String[] STRINGS = {decode(prepare("")),
            decode(prepare(""))};

    public GetReportsMsg(Session session, long id, String domainName) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getName() {
        return STRINGS[1];
    }

    public String getParametersString() {
        return STRINGS[0] + id;
    }

    protected void accept(EventHandler handler) {
        ((GetReportsMsg$Handler) handler).handle(this);
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1c;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
