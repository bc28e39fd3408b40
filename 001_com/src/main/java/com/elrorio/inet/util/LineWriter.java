/*
 * Writes text to a byte stream through an OutputStreamWriter using the platform default charset.
 * writeLine appends the delimiter after each line, while write adds none yet still counts as a
 * line.
 */
package com.elrorio.inet.util;

import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class LineWriter
{

    public LineWriter(OutputStream stream, String delimiter)
    {
        lineNumber = 0L;
        ArgChecks.checkNotNull(stream);
        ArgChecks.checkNotNull(delimiter);
        writer = new OutputStreamWriter(stream);
        this.delimiter = delimiter;
    }

    /**
     * Nothing here flushes the writer, so text can stay buffered until close.
     */
    public synchronized void writeLine(String line)
            throws IOException
    {
        writer.write(line);
        writer.write(delimiter);
        lineNumber++;
    }

    public synchronized void write(String text)
            throws IOException
    {
        writer.write(text);
        lineNumber++;
    }

    public synchronized long getLineNumber()
    {
        return lineNumber;
    }

    public synchronized void close()
            throws IOException
    {
        writer.close();
    }

    /**
     * Ignores any IOException thrown by close.
     */
    public synchronized void safeClose()
    {
        try
        {
            close();
        }
        catch(IOException ignore) { }
    }

    private final OutputStreamWriter writer;

    private final String delimiter;

    private long lineNumber;
}
