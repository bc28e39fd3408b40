/*
 * Splits a byte stream into text lines at a caller-given delimiter string. readLine reads one char
 * at a time through an InputStreamReader using the platform default charset and cuts the line once
 * the delimiter appears in it. It counts the lines it returns and records whether the last one
 * ended with the delimiter, which hasDelimiter reports.
 */
package com.elrorio.inet.util;

import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LineReader
{

    public LineReader(InputStream stream, String delimiter)
    {
        lineNumber = 0;
        delimiterFound = false;
        ArgChecks.checkNotNull(stream);
        ArgChecks.checkNotNull(delimiter);
        reader = new InputStreamReader(stream);
        this.delimiter = delimiter;
    }

    public synchronized String readLine()
            throws IOException
    {
        delimiterFound = false;
        if(endReached)
            return null;
        StringBuffer line = new StringBuffer();
label0:
        {
            int temp = reader.read();
            do
            {
                if(temp <= -1)
                    break;
                line.append((char)temp);
                // The whole buffer is searched after every char, and both branches drop the
                // delimiter and anything after it. With delimiter "\r\n" and input "ab\r\ncd", the
                // first call returns "ab" with hasDelimiter true, the second returns "cd" with it
                // false, and the third returns null.
                int index = line.toString().indexOf(delimiter);
                if(index == 0)
                {
                    line.delete(index, line.length());
                    delimiterFound = true;
                    break label0;
                }
                if(index > 0)
                {
                    line.delete(index, line.length());
                    delimiterFound = true;
                    break label0;
                }
                temp = reader.read();
            } while(true);
            // Once end of stream is seen, every later call returns null at once; an empty line
            // between two delimiters still comes back as "" rather than null.
            endReached = true;
            if(line.length() == 0)
                return null;
        }
        // Counts only lines actually returned, so a null result leaves lineNumber unchanged.
        lineNumber++;
        return line.toString();
    }

    public synchronized long getLineNumber()
    {
        return (long)lineNumber;
    }

    public synchronized void close()
            throws IOException
    {
        reader.close();
    }

    /**
     * Swallows any IOException from close.
     */
    public synchronized void safeClose()
    {
        try
        {
            close();
        }
        catch(IOException ignore) { }
    }

    public boolean hasDelimiter()
    {
        return delimiterFound;
    }

    private final InputStreamReader reader;

    private final String delimiter;

    private int lineNumber;

    private boolean endReached;

    private boolean delimiterFound;
}
