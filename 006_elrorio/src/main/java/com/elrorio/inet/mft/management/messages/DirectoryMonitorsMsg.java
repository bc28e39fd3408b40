package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DirectoryMonitorsMsg extends ManagerMsg {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final String[] strings = {unscramble(toScrambledChars("")), unscramble(toScrambledChars(""))};

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final DirectoryMonitor[] monitors;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public DirectoryMonitorsMsg(Session session, long id, DirectoryMonitor[] monitors) {
        super(session, id);
        Assert.notNull(monitors);
        this.monitors = monitors;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public DirectoryMonitor[] getMonitors() {
        return monitors;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[0]);
        buffer.append(id);
        return buffer.toString();
    }

    protected void accept(EventHandler eventHandler) {
        ((DirectoryMonitorsMsg$Handler)eventHandler).handle(this);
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
                    key = 102;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 71;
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
