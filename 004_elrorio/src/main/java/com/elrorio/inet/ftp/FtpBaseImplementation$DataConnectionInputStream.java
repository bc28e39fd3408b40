package com.elrorio.inet.ftp;

import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;

class FtpBaseImplementation$DataConnectionInputStream extends InputStream {
  private final InputStream input;
  private final FtpConnection connection;

  public FtpBaseImplementation$DataConnectionInputStream( 
                                  FtpBaseImplementation this$0, 
                                  FtpConnection connection ) 
    throws FtpException {
    this.this$0 = this$0;

    this.connection = connection;
    this.input = this.connection.getInputStream();
  }

  public int available() throws IOException {
    return input.available();
  }

  public int read() throws IOException {
    return input.read();
  }

  public void close() {
    IoUtils.closeQuietly(input);
    connection.close();
    try {
      this$0.readResponse();
    } catch ( FtpException ex ) {}
  }

  public void reset() throws IOException {
    input.reset();
  }

  public boolean markSupported() {
    return input.markSupported();
  }

  public void mark( int readlimit ) {
    input.mark(readlimit);
  }

  public long skip( long n ) throws IOException {
    return input.skip(n);
  }

  public int read( byte[] buffer ) throws IOException {
    return input.read(buffer);
  }

  public int read( byte[] buffer, int offset, int length ) throws IOException {
    return input.read(buffer, offset, length);
  }


  
  // --- Auto Generated Outer This -----------------------------------------

  private final FtpBaseImplementation this$0;
  
  // --- Auto Generated Outer This -----------------------------------------

} // InputStream
