/*
 * Request that carries a block of raw bytes alongside the header and flag handled by
 * EncodedRequest. The bytes must be non-null and are held by reference, not copied. Its parameter
 * string adds a label and a hex dump of the data, and accept passes it to a DataBlockVisitor.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class DataBlockCommand extends EncodedRequest {

    public DataBlockCommand(Session session, byte[] header, boolean flag, byte[] data) {
        super(session, header, flag);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public String getParametersString() {
        // The hex dump covers the data from index 0 for limitLength(data.length) bytes, appended
        // after the inherited parameters and the label.
        return (new StringBuffer()).append(super.getParametersString()).append(LABEL).append((new HexFormat()).format(data, 0, limitLength(data.length))).toString();
    }

    /**
     * The handler must implement DataBlockVisitor, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler eventhandler) {
        ((DataBlockVisitor)eventhandler).handleDataEvent(this);
    }

    private final byte data[];
    private static final String LABEL = decryptString(toCharArrayXor(""));

    
    /**
     * A one-character input is XORed once more with the default-case key before decoding.
     */
    private static char[] toCharArrayXor(String s) {
            char ac[] = s.toCharArray();
            if(ac.length == 1) ac[0] = (char)(ac[0] ^ 'r');
            return ac;
    }

    // XOR-decodes an obfuscated string constant
    private static String decryptString(char ac[]) {
            // The key cycles through five values by index modulo 5; equal decoded strings share
            // one interned instance.
            int i = 0;
            for(int j = ac.length; j > i; i++) {
                    char c = ac[i];
                    byte byte0;
                    switch(i % 5) {
                    case 0:
                            byte0 = '\025';
                            break;

                    case 1:
                            byte0 = '>';
                            break;

                    case 2:
                            byte0 = 'w';
                            break;

                    case 3:
                            byte0 = 't';
                            break;

                    default:
                            byte0 = 'r';
                            break;
                    }
                    ac[i] = (char)(c ^ byte0);
            }

            return (new String(ac)).intern();
    }

}
