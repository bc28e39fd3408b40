/*
 * A control-message codec with code 84 that carries a TimeRange as a line of text. write emits
 * 'T', the begin in seconds, 0, the end in seconds and 0, separated by spaces and ended by a
 * newline. It encodes the line with the charset named by strings[1]. read takes a line, splits it
 * on spaces, parses the first and third fields as seconds, and converts them to milliseconds. The
 * message class is loaded by name on first use.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TimeRangeCodec extends ControlMessageCodec
{
    private static final byte typeCode =
        84;

    private static final String[] strings =
    {
        decryptString(toXorChars("")),
        decryptString(toXorChars(""))
    };

    public byte getCode()
    {
        return typeCode;
    }

    public Class getMessageClass()
    {
        return codecClass == null ?
            (codecClass =
                loadClass(strings[0])) : codecClass;
    }

    public ControlMessage read(final InputStream source)
        throws IOException
    {
        final String readLine =
            readLine(source);

        // For example, the fields "1700 0 1800 0" give segments 1700, 0, 1800 and 0, so begin is
        // 1,700,000 ms and end is 1,800,000 ms.
        final String[] segments =
            StringTools.split(readLine, " ", false);

        // Text that is not a number throws NumberFormatException, and fewer than three fields
        // throw ArrayIndexOutOfBoundsException.
        final long beginEpoch =
            Long.parseLong(segments[0]);
        final long endEpoch =
            Long.parseLong(segments[2]);

        return new TimeRange(
            beginEpoch * timeUnitMillis,
            endEpoch * timeUnitMillis);
    }

    public void write(
        final ControlMessage writable,
        final OutputStream destination)
        throws IOException
    {
        // The mode is read once, before anything is written, and is tested only after the line has
        // been sent.
        final int mode =
            ControlMessageCodec.mode;

        // The type is checked before the two casts to TimeRange below.
        checkType(writable);

        final StringBuffer b =
            new StringBuffer();

        b.append('T');
        // Integer division drops the millisecond remainder; for example, 1,234,567 ms is written
        // as 1234.
        b.append(((TimeRange)writable).getBegin() / timeUnitMillis);
        b.append(" ");
        b.append(0);
        b.append(" ");
        b.append(((TimeRange)writable).getEnd() / timeUnitMillis);
        b.append(" ");
        b.append(0);
        b.append('\n');

        destination.write(
            b.toString().getBytes(strings[1]));

        // A nonzero mode toggles the static Event.flag after each write, and a zero mode leaves it
        // unchanged.
        if (mode != 0)
        {
            Event.flag = !Event.flag;
        }
    }

    /**
     * The number of milliseconds in one second of the wire format.
     */
    private static final int timeUnitMillis =
        1000;
    
    static Class codecClass;
    
    /**
     * A missing class is rethrown as NoClassDefFoundError with the original exception as its
     * cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException cnfe){
            NoClassDefFoundError ncdf = new NoClassDefFoundError();
            ncdf.initCause (cnfe);
            throw ncdf;
        }
    }
    
    private static char[] toXorChars(String source) {
        char[] data = source.toCharArray();
        if (data.length == 1) {
            data[0] ^= 41;
        }
        return data;
    }
    
    private static String decryptString(char[] data) {
        for (int i = 0, c = data.length; i < c; i++) {
            data[i] = (char)(data[i] ^ (char)(
                (i % 5 == 0) ? 80 : (
                (i % 5 == 1) ? 87 : (
                (i % 5 == 2) ? 113 : (
                (i % 5 == 3) ? 94 : 41)))));
    
        }
        return new String(data).intern();
    }
    
}
