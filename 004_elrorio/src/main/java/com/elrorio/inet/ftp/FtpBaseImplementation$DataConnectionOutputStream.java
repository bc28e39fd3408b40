package com.elrorio.inet.ftp;

import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.OutputStream;

final class FtpBaseImplementation$DataConnectionOutputStream extends OutputStream {
  private final OutputStream output;
  private final FtpConnection connection;

  public FtpBaseImplementation$DataConnectionOutputStream( 
                                   FtpBaseImplementation this$0, 
                                   FtpConnection connection ) throws FtpException {
    this.this$0 = this$0;

    this.connection = connection;
    this.output = this.connection.getOutputStream();
  }

  public void close() throws IOException {
    IoUtils.closeQuietly(output);
    connection.close();
    try {
      this$0.readResponse();
    } catch ( FtpException ex ) {}
  }

  public void flush() throws IOException {
    output.flush();
  }

  public void write( int b ) throws IOException {
    output.write(b);
  }

  public void write( byte[] buffer ) throws IOException {
    output.write(buffer);
  }

  public void write( byte[] buffer, int offset, int length ) throws IOException {
    output.write(buffer, offset, length);
  }


  
  // --- Auto Generated Outer This -----------------------------------------

  private final FtpBaseImplementation this$0;
  
  // --- Auto Generated Outer This -----------------------------------------

} // OutputStream
