package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A stream to which data sent to an Ftps connection can be written. This
 * FtpsOutputStream wraps the output stream obtained from the Ftps connection
 * and provides identical behavior with one exception. When an
 * FtpsOutputStream is closed, it reads back the response from the server. If
 * a disconnect on close is specified, the FtpsOutputStream also disconnects
 * the Ftps connection from the server when it is closed.
 */
public class FtpsOutputStream extends OutputStream
{

   /**
    * Constructs an FtpsOutputStream from a specified Ftps connection.
    * 
    * @param ftps - Ftps connection the FtpsOutputStream will send data to.
    * @param require - Specifies whether or not the Ftps connection should be
    * connected before the stream is opened.
    * @param disconnectOnClose - Specifies whether or not the Ftps connection
    * should be disconnected when close is called on the FtpsOutputStream.
    * @param file - Name of the file to be written on the server.
    * @param pos - Position in the file from where to start writing data.
    * @param append - Specifies whether or not data is appended to the file.
    * @exception FtpException if any error connecting or opening the file
    * occurs.
    * @exception IOException if an I/O error occurs
    */
   public FtpsOutputStream(Ftps ftps, boolean require, boolean disconnectOnClose, String file, long pos, boolean append) throws FtpException, IOException
   {
      this.ftps = ftps;
      this.disconnectOnClose = disconnectOnClose;
      if (require)
      {
         this.ftps.connect();
      }
      this.outputStream = ftps.getOutputStream(file, pos, append);
   }
   
   

   /**
    * Closes the wrapped stream, reads the server response and disconnects if
    * a disconnect on close was requested.
    * 
    * @throws IOException
    */
   public void close() throws IOException
   {
      IoUtils.closeQuietly(outputStream);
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

   /**
    * Calls flush on the wrapped output stream.
    * 
    * @exception IOException if an I/O error occurs.
    */
   public void flush() throws IOException
   {
      outputStream.flush();
   }

   /**
    * Calls write on the wrapped output stream.
    * 
    * @exception IOException if an I/O error occurs.
    */
   public void write(byte[] b) throws IOException
   {
      outputStream.write(b);
   }

   /**
    * Calls write on the wrapped output stream.
    * 
    * @exception IOException if an I/O error occurs.
    */
   public void write(byte[] b, int off, int len) throws IOException
   {
      outputStream.write(b, off, len);
   }

   /**
    * Calls write on the wrapped output stream.
    * 
    * @exception IOException if an I/O error occurs.
    */
   public void write(int b) throws IOException
   {
      outputStream.write(b);
   }

   private Ftps ftps;
   private OutputStream outputStream;
   private boolean disconnectOnClose;
}
