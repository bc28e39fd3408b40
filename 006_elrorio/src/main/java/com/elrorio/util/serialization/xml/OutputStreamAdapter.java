/*
 * Forwards every write and flush to a wrapped stream, but closes that stream only when the owner
 * flag is set. This lets a writer that closes its stream be closed without closing a stream that
 * the caller still uses. The flag can be changed after construction, and its value at the time
 * close is called decides the outcome.
 */
package com.elrorio.util.serialization.xml;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamAdapter extends OutputStream {

  private final OutputStream out;
  private boolean owner;

  public OutputStreamAdapter(OutputStream out, boolean owner) {
    Assert.notNull(out);
    this.out = out;
    this.owner = owner;
  }

  /**
   * Defaults to not owning the stream, so close leaves it open.
   */
  public OutputStreamAdapter(OutputStream out) {
    this(out, false);
  }

  public OutputStream getOut() {
    return out;
  }

  public boolean isOwner() {
    return owner;
  }

  public void setOwner(boolean owner) {
    this.owner = owner;
  }

  public void write(int b) throws IOException {
    out.write(b);
  }

  public void write(byte[] b) throws IOException {
    out.write(b);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    out.write(b, off, len);
  }

  public void flush() throws IOException {
    out.flush();
  }

  /**
   * When the adapter is not the owner, close does nothing at all, and it does not even flush.
   */
  public void close() throws IOException {
    if (owner)
      out.close();
  }
}
