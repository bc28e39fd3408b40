/*
 * Carries a service descriptor as a management message with its own id, and turns it to and from a
 * byte stream. createOutgoing asks the session for a fresh id through GetIdRequest and builds the
 * message. The nested Assembler, registered under type 20, writes the driver name array with
 * XmlObjectAssembler and reads it back into a new message with the received id. accept passes the
 * message to a Handler. The name and parameter prefix are computed once at class load by running
 * decode on the result of toChars.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetDBDriversMsg extends ManagerMsg {

    private final String[] drivers;
    private static final String NAME = decode(toChars(""));
    private static final String PARAMETERS_PREFIX = decode(toChars(""));

    /**
     * The id is whatever the GetIdRequest fired on this session returns, so the message is
     * numbered before it is ever stored.
     */
    public static SetDBDriversMsg createOutgoing(Session session, String[] drivers) {
        return new SetDBDriversMsg(session, new GetIdRequest(session).fire().getId(), drivers);

    }

    public SetDBDriversMsg(Session session, long id, String[] drivers) {
        super(session, id);
        Assert.notNull(drivers);
        // The array is kept as passed, not copied, so later changes by the caller show through
        // getDrivers and in what store writes.
        this.drivers = drivers;
    }

    public String[] getDrivers() {
        return drivers;
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        // The id is appended in decimal, so id 42 gives the prefix followed by 42.
        return PARAMETERS_PREFIX + id;
    }

    protected void accept(EventHandler handler) {
        ((SetDBDriversMsg.Handler)handler).handle(this);
    }

    // Masks the first character of single-character constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only one-character input gets this extra XOR; arrays of any other length go back
        // unchanged and only decode alters them.
        if (chars.length == 1) {
            chars[0] ^= 0x4d;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles every five characters, so position 7 uses the same key as position 2
            // because 7 % 5 is 2; XOR with the same key twice restores a character.
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal constants share one String instance.
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 20;
        }

        public Class getMessageClass() {
            return SetDBDriversMsg.class;
        }

        public void store(ManagerMsg msg, OutputStream dos) throws IOException {
            String[] drivers = ((SetDBDriversMsg)msg).getDrivers();
            // The whole array goes out as one XML object, and restore must read it back as one
            // object in the same place in the stream.
            XmlObjectAssembler.store(drivers, dos);
        }

        public ManagerMsg restore(Session session, long id, InputStream dis) throws IOException {
            // The cast throws ClassCastException if the stream holds anything but a String array,
            // and a null result meets the constructor's notNull check.
            String[] driverNames = (String[])XmlObjectAssembler.restore(dis);
            return new SetDBDriversMsg(session, id, driverNames);
        }
    }

    public interface Handler extends EventHandler {

        public void handle(SetDBDriversMsg msg);
    }
}
