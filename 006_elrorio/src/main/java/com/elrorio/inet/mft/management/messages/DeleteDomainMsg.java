package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteDomainMsg extends ManagerMsg {

    private final String domainName;
    static Class deleteDomainMsgClass;
    private static final String[] encodedStrings;

    public static DeleteDomainMsg createOutgoing(Session client, String domainName) {
        return new DeleteDomainMsg(client, new GetIdRequest(client).fire().getId(), domainName);
    }

    public DeleteDomainMsg(Session client, long messageId, String domainName) {
        super(client, messageId);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getName() {
        return encodedStrings[2];
    }

    public String getParametersString() {
        return (new StringBuffer())
                .append(encodedStrings[0]).append(id).append(encodedStrings[1])
                .append(domainName)
                .toString();
    }

    protected void accept(EventHandler handler) {
        ((DeleteDomainMsg$Handler)handler).handle(this);
    }

    // Resolves a class by name, reporting a missing class as NoClassDefFoundError
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(ex);
        }
    }

    private static char[] toDecodeBuffer(String decode) {
        char decodeBuffer[] = decode.toCharArray();
        if(decodeBuffer.length == 1)
            decodeBuffer[0] ^= 0x5e;
        return decodeBuffer;
    }

    // XOR-decodes an obfuscated string literal with the repeating mask sequence
    private static String decodeString(char decode[]) {
        int length = decode.length;
        int i = 0;
        while(i < length) {
            int idx = i;
            decode[idx] = (char)(decode[idx] ^ decryptMasks[i % decryptMasks.length]);
            i++;
        }
        return (new String(decode)).intern();
    }

    static {
        decryptMasks = (new int[] {
            58, 118, 41, 120, 94
        });
        encodedStrings = (new String[] {
            decodeString(toDecodeBuffer("")), decodeString(toDecodeBuffer("")), decodeString(toDecodeBuffer(""))
        });
    }

    private static final int decryptMasks[];
}
