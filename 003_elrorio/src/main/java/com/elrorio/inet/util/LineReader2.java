/*
 * Splits a character stream, decoded with the platform default charset, into lines ended by any
 * delimiter string, which is stripped from each line. readLine reads one character at a time until
 * the delimiter appears or the stream ends. It records whether the delimiter was seen and counts
 * each line it returns.
 */
package com.elrorio.inet.util;

import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LineReader2
{
    public LineReader2(InputStream in, String delimiter)
    {
        ArgChecks.requireNotNull(in);
        ArgChecks.requireNotNull(delimiter);
        reader = new InputStreamReader(in);
        this.delimiter = delimiter;
    }

    public synchronized String readLine()
        throws IOException
    {
        delimiterFound = false;
        if (endOfStream)
        {
            return null;
        }
        else
        {
            StringBuffer rc = new StringBuffer();
            // Rescans the whole buffer after each character, so a multi-character delimiter
            // matches once its last character arrives; with delimiter CR LF, input ab CR LF cd
            // returns ab with the flag set, then cd with it clear, then null.
            int chr = reader.read();
            while (chr > -1)
            {
                rc.append((char)chr);
                int pos = rc.toString().indexOf(delimiter);
                if (pos == 0)
                {
                    rc.delete(pos, rc.length());
                    delimiterFound = true;
                    break;
                }else if (pos > 0)
                    {
                        rc.delete(pos, rc.length());
                        delimiterFound = true;
                        break;
                    }
                else
                    chr = reader.read();
            }

            // Once the stream is exhausted, every later call returns null at once without reading.
            endOfStream = (chr == -1 );
            // A final line lacking a delimiter is still returned; only an empty tail yields null.
            if ((endOfStream && (rc.length() == 0) ))
                return null;
            lineCount++;
            return rc.toString();
        }
    }

    public synchronized long getLineCount()
    {
        return lineCount;
    }

    public synchronized void close()
        throws IOException
    {
        reader.close();
    }

    /**
     * Closes the reader, discarding any IOException.
     */
    public synchronized void closeQuietly()
    {
        try
        {
            close();
        }
        catch (IOException e)
        {
        }
    }

    public boolean isDelimiterFound()
    {
        return delimiterFound;
    }

    private int lineCount;
    private final InputStreamReader reader;
    private final String delimiter;
    private boolean endOfStream;
    private boolean delimiterFound;

    {
        lineCount = 0;
        delimiterFound = false;
    }
}
