package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteResourceMsg extends ManagerMsg {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final String[] strings = {unscramble(toScrambledChars("")), unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")), unscramble(toScrambledChars(""))};

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final String domainName;
    private final String resourceName;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public static DeleteResourceMsg createOutgoing(Session session, String domainName, String resourceName) {
        long id = new GetIdRequest(session).fire().getId();
        return new DeleteResourceMsg(session, id, domainName, resourceName);
    }

    public DeleteResourceMsg(Session session, long id, String domainName, String resourceName) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(resourceName);
        this.resourceName = resourceName;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public String getDomainName() {
        return domainName;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[3]);
        buffer.append(id);
        buffer.append(strings[2]);
        buffer.append(domainName);
        buffer.append(strings[1]);
        buffer.append(resourceName);
        return buffer.toString();
    }

    protected void accept(EventHandler eventHandler) {
        ((DeleteResourceMsg$Handler)eventHandler).handle(this);
    }

    // Decodes the obfuscated string constants.
    private static char[] toScrambledChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x49;
        }
        return chars;
    }

    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
