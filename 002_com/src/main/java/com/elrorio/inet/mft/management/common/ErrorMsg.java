/*
 * Represents a manager message that carries an error code and a text, on top of the session and id
 * kept by ManagerMsg. The name and parameter string are assembled from decoded fragments. accept
 * passes the message to an ErrorMsg.Handler.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ErrorMsg extends ManagerMsg
{
    private final String code;
    private final String message;

    public ErrorMsg(Session session, long id, String code, String message)
    {
        super(session, id);
        // code is required. A null text is replaced by the empty string, so getMessage never
        // returns null and ErrorMsgAssembler can write it without a check.
        Assert.notNull(code);
        this.code = code;
        this.message = message != null ? message : "";
    }

    public String getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }

    public String getName()
    {
        return messageParts[0];
    }

    public String getParametersString()
    {
        // The pieces are joined in this order: fragment 2, id, fragment 3, code, fragment 1, text.
        // The array indexes are deliberately not in sequence.
        return messageParts[2] + id + messageParts[3] + code + messageParts[1] +
                message;
    }

    /**
     * The handler must implement ErrorMsg.Handler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler)
    {
        ((ErrorMsg.Handler) handler).handle(this);
    }

    private static final String[] messageParts = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    // string constants are stored XOR-encoded
    private static char[] toXorChars(String string)
    {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'Y');
        }
        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        final int n = chars.length;
        for (int i = 0; i < n; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 0x59;
                    break;
                case 1:
                    key = 0x56;
                    break;
                case 2:
                    key = 0x4B;
                    break;
                case 3:
                    key = 0x5C;
                    break;
                default:
                    key = 0x59;
                    break;
            }

            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(ErrorMsg event);
    }
}
