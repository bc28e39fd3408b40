package com.elrorio.inet.telnet;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The handling of input from the telnet server is treated as a stream.  Thus
 * all bytes read in will be done so via this class or through one of its
 * sub-classes.
 * <p>
 * This stream can be read a line at a time (<code>readLine()</code>), up to
 * a terminator (<code>readBlock()</code>), as well as by character and byte
 * array.
 * <p>
 * When this stream detects that a particular byte is an <code>IAC</code>,
 * the following byte is handed to the <code>Telnet</code> object as a command
 * and is not presented to the reader.  An <code>IAC IAC</code> pair is
 * presented as a single data byte of value 255.
 */
public class TelnetInputStream extends InputStream {
    /**
     * The buffered stream is used for efficiency purposes. It will be the only
     * stream read from.  It contains the data present on the input stream.
     */
    BufferedInputStream bufferedStream = null;
    
    /**
     * This field holds the last value of a byte read from the input stream.  It
     * is used for stripping \r\x00 from the input stream.
     */
    int lastByte = -1;
    
    /**
     * This is the Telnet object associated with this input stream.
     * <p>
     * Commands read from the stream are passed to this object.
     */
    Telnet telnet = null;
    
    
    /**
     * Given a Telnet object and an input stream, create the usable input stream
     * for this application.
     * <p>
     * @param tel The <code>Telnet</code> for this stream.
     * @param is The input stream to read in bytes.
     */
    public TelnetInputStream(Telnet tel, InputStream is) {
        telnet = tel;
        bufferedStream = new BufferedInputStream(is);
    }
    
    
    /**
     * Retrieve the buffered stream this class reads bytes from before
     * returning them to the calling code.
     * <p>
     * @return InputStream that this class reads bytes from.
     */    
    public InputStream getStream() { return bufferedStream; }

    
    /**
     * Read in a single byte from the stream.
     * <p>
     * <b>Implementation information</b>: This method will do a read for the next
     * byte and strip off \r\x00 from the stream.  If it reads an IAC, 
     * the next byte is a command and the proper command will be taken based
     * upon the byte of the next command.
     * <p>
     * The actions that IAC message can take be found in the Telnet class's
     * commandRead method.
     * <p>
     * @return Integer indicating the byte that was read or -1 for end of stream.
     * <p>
     * @throws IOException An IOException will be thrown if this is unable to 
     * read bytes from the socket.
     */
    @Override
    public int read() throws IOException {
        int b = tread();  
        // Read the next byte

        if (b == 255) {
            // IAC

            b = bufferedStream.read();
                                         
            if (b == 255) {
                return b;
            }

            telnet.commandRead(b); 
            return read();
        }

        return b;
    }

    /**
     * Sometimes we need to read from the buffered input stream skipping the
     * string \r\x00 to get the next valid byte.  This method will do
     * that.
     * <p>
     * @return Integer value of the next byte.
     * <p>
     * @throws IOException Thrown if we are not able to read from the embedded
     * input stream.
     */
    public int tread() throws IOException {
        int b = bufferedStream.read();
        
        while (lastByte == '\r' && b == 0) {
            lastByte = b;
            b = bufferedStream.read();
        }
        
        lastByte = b;
        return b;
    }
    
    /**
     * An overloaded version of read which will read the appropriate number of
     * bytes.  Assumes the read begins at offset 0 in the array passed in.
     * <p>
     * Note that this is not the buffered stream read method for bytes
     * <p>
     * @param buffer Byte array to place the read data into.
     * <p>
     * @return The number of bytes read in, or -1 at the end of the stream.
     * <p>
     * @throws IOException Thrown if we are unable to process one of the read in
     * bytes.
     */
    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }
    
    /**
     * Read a set of bytes from the buffered input stream.
     * <p>
     * @param buffer Byte buffer to store the read data in.
     * @param offset The starting index of the byte array.
     * @param len Number of bytes to read.
     * <p>
     * @return The size of the number of bytes read from the stream, or -1 at
     * the end of the stream.
     * <p>
     * @throws IOException Thrown if we are unable to read in one of the bytes.
     */
    @Override
    public int read(byte[] buffer, int offset, int len) throws IOException {
        int index = offset;
        
        while (index < offset + len) {
            int b = read();
                                         
            if (b == -1) {
                return (index == offset) ? -1 : index - offset;
            }                 

            buffer[index] = (byte) b;
            index++;
        }
        
        return len;
    }
    
    /**
     * Since we are using the BufferedInputStream, we should make the call to
     * the buffered stream that will tell whether we support this 
     * method.
     * <p>
     * @return True for support of mark/reset and false for no support.
     */
    @Override
    public boolean markSupported() {
        return bufferedStream.markSupported();
    }
    
    /**
     * Once again, we are using a buffered input stream for the backing storage
     * mechanism inside these next methods.
     * <p>
     * @param num The number of bytes to skip.
     * <p>
     * @return The number of bytes skipped in the stream.
     * <p>
     * @throws IOException Thrown if we are not able to skip in the stream.
     */
    @Override
    public synchronized long skip(long num) throws IOException {
        return bufferedStream.skip(num);
    }

    /**
     * Mark an input stream.
     *                                                                         
     * @param limit The highest number of read-ahead bytes that can take place 
     *              for a reset() call to reset the buffer to this index.
     */
    @Override
    public synchronized void mark(int limit) {
        bufferedStream.mark(limit);
    }

    /**
     * Retrieve the size of available bytes in the buffer.
     * <p>
     * @return The number of bytes in the buffer.
     * <p>
     * @throws IOException Thrown if we are unable to query the size of the 
     *                     buffer.
     */
    @Override
    public int available() throws IOException {  
        return bufferedStream.available();
    }
    
    /**
     * Clear the stream by reading everything in the stream and throwing it out.
     * <p>
     * @throws IOException Thrown if we are not able to read bytes from the 
     * stream.
     */
    public void flush() throws IOException {
        while (available() > 0) {
            read();
        }
    }

    /**
     * Reset the current position back to the last reset marker.
     * <p>
     * @throws IOException Thrown if we are not able to read from the input
     * stream.
     */
    @Override
    public synchronized void reset() throws IOException {
        bufferedStream.reset(); 
    }

    /**
     * Read in the next line from the input stream until one of the given
     * terminators has been seen.  Carriage return and line feed characters are
     * not stored in the returned string.
     * <p>
     * @param terminator Terminators to search for in the stream.
     * <p>     
     * @return String which contains the stream up to the point of the
     * terminator in the stream.
     * <p>
     * @throws IOException Thrown if the end of the stream was reached before
     * a terminator was seen.
     */
    public String readLine(String[] terminator) throws IOException {
        StringBuffer line = new StringBuffer();  //Store all of the data in here
        int[] indices = new int[terminator.length];
        
        for (int i = 0; i < indices.length; i++) { 
            indices[i] = 0;
        }
        
        boolean notFound = true;

        while (notFound) {
            int i = 0;
            while (i < indices.length) {
                if (indices[i] == terminator[i].length()) {
                      return line.toString();
                }    

                i++;
            }   
                    
            int b = read();

            if (b == -1) { 
                throw new IOException(errorMessages[0]);
            }

            char c = (char) b;
            
            for (i = 0; i < indices.length; i++) {
                char match = terminator[i].charAt(indices[i]);

                if (c == match) {
                    indices[i]++;
                } else {
                    String seen = terminator[i].substring(0, indices[i]) + c;
                    int k = indices[i];
                    while (k > 0 && !terminator[i].startsWith(seen.substring(seen.length() - k))) k--;
                    indices[i] = k;
                }    
            }
              

            if (c != '\n' && c != '\r') {
                line.append((char) b);    //Store the char worth of the byte
            }
        }

        return line.toString();
    }

        
    /**
     * This method will read the specified terminator from the stream.  Thus it
     * can be used to read up to the designated string that is seen in the
     * stream.  The terminators determine where the current block ends and is
     * usually specific data that the user should search for like a prompt.
     * Reading also stops once no more bytes are available.
     * <p>
     * @param terminator Terminator to search for in the stream.
     * <p>
     * @return The string buffer of this block.
     * <p>
     * @throws IOException An IOException will be thrown if anything happens to 
     * our communication path (i.e. socket timeout or firewall restriction)
     * come into play.
     */
    public String readBlock(String[] terminator) throws IOException {
        StringBuffer block= new StringBuffer();  //Store all of the data in here
        
        int[] indices = new int[terminator.length];
        
        for (int i = 0; i < indices.length; i++) { 
            indices[i] = 0;
        }        
    
        boolean notFound = true;

        while (notFound) {
            int i = 0;
            while (i < indices.length) {
                if (indices[i] == terminator[i].length()) {
                    return block.toString();
                }                                
                
                i++;
            }   
        
            int available = available();
            int b = 0;

            if (available < 1) {
                return block.toString();
            }

            else {
                b = read();

                if (b == -1) { 
                    throw new IOException(errorMessages[1]);
                }

                char c = (char) b;

                for (i = 0; i < indices.length; i++) {
                    char match = terminator[i].charAt(indices[i]);

                    if (c == match) {
                        indices[i]++;
                    } else {
                        String seen = terminator[i].substring(0, indices[i]) + c;
                        int k = indices[i];
                        while (k > 0 && !terminator[i].startsWith(seen.substring(seen.length() - k))) k--;
                        indices[i] = k;
                    }
                }
            }    

            notFound = true;
        }

        return block.toString();
    }

    private static final String[] errorMessages;

    // Decodes the packed error messages: each chunk is prefixed by its length
    // and XOR-masked with a rotating key.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\r';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, Math.min(pos + chunkLength, packed.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 71;
                        break;
                    case 1:
                        key = 125;
                        break;
                    case 2:
                        key = 55;
                        break;
                    case 3:
                        key = 90;
                        break;
                    case 4:
                        key = 48;
                        break;
                    case 5:
                        key = 46;
                        break;
                    default:
                        key = 74;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (100 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
            } else {
                break;
            }
        }
        errorMessages = decoded;
    }

}
