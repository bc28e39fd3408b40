/*
 * Chooses how each file's bytes are moved. transfer looks up the content type of the path, and
 * when its primary type equals primaryType it hands the whole call to a new TextTransfer;
 * otherwise it goes to a new BinaryTransfer. The chosen service's count is returned unchanged, and
 * this class keeps no count of its own.
 */
package com.elrorio.inet.ssl;

import com.elrorio.inet.ftp.FtpException;

import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

class MimeTypeTransfer extends AbstractService {

  private final Workflow connection;

  private static final String primaryType = decodeXor(
    toXorChars(""));

  public MimeTypeTransfer(Workflow c) {

    super(c, 0);

    connection = c;

  }

  public long transfer(InputStream inputStream,
                       OutputStream outputStream,
                       String path,
                       int direction,
                       long length,
                       long restartFrom)
    throws FtpException {

    AbstractService transfer = selectStrategy(path);

    return transfer.transfer(inputStream,
                             outputStream,
                             path,
                             direction,
                             length,
                             restartFrom);

  }

  /**
   * A fresh strategy object is built on every transfer, so no state carries over between files.
   */
  private AbstractService selectStrategy(String path) {

    return (isMatchingType(path))
           ? (AbstractService) new TextTransfer(connection)
           : (AbstractService) new BinaryTransfer(connection);

  }

  private boolean isMatchingType(String path) {

    // The map is rebuilt on each lookup. A type string that cannot be parsed falls back to binary,
    // as does any primary type that does not match.
    MimetypesFileTypeMap fileTypeMap = new MimetypesFileTypeMap();
    String type = fileTypeMap.getContentType(path);

    try {

      MimeType mimeType = new MimeType(type);

      return mimeType.getPrimaryType().equals(primaryType);

    } catch (MimeTypeParseException e) {

      return false;

    }

  }


private static char[] toXorChars(String text) {
char[] chars = text.toCharArray();
if (chars.length == 1) {
chars[0] ^= 0x6C;
}
return chars;
}

private static String decodeXor(char[] chars) {
for (int i = 0, len = chars.length; i < len; i++) {
chars[i] ^= ((i % 5) == 0) ? 0x44 :
((i % 5) == 1) ? 0x57 :
((i % 5) == 2) ? 0x6D :
((i % 5) == 3) ? 0x55 : 0x6C;
}
return new String(chars).intern();
}

}
