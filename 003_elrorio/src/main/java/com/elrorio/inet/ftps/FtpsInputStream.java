package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream from which data received from an Ftps connection can be read. This
 * FtpsInputStream wraps the input stream obtained from the Ftps connection and
 * provides identical behavior with one exception. When an FtpsInputStream is
 * closed, it reads back the response from the server. If a disconnect on close
 * is specified, the FtpsInputStream also disconnects the Ftps connection from
 * the server when it is closed.
 */
public class FtpsInputStream extends InputStream
{

   /**
    * Constructs an FtpsInputStream from a specified Ftps connection.
    * 
    * @param ftps - ftps connection the FtpsInputStream will get data from.
    * @param require - Specifies whether or not the Ftps connection should be
    * connected before the stream is opened.
    * @param disconnectOnClose - Specifies whether or not the Ftps connection
    * should be disconnected when close is called on the FtpsInputStream.
    * @param file - Name of the file to be read from the server.
    * @param pos - Position in the file from where to start reading data.
    * @exception IOException if an I/O error occurs
    * @exception FtpException if any error connecting or opening the file
    * occurs.
    */
   public FtpsInputStream(Ftps ftps, boolean require, boolean disconnectOnClose, String file, long pos) throws IOException, FtpException
   {
      this.ftps = ftps;
      if (require)
      {
         this.ftps.connect();
      }
      
      this.inputStream = ftps.getInputStream(file, pos);
      this.disconnectOnClose = disconnectOnClose;
   }

   public int read() throws IOException
   {
      return inputStream.read();
   }

   public int read(byte[] b) throws IOException
   {
      return inputStream.read(b);
   }

   public int read(byte[] b, int off, int len) throws IOException
   {
      return inputStream.read(b, off, len);
   }

   /**
    * Closes the wrapped stream, reads the server response and disconnects if
    * a disconnect on close was requested.
    * 
    * @throws IOException
    */
   public void close() throws IOException
   {
      IoUtils.closeQuietly(inputStream);
      try
      {
         ftps.readResponse();
      }
      catch (FtpException e)
      {
      }
      if (disconnectOnClose)
      {
         ftps.disconnect();
      }
   }

   public synchronized int available() throws IOException
   {
      return inputStream.available();
   }

   public synchronized long skip(long n) throws IOException
   {
      return inputStream.skip(n);
   }

   private Ftps ftps;
   private boolean disconnectOnClose;
   private InputStream inputStream;
}
