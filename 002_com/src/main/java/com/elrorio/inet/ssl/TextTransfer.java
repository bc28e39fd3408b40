package com.elrorio.inet.ssl;

import com.elrorio.inet.ftp2.TransferProgressEvent;

import com.elrorio.inet.ftp.FtpException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLHandshakeException;

class TextTransfer extends AbstractService {

  private final Workflow connection;

  public TextTransfer(Workflow c) {

    super(c, 1);

    connection = c;

  }

  public long transfer(InputStream inputStream,
                       OutputStream outputStream,
                       String path,
                       int direction,
                       long length,
                       long restartFrom)
    throws FtpException {

    try {

      // ---- Read the local byte sequence from a system property.
      String propertyValue = (System.getProperties().getProperty(messages[0]));
      // ---- Initialize the bytes read counter.
      long bytesRead = 0;
      // ---- Initialize the inbound and outbound byte arrays.
      byte[] inBytes = null;
      byte[] outBytes = null;

      if (direction == 0) {
        // ---- For direction 0, replace the property's sequence with
        // ---- the fixed one.
        inBytes = propertyValue.
          getBytes();

        outBytes = messages[1].getBytes();

      } else {
        // ---- Otherwise, replace the fixed sequence with the
        // ---- property's one.
        inBytes = messages[1].getBytes();
        outBytes = propertyValue.getBytes();
      }

      // ---- Holds the byte just read.
      int curIdx = -1;
      // ---- Initialize the index into the sequence being matched.
      int matchIdx = 0;
      // ---- Initialize the byte count so we know when we can flush the
      // ---- output stream.
      long byteCount = bytesRead + Workflow.getBlockSize(connection);

      ByteArrayOutputStream wb = new ByteArrayOutputStream();

      while (((curIdx = inputStream.read()) != -1) &&
             (!Workflow.isAborted(connection))) {

        if (curIdx == inBytes[matchIdx]) {

          matchIdx++;

          if (matchIdx == inBytes.length) {

            // ---- Write the replacement bytes.
            wb.write(outBytes);

            // ---- Increment the bytes read counter.
            bytesRead += outBytes.length;

            // ---- Reset the current match index to 0;
            matchIdx = 0;
          }
          // ---- No match, so write out the current byte.
        } else {

          // ---- If we've matched the first few bytes of the search key,
          // ---- then write the inBytes buffer up to the current index.
          if (matchIdx > 0) {

            wb.write(inBytes, 0, matchIdx);

            // ---- Increment the bytes read counter.
            bytesRead += matchIdx;

            // ---- Reset the current match index to 0;
            matchIdx = 0;

          } else {
            // ---- If no partial match is pending, then we handle
            // ---- character encodings.
            if (direction == 0) {

              // ---- Map the client side character to
              // ---- the server side encoding.
              curIdx = Workflow.translateChar(
                curIdx,
                connection.getClientEncoding(),
                connection.getServerEncoding());
            } else {
              // ---- Map the server side character to
              // ---- the client side encoding.
              curIdx = Workflow.translateChar(
                curIdx,
                connection.getServerEncoding(),
                connection.getClientEncoding());

            }

          }

          // ---- Write out the current byte.
          wb.write(curIdx);

          // ---- Increment the bytes read counter.
          bytesRead++;

        }

        // ---- Check to see if we've read a certain number of bytes
        // ---- and if so, flush the output stream.
        if (bytesRead >= byteCount) {

          // ---- Write the write buffer to the output stream.
          outputStream.write(wb.toByteArray());
          // ---- Flush the output stream.
          outputStream.flush();
          // ---- Clear the write buffer.
          wb.reset();
          // ---- Fire event?
          if (connection.isProgressEnabled()) {

            TransferProgressEvent fe = new TransferProgressEvent(this,
              path, path, direction, restartFrom + bytesRead, length);

            // ---- Fire the event.
            connection.fireTransferProgress(fe);
            // ---- Readjust bytes to flushed output stream.
            byteCount = bytesRead + Workflow.getBlockSize(connection);

          }

        }

      }

      // ---- Write the leftovers to the output stream.
      byte[] leftovers = wb.toByteArray();

      if (leftovers != null && leftovers.length > 0) {

        outputStream.write(leftovers);
        wb.reset();

      }

      // ---- Flush the output stream.
      outputStream.flush();

      // ---- Fire the event.
      TransferProgressEvent fe = new TransferProgressEvent(this, path,
        path, direction, restartFrom + bytesRead, length);

      // ---- Fire the event.
      connection.fireTransferProgress(fe);

      // ---- Return the bytes written.
      return bytesRead;

    } catch (IOException e) {

      if (e instanceof SSLHandshakeException) {

        // A failed handshake ends the transfer with no bytes.
        return 0;

      }

      throw new FtpException(e.getMessage(), e);

    }

  }

  private static final String messages[] = {
    decodeXor(toXorChars("")),
    decodeXor(toXorChars(""))
  };


private static char[] toXorChars(String text) {
char[] chars = text.toCharArray();
if (chars.length == 1) {
chars[0] ^= 0x35;
}
return chars;
}

private static String decodeXor(char[] chars) {
for (int i = 0, len = chars.length; i < len; i++) {
chars[i] ^= ((i % 5) == 0) ? 0x71 :
((i % 5) == 1) ? 0x7E :
((i % 5) == 2) ? 0x25 :
((i % 5) == 3) ? 0x4E : 0x35;
}
return new String(chars).intern();
}

}
