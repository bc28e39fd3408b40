/*
 * Forwards each copy, retrieve, transfer and store call to a new TextTransferHandler or
 * BinaryTransferHandler, both built on the same context. The choice is made again on every call
 * from the MIME type of the inherited fileName field. The source and target arguments play no part
 * in the choice.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.file.FileEntry;

import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

final class ContentRouter extends TransferHandler {
  private static final int DEFAULT_MODE = 0;
  private final TransferContext context;
  public ContentRouter(TransferContext context) {
    // Registers this router with the superclass under mode 0. The text handler it may delegate to
    // uses mode 1.
    super(context, DEFAULT_MODE);
    this.context = context;
  }

  public void copy(FileEntry source, FileEntry target, long range) throws ErrorBase {
    // Decides by the inherited fileName and not by the source entry, so the same entries can be
    // routed differently if fileName changes between calls.
    selectHandler(fileName).copy(source, target, range);
  }

  public void retrieve(FileEntry source, OutputStream target, long range) throws ErrorBase {
    selectHandler(fileName).retrieve(source, target, range);
  }

  public void transfer(FileEntry source, FileEntry target, long range) throws ErrorBase {
    selectHandler(fileName).transfer(source, target, range);
  }

  public void store(InputStream source, FileEntry target, long range) throws ErrorBase {
    selectHandler(fileName).store(source, target, range);
  }

  private TransferHandler selectHandler(String extension) {
    // A fresh handler is created on every call, so no progress state is carried from one operation
    // to the next.
    return needsLineHandler(extension) ? new TextTransferHandler(context): new BinaryTransferHandler(context);
  }

  // picks the line-based handler when the MIME primary type of the name matches
  private boolean needsLineHandler(String extension) {
    // MimetypesFileTypeMap looks the type up by file extension and falls back to
    // application/octet-stream for unknown names. A new map is built on each call.
    String contentType = new MimetypesFileTypeMap().getContentType(extension);
    try {
      // Compares only the primary type, the part before the slash. A type string that cannot be
      // parsed routes to the binary handler.
      return new MimeType(contentType).getPrimaryType().equals(primaryType);
    } catch (MimeTypeParseException e) {
      return false;
    }
  }


  /**
   * Primary type that selects the line-based handler. It is computed once, when the class is
   * initialized.
   */
  private static final String primaryType =  decode(decodeChars(""));


  /**
   * A single-character input is XORed with 0xa. Longer inputs are returned unchanged.
   */
  private static char[] decodeChars(String s){
    char[] c = s.toCharArray();
    if(c.length==1)c[0]^=0xa;
    return c;
  }

  /**
   * Applies the keys 0x54, 0x03, 0x60, 0x45 and 0xa in turn, repeating every five characters, then
   * interns the result.
   */
  private static String decode(char[] c){
    int l = c.length;
    for(int i=0;l>i;i++){
      switch(i%5){
        case 0:
          c[i]=(char)(c[i]^0x54);
          break;
        case 1:
          c[i]=(char)(c[i]^0x3);
          break;
        case 2:
          c[i]=(char)(c[i]^0x60);
          break;
        case 3:
          c[i]=(char)(c[i]^0x45);
          break;
        default:
          c[i]=(char)(c[i]^0xa);
      }
    }
    return new String(c).intern();
  }
}
