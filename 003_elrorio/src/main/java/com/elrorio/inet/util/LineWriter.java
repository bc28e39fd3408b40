/*
 * Writes text through an OutputStreamWriter using the platform default charset. writeLine appends
 * lineSeparator and write does not, yet both raise lineCount, so it counts calls rather than
 * separators. Text may stay in the writer's buffer until close.
 */
package com.elrorio.inet.util;

import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class LineWriter
{
    public LineWriter(OutputStream out, String lineSeparator)
    {
        ArgChecks.requireNotNull(out);
        ArgChecks.requireNotNull(lineSeparator);
        writer = new OutputStreamWriter(out);
        this.lineSeparator = lineSeparator;
    }

    public synchronized void writeLine(String line)
        throws IOException
    {
        writer.write(line);
        writer.write(lineSeparator);
        lineCount++;
    }

    public synchronized void write( String txt )
        throws IOException
    {
        writer.write( txt );
        lineCount++;
    }

    public synchronized long getLineCount()
    {
        return lineCount;
    }

    public synchronized void close()
        throws IOException
    {
        writer.close();
    }

    /**
     * Closes the writer, discarding any IOException.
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

    private long lineCount;
    private final OutputStreamWriter writer;
    private final String lineSeparator;

    {
        lineCount = 0L;
    }
}
