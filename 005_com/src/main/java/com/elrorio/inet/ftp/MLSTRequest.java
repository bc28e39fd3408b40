package com.elrorio.inet.ftp;

import com.elrorio.util.ArgChecks;

import java.io.BufferedReader;
import java.io.StringReader;

public final class MLSTRequest extends AbstractRequest {
   private static final String LABEL;
   private static final MLSDParser PARSER;
   private String filename;
   private FtpFile file;
   private static final String[] STRINGS;

   // Decodes the string table in chunks; the key changes after the first group of chunks.
   static {
      String[] decoded = new String[4];
      int index = 0;
      String encoded = "";
      int encodedLength = "".length();
      char chunkLength = '\u0011';
      int position = -1;
      outer:
      while (true) {
         int key = 99;
         position++;
         String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
         int stage = -1;
         while (true) {
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int i = 0;
            while (true) {
               if (charCount <= i) {
                  String value = new String(chars).intern();
                  switch (stage) {
                     case 0:
                        decoded[index++] = value;
                        if ((position += chunkLength) < encodedLength) {
                           chunkLength = encoded.charAt(position);
                           break;
                        }
                        STRINGS = decoded;
                        LABEL = STRINGS[1];
                        PARSER = new MLSDParser();
                        break outer;
                     default:
                        decoded[index++] = value;
                        if ((position += chunkLength) < encodedLength) {
                           chunkLength = encoded.charAt(position);
                           continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\u0005';
                        position = -1;
                        break;
                  }
                  key = 13;
                  position++;
                  chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
                  stage = 0;
                  break;
               }
               int mask;
               switch (i % 7) {
                  case 0:
                     mask = 119;
                     break;
                  case 1:
                     mask = 104;
                     break;
                  case 2:
                     mask = 53;
                     break;
                  case 3:
                     mask = 44;
                     break;
                  case 4:
                     mask = 119;
                     break;
                  case 5:
                     mask = 72;
                     break;
                  default:
                     mask = 98;
                     break;
               }
               chars[i] = (char) (chars[i] ^ (key ^ mask));
               i++;
            }
         }
      }
   }

   public String getFilename() {
      return this.filename;
   }

   public void setFilename(String filename) {
      ArgChecks.checkNotNull((Object) filename);
      this.filename = filename;
   }

   public FtpFile getFile() {
      return this.file;
   }

   @Override
   public boolean isValid() {
      return this.filename != null;
   }

   @Override
   public void execute(ClientProtocolInterpreter interpreter) throws FtpException {
      ArgChecks.checkNotNull(interpreter);
      String marker = FtpEvent.getFlag();
      this.assertIsValid();

      String command = this.filename;
      if (marker == null) {
         if (command.length() > 0) {
            command = STRINGS[2] + this.filename;
         } else {
            command = STRINGS[3];
         }
      }

      interpreter.sendCommand(command);
      String reply = interpreter.receiveReply();
      this.assertIsPositive(reply);
      BufferedReader reader = new BufferedReader(new StringReader(reply));

      try {
         reader.readLine();
         String line = reader.readLine();
         if (marker != null) {
            return;
         }

         if (line == null) {
            throw new Exception(STRINGS[0]);
         }

         this.file = PARSER.parse(line);
      } catch (Exception e) {
         throw new FtpException(e.getMessage(), e);
      }
   }
}
