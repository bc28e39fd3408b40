package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

/**
 * Message used to query the web configuration.
 */
public class GetWebConfigurationMsg extends ManagerMsg {

    // encoded strings, decoded once when the class is initialized
    private static final String[] STRINGS = {decode(prepare("")),
            decode(prepare(""))};

    public static GetWebConfigurationMsg createOutgoing(Session session) {
        return new GetWebConfigurationMsg(session, new GetIdRequest(session).fire().getId());
    }

    public GetWebConfigurationMsg(Session session, long id) {
        super(session, id);
    }

    public String getName() {
        return STRINGS[1];
    }

    public String getParametersString() {
        return STRINGS[0] + id;
    }

    protected void accept(EventHandler handler) {
        ((GetWebConfigurationMsg$Handler) handler).handle(this);
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5b;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
