/*
 * Copies data line by line in text mode. Lines are read with one line format and written with
 * another. The inherited direction field decides which side uses the local format (a system
 * property or a default) and which uses the remote format (a session extension, the context's line
 * format, or the local format as fallback). openInput and openOutput open remote files in text
 * mode at an offset: offset 0 truncates the target, and any other offset appends. pump updates the
 * inherited progress fields as it goes.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.file.AccessMask;
import com.elrorio.inet.file.FileEntry;
import com.elrorio.inet.file.OpenFlags;
import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.file.RemoteFileInputStream;
import com.elrorio.inet.file.RemoteFileOutputStream;
import com.elrorio.inet.util.LineReader;
import com.elrorio.inet.util.LineWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class TextTransferHandler extends TransferHandler {
  private final TransferContext context;
  /**
   * Mode passed to the superclass for this handler. ContentRouter registers with 0.
   */
  private static final int MODE_TEXT = 1;

  public TextTransferHandler(TransferContext context) {
    super(context, MODE_TEXT);
    this.context = context;
  }
  
  protected void pump(InputStream input, OutputStream output, byte[] buffer) throws ErrorBase {
    // Progress counters start over for every call, so the count covers only this transfer.
    bytesTransferred = 0;
    startTime = System.currentTimeMillis();

    LineReader reader = createReader(input);
    LineWriter writer = createWriter(output);
    try {
      // The loop stops at end of input or as soon as the context reports cancellation. After a
      // cancel, endTime is still set.
      for (String line = reader.readLine();  line != null && !context.isCancelled(); line = reader.readLine()) {
        // A line that ended with a delimiter is written with the writer's delimiter. A final line
        // with no delimiter is written bare, so a missing trailing terminator is kept.
        if (reader.hasDelimiter()) {
          writer.writeLine(line);
        }
        else {
          writer.write(line);
        }
        // Counts characters of line content without the delimiter. For example, "abc" plus its
        // terminator adds 3.
        bytesTransferred += line.length();
        notifyProgress();
      }
      // Set only when the loop ends without an IOException.
      endTime = System.currentTimeMillis();
    }
    catch (IOException e) {
      throw new  ErrorBase(e.getMessage(), e);
    }
    finally {
      // Both sides are closed even when the copy fails or is cancelled.
      reader.safeClose();
      writer.safeClose();
    }
  }

  protected InputStream openInput(FileEntry source, long fileOffset) throws IOException {
    AccessMask accessMode = new AccessMask();
    accessMode.setReadData(true);

    OpenFlags openOptions = new OpenFlags();
    openOptions.setRead(true);
    openOptions.setOpenExisting(true);
    openOptions.setTextMode(true);

    RemoteFile file = source.open(openOptions, accessMode);
    // Reading starts at fileOffset within the opened remote file.
    file.setPosition(fileOffset);
    return new RemoteFileInputStream(file);
  }

  protected OutputStream openOutput(FileEntry target, long fileOffset) throws IOException {
    AccessMask accessMode = new AccessMask();
    accessMode.setWriteData(true);
    // For example, offset 0 sets truncate and clears both append flags, while offset 1024 sets
    // append and appendData, clears truncate, and positions the file at 1024.
    accessMode.setAppendData(fileOffset != 0);

    OpenFlags openOptions = new OpenFlags();
    openOptions.setAppend(fileOffset != 0);
    openOptions.setWrite(true);
    openOptions.setTruncate((fileOffset == 0));
    openOptions.setCreate(true);
    openOptions.setTextMode(true);

    RemoteFile file = target.open(openOptions, accessMode);
    file.setPosition(fileOffset);
    return new RemoteFileOutputStream(file);
  }


  private String resolveLocalFormat() {
    // A value for the property strings[1] takes precedence. Otherwise the class default is used.
    String systemProperty = System.getProperty(strings[1]);
    return systemProperty != null ? systemProperty : defaultFormat;
  }

  private LineReader createReader(InputStream input) {
    // When direction is 0, input is read with the local format and output is written with the
    // remote format (see createWriter). Any other direction swaps the two.
    String format = direction == 0 ? resolveLocalFormat() : resolveRemoteFormat();
    return new LineReader(new BufferedInputStream(input), format);
  }

  private String resolveRemoteFormat() {
    // The session from the context must be a Session, or the cast throws ClassCastException. Its
    // extension text takes precedence over the context's line format.
    String extensionValue = ((Session) TransferContext.getSession(context)).getExtensionText(strings[0]);
    if (extensionValue != null) {
      return extensionValue;
    }

    if (TransferContext.getLineFormat(context) != null) {
      return TransferContext.getLineFormat(context);
    }

    // With neither a remote extension nor a context format, both sides use the local format.
    return resolveLocalFormat();
  }

  private LineWriter createWriter(OutputStream output) {
    String format = direction == 0 ? resolveRemoteFormat() : resolveLocalFormat();
    return new LineWriter(new BufferedOutputStream(output), format);
  }


  /**
   * Fallback local line format used when the system property is absent.
   */
  private static final String defaultFormat =  decode(decodeChars(""));

  private static final String[] strings =  {
    decode(decodeChars("")),decode(decodeChars(""))
  };

  /**
   * A one-character input is XORed with 0x27.
   */
  private static char[] decodeChars(String s){
    char[] c = s.toCharArray();
    if(c.length==1)c[0]^=0x27;
    return c;
  }

  /**
   * Keys 0x2b, 0x2d, 0x15, 0x03 and 0x27 cycle by index mod 5, and the result is interned.
   */
  private static String decode(char[] c){
    int l = c.length;
    for(int i=0;l>i;i++){
      switch(i%5){
        case 0:
          c[i]=(char)(c[i]^0x2b);
          break;
        case 1:
          c[i]=(char)(c[i]^0x2d);
          break;
        case 2:
          c[i]=(char)(c[i]^0x15);
          break;
        case 3:
          c[i]=(char)(c[i]^0x3);
          break;
        default:
          c[i]=(char)(c[i]^0x27);
      }
    }
    return new String(c).intern();
  }
}
