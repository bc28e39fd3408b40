package com.elrorio.inet.http;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Description: 
 * ChunkedInputStream is used to decode a chunk encoded HTTP reply.
 */
class ChunkedInputStream extends FilterInputStream
{
    private DataInputStream din;
    private int totalLength;
    private byte[] oneByte = new byte[1];
    private int chunkRemaining = 0;
    private Vector headerNames = null;
    private Vector headerValues = null;

    private static final String lineEnd;
    private static final String badChunkMessage;
    

    /**
     * Constructor
     * @param stream
     */
    public ChunkedInputStream(InputStream stream)
    {
        super(new DataInputStream(stream));
        this.din = (DataInputStream)in;
        totalLength = 0;
    }


    /**
     * implements the read method of FilterInputStream
     * @return int
     * @exception IOException
     */
    public int read() throws IOException
    {
        if (read(oneByte, 0, 1) == -1)
           return -1;
        else
           return oneByte[0] & 0xFF;
    }


    /**
     * implements the read method of FilterInputStream
     * @param buf
     * @param off
     * @param len
     * @return int
     * @exception IOException
     */
    public int read(byte[] buf, int off, int len) throws IOException
    {
        if (chunkRemaining == 0)
        {
           readChunkSize();
           if (chunkRemaining == 0)
              return -1;
        }

        int readable = Math.min(chunkRemaining, len);
        int read = din.read(buf, off, readable);

        if (read != -1)
           chunkRemaining -= read;
        else
           throw new EOFException(); // the stream ended inside a chunk

        return read;
    }


    /**
     * Reads the chunk size, given in hexadecimal, from the next non-empty line of the input stream.
     * @exception IOException
     */
    private void readChunkSize() throws IOException
    {
        String line = readLine();
        while(line != null && line.length() == 0)
        {
            line = readLine();
        }
        if(line == null)
        {
            throw new EOFException();
        }
        line = line.trim();
        
        try
        {
            chunkRemaining = Integer.parseInt(line, 16);
        }
        catch (NumberFormatException e)
        {
            throw new IOException(badChunkMessage);
        }
        totalLength += chunkRemaining;
        if (chunkRemaining == 0)
        {
            readTrailers();
        }
    }


    /**
     * Read the footer for the chunked chunk-data.
     * @exception IOException
     */
    private void readTrailers() throws IOException
    {
        headerNames = new Vector();
        headerValues = new Vector();
        while(true)
        {
            String line = readLine();

            if(line == null || line.length() == 0)
            {
                return;
            }
            int index = line.indexOf(':');
            if(index != -1)
            {
                String name = line.substring(0, index).toLowerCase().trim();
                String value = line.substring(index + 1).trim();
                headerNames.addElement(name.toLowerCase());
                headerValues.addElement(value);
            }
        }
    }


    /**
     * Returns a value to the requested header found in the footer of the trailing chunk.
     * Null is returned if the header was not found.
     * @param s
     * @return String
     */
    public String getHeader(String s)
    {
        if(!hasHeaders())
        {
            return null;
        }
        int i = headerNames.indexOf(s.toLowerCase());
        if(i == -1)
        {
            return null;
        } else
        {
            return (String)headerValues.elementAt(i);
        }
    }


    /**
     * Returns an enumeration of the footer header names for the trailing chunk. 
     * @return Enumeration
     */
    public Enumeration getHeaderNames()
    {
        if(!hasHeaders())
        {
            return null;
        } else
        {
            return headerNames.elements();
        }
    }


    /**
     * Returns a value for the content-length header based on the the sum of all chunks length.
     * @return int
     */
    public int getLength()
    {
        if(!hasHeaders())
        {
            return -1;
        } else
        {
            return totalLength;
        }
    }


    /**
     * Returns a boolean indicating if any footer header information was found.
     * @return boolean
     */
    public boolean hasHeaders()
    {
        return headerNames != null;
    }


    /**
     * Reads the input stream and returns a string containing a single line of text,
     * or null at the end of the stream when nothing was read.
     */
    private String readLine() throws IOException
    {
        StringBuffer line = new StringBuffer();
        for(int lineEndIndex = 0; lineEndIndex != lineEnd.length();)
        {
            int next = din.read();
            if(next == -1)
            {
                if(line.length() == 0)
                {
                    return null;
                }
                break;
            }
            char nextChar = (char)next;
            if(nextChar == lineEnd.charAt(lineEndIndex))
            {
                lineEndIndex++;
            } else
            {
                if(lineEndIndex > 0)
                {
                    line.append(lineEnd.substring(0, lineEndIndex));
                    lineEndIndex = 0;
                }
                line.append(nextChar);
            }
        }

        return line.toString();
    }

    private static char[] toXorChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 'K';
        }
        return charArray;
    }
    
    private static String decodeString(final char[] array) {
        for (int length = array.length, i = 0; i < length; ++i) {
            array[i] ^= (char)((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 == 3) ? '8' : 'K') : '\u0004') : '7') : '<');
        }
        return new String(array).intern();
    }
    
    static {
        badChunkMessage = decodeString(toXorChars(""));
        lineEnd = new String(decodeString(toXorChars("")));
    }
}
