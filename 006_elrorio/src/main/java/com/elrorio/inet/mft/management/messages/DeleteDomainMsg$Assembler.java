package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteDomainMsg$Assembler
    implements ManagerMsgAssembler {

    public int getMessageType() {
        return 33;
    }

    public Class getMessageClass() {
        if(DeleteDomainMsg.deleteDomainMsgClass == null)
            DeleteDomainMsg.deleteDomainMsgClass=DeleteDomainMsg.loadClass(encodedStrings[1]);
        return DeleteDomainMsg.deleteDomainMsgClass;
    }

    public void store(ManagerMsg message, OutputStream destination)
        throws IOException
    {
        DeleteDomainMsg msg = (DeleteDomainMsg)message;
        BytesCodec2.writeString(msg.getDomainName(),encodedStrings[0],destination);
    }

    public ManagerMsg restore(Session client, long messageId, InputStream source)
        throws IOException
    {
        String domainName = BytesCodec2.readString(source,encodedStrings[0]);
        return new DeleteDomainMsg(client, messageId, domainName);
    }

    private static char[] toDecodeBuffer(String decode) {
        char decodeBuffer[] = decode.toCharArray();
        if(decodeBuffer.length == 1)
            decodeBuffer[0] ^= 0x1e;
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
            9, 66, 46, 4, 30
        });
        encodedStrings = (new String[] {
            decodeString(toDecodeBuffer("")), decodeString(toDecodeBuffer(""))
        });
    }

    private static final int decryptMasks[];
    private static final String encodedStrings[];
}
