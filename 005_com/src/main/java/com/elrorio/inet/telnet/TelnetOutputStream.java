package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class represents the outgoing data for our Telnet connection.
 * <p>
 * Single bytes written through <code>write(int)</code> have the
 * <code>IAC</code> (an escape code) doubled.  Byte arrays are written to the
 * underlying stream unchanged and flushed.
 */
public class TelnetOutputStream extends OutputStream {

    /**
     * The stream backing the remote telnet connection.
     */
    OutputStream out = null; 

    /**
     * Name of the charset used to encode text written by println.  If null,
     * the platform default charset is used.
     */
     private String charsetName = null;

    /**
     * Construct a stream with the specified stream.  This call constructs
     * the object, but does not send any data across the stream.
     * <p>
     * @param out OutputStream to write output data to.
     */
    public TelnetOutputStream(OutputStream out) { 
        this(out, null);  
    }    

    /**
     * Construct a stream with the specified stream.  This call constructs
     * the object, but does not send any data across the stream.
     * <p>
     * @param out OutputStream to write output data to.
     * @param charsetName Charset used to encode text, or null for the default.
     */
    public TelnetOutputStream(OutputStream out, String charsetName) {
        this.out = out;
        this.charsetName = charsetName;
    }
    
    /**
     * Retrieve the stream that this object wraps.
     * <p>
     * @return OutputStream that this object outputs to.
     */
    public OutputStream getStream() { return out; }
    
    
    /**
     * Handle the output writing of a single byte sent to the output stream.  If
     * the byte is <code>IAC</code>, it will be escaped.
     * <p>
     * @param b The byte to write to the stream.
     * <p>
     * @throws IOException Thrown if we are unable to write to the stream.
     */
    @Override
    public void write(int b) throws IOException {
        if (b == 255) { 
            out.write(b);   //Write the IAC back out so it becomes IAC IAC
        }                

        out.write(b);
    }

    /**
     * Overloaded method of write which writes the bytes to the underlying
     * stream and flushes it.
     * <p>
     * @param bytes Byte array of data to send out.
     * <p>
     * @throws IOException Thrown if we are not able to write to the
     * output stream that is used by this class.
     */    
    @Override
    public void write(byte[] bytes) throws IOException {   
        out.write(bytes);
        out.flush();
    }

    /**
     * Overloaded method of write( byte[] ).  In this instance we have an actual
     * offset value that can be used.  This method writes the bytes that are
     * part of a byte-array and not the entire array.
     * <p>
     * @param buffer Byte buffer to write out.
     * @param off Offset into the buffer to perform the write on.
     * @param len The number of bytes from the byte buffer to write out.
     * <p>
     * @throws IOException Thrown if we are not able to write to the underlying
     * stream.
     */
    @Override
    public void write(byte[] buffer, int off, int len) throws IOException {
        byte[] writeBuffer = new byte[len];
        
        System.arraycopy(buffer, off, writeBuffer, 0, len);
        write(writeBuffer);
    }

    /**
     * <p>
     * Print data to the output stream.  Will append a newline on the end of the
     * set of data that is sent across the stream.
     * <p>     
     * @param data The data to append a newline to and write out.
     * <p>
     * @throws IOException Thrown if we are unable to write to the Telnet stream.
     */
    public void println(String data) throws IOException {
        println(data, "\n");
    }

    /**
     * <p>
     * Print data to the output stream.  Will append the passed in terminator
     * to the end of the the data that is sent across the stream.
     * <p>
     * If you wish to have no terminator at the end of your data, make sure you
     * pass in an empty string for the terminator.
     * <p>
     * @param data The data to append a newline to and write out.
     * @param terminator String that is written out after data is written to the
     *        stream.
     * <p>
     * @throws IOException Thrown if we are unable to write to the Telnet stream.
     */
    public void println(String data, String terminator) throws IOException {
        data += terminator;
        if (this.charsetName == null) {
            write(data.getBytes());
        } else {
            write(data.getBytes(this.charsetName));
        }
        flush();
    }
    
    /**
     * Write out a single, untouched byte to the stream.
     * <p>
     * @param b The byte to write out to the underlying stream.
     * <p>
     * @throws IOException Thrown if we are not able to write to the output
     * stream.
     */
    public void twrite(int b) throws IOException {
        out.write(b);
        out.flush();            
    }
    
    /**
     * This is an untouched, unaltered write method.  It will write the array of
     * bytes straight out to the stream with no inspection/alterations.
     * <p>
     * @param buffer Byte array to write to the underlying stream.
     * <p>
     * @throws IOException Thrown if we are not able to write to the output stream
     */
    public void twrite(byte[] buffer) throws IOException {
        out.write(buffer);
        out.flush();
    }
        
}
