package com.elrorio.inet.mft.management.messages;

import com.elrorio.KeyMaterialStore;
import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.keystore.CertificateMapAssembler;
import com.elrorio.util.keystore.KeyPairMapAssembler;
import com.elrorio.util.keystore.PublicKeyMapAssembler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetKeystoreMsg$Assembler
    implements ManagerMsgAssembler
{

    public int getMessageType()
    {
        return 15;
    }

    public Class getMessageClass()
    {
        return SetKeystoreMsg.keystoreMsgClass != null ? SetKeystoreMsg.keystoreMsgClass : (SetKeystoreMsg.keystoreMsgClass = SetKeystoreMsg.loadClass(className));
    }

    public void store(ManagerMsg msg, OutputStream stream)
        throws IOException
    {
        SetKeystoreMsg setKeystoreMsg = (SetKeystoreMsg)msg;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CertificateMapAssembler.write(setKeystoreMsg.getCertificates(), outputStream);
        BytesCodec.writeBytes(outputStream.toByteArray(), stream);
        outputStream.reset();
        PublicKeyMapAssembler.write(setKeystoreMsg.getPublicKeys(), outputStream);
        BytesCodec.writeBytes(outputStream.toByteArray(), stream);
        outputStream.reset();
        KeyPairMapAssembler.write(setKeystoreMsg.getKeyPairs(), outputStream);
        BytesCodec.writeBytes(outputStream.toByteArray(), stream);
        outputStream.reset();
        KeyMaterialStore keyMaterialStore = setKeystoreMsg.getPgpKeys();
        keyMaterialStore.write(outputStream);
        BytesCodec.writeBytes(outputStream.toByteArray(), stream);
    }

    public ManagerMsg restore(Session session, long rid, InputStream stream)
        throws IOException
    {
        byte bytes[] = BytesCodec.readBytes(stream);
        byte bytes1[] = BytesCodec.readBytes(stream);
        byte bytes2[] = BytesCodec.readBytes(stream);
        byte bytes3[] = BytesCodec.readBytes(stream);
        return new SetKeystoreMsg(session, rid, CertificateMapAssembler.read(new ByteArrayInputStream(bytes)), PublicKeyMapAssembler.read(new ByteArrayInputStream(bytes1)), KeyPairMapAssembler.read(new ByteArrayInputStream(bytes2)), KeyMaterialStore.read(new ByteArrayInputStream(bytes3)));
    }
        private static final String className = decodeString(toCharArrayXor(""));
        private static char[] toCharArrayXor(String s) {
            char chars[] = s.toCharArray();
            if(chars.length == 1)
                chars[0] = (char) (chars[0] ^ 27);
            return chars;
        }
        // Decodes an obfuscated literal by XOR with a repeating five-value key
        private static String decodeString(char chars[]) {
            int k = chars.length;
            for(int i = 0; i < k; i++) {
                char c = chars[i];
                c = (char) (c ^ ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 27 : 114) : 107) : 50) : 84));
                chars[i] = c;
            }

            return (new String(chars)).intern();
        }
}
