package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteAccountMsg$Assembler
    implements ManagerMsgAssembler {

    public int getMessageType() {
        return 43;
    }

    public Class getMessageClass() {
        if(DeleteAccountMsg.deleteAccountMsgClass == null)
            DeleteAccountMsg.deleteAccountMsgClass=DeleteAccountMsg.loadClass(encodedStrings[0]);
        return DeleteAccountMsg.deleteAccountMsgClass;
    }

    public void store(ManagerMsg message, OutputStream destination)
        throws IOException
    {
        DeleteAccountMsg msg = (DeleteAccountMsg)message;
        BytesCodec2.writeString(msg.getDomainName(),encodedStrings[1],destination);
        BytesCodec2.writeString(msg.getAccountName(),encodedStrings[1],destination);
    }

    public ManagerMsg restore(Session client, long messageId, InputStream source)
        throws IOException
    {
        String domainName = BytesCodec2.readString(source,encodedStrings[1]);
        String accountName = BytesCodec2.readString(source,encodedStrings[1]);
        return new DeleteAccountMsg(client, messageId, domainName, accountName);
    }

    private static char[] toDecodeBuffer(String decode) {
        char decodeBuffer[] = decode.toCharArray();
        if(decodeBuffer.length == 1)
            decodeBuffer[0] ^= 0x73;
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
            118, 126, 12, 43, 115
        });
        encodedStrings = (new String[] {
            decodeString(toDecodeBuffer("")), decodeString(toDecodeBuffer(""))
        });
    }

    private static final int decryptMasks[];
    private static final String encodedStrings[];
}
