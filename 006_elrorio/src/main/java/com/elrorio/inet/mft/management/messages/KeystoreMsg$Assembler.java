package com.elrorio.inet.mft.management.messages;

import com.elrorio.ConfigurationValues;
import com.elrorio.inet.BytesCodec2;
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

public class KeystoreMsg$Assembler implements ManagerMsgAssembler {
   private static final String lookupName = decode(toChars(""));

   public int getMessageType() {
      return 14;
   }

   public Class getMessageClass() {
      return KeystoreMsg.keystoreMsgClass == null?(KeystoreMsg.keystoreMsgClass = KeystoreMsg.loadClass(lookupName)):KeystoreMsg.keystoreMsgClass;
   }

   public void store(ManagerMsg msg, OutputStream stream) throws IOException {
      KeystoreMsg keystoreMsg = (KeystoreMsg)msg;
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      CertificateMapAssembler.write(keystoreMsg.getCertificates(), buffer);
      BytesCodec2.writeBytes(buffer.toByteArray(), stream);
      buffer.reset();
      PublicKeyMapAssembler.write(keystoreMsg.getPublicKeys(), buffer);
      BytesCodec2.writeBytes(buffer.toByteArray(), stream);
      buffer.reset();
      KeyPairMapAssembler.write(keystoreMsg.getKeyPairs(), buffer);
      BytesCodec2.writeBytes(buffer.toByteArray(), stream);
      buffer.reset();
      keystoreMsg.getPgpKeys().write(buffer);
      BytesCodec2.writeBytes(buffer.toByteArray(), stream);
   }

   public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
      byte[] certificateBytes = BytesCodec2.readBytes(stream);
      byte[] publicKeyBytes = BytesCodec2.readBytes(stream);
      byte[] keyPairBytes = BytesCodec2.readBytes(stream);
      byte[] pgpKeyBytes = BytesCodec2.readBytes(stream);
      return new KeystoreMsg(session, id, CertificateMapAssembler.read(new ByteArrayInputStream(certificateBytes)), PublicKeyMapAssembler.read(new ByteArrayInputStream(publicKeyBytes)), KeyPairMapAssembler.read(new ByteArrayInputStream(keyPairBytes)), ConfigurationValues.read(new ByteArrayInputStream(pgpKeyBytes)));
   }

   private static String decode(char[] cipherText) {
      int length = cipherText.length;
      char[] text = cipherText;

      for(int i = 0; (length = length) > i; ++i) {
         char[] chars = text;
         int index = i;
         char c = text[i];
         int key;
         switch(i % 5) {
         case 0:
            key = 114;
            break;
         case 1:
            key = 109;
            break;
         case 2:
            key = 84;
            break;
         case 3:
            key = 77;
            break;
         default:
            key = 57;
         }

         chars[index] = (char)(c ^ key);
      }

      return (new String(text)).intern();
   }

   private static char[] toChars(String s) {
      char[] chars = s.toCharArray();
      if(chars.length == 1) {
         chars[0] ^= 57;
      }

      return chars;
   }
}
