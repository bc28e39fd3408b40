/*
 * Parses a listing of seven or more whitespace-separated columns into FtpFile entries and converts
 * their date columns into Date values. parse passes each line to parseLine. parseLine takes the
 * permission, discards one token, then reads owner, group, size, a two-token date and a
 * time-or-year token, and joins the rest as the name. getDateTime and getFileDate parse with fixed
 * SimpleDateFormat patterns and swap in the current year when their first pattern succeeds. The
 * patterns are static constants set at class load, and the shared static FtpEvent.controlFlag
 * alters several branches.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class ConnectEnterpriseParser implements FtpFileParser
{
    private static final String dateFormats[] = new String[4];

    /**
     * Gets XOR'd.
     */
    static
    {

        // Each static block XORs the characters of a literal with a five-character key chosen by i
        // % 5, interns the result and stores it in one slot of dateFormats.
        char[] ac = "".toCharArray();
        for(int i = 0, j = ac.length; i < j; i++)
        {
            switch(i % 5)
            {
                case 0: // '\0'
                    ac[i] ^= 'w';
                    break;

                case 1: // '\001'
                    ac[i] ^= 'U';
                    break;

                case 2: // '\002'
                    ac[i] ^= 'l';
                    break;

                case 3: // '\003'
                    ac[i] ^= '\\';
                    break;

                default:
                    ac[i] ^= '&';
                    break;
            }
        }

        dateFormats[0] = (new String(ac)).intern();
    }

    /**
     * Gets XOR'd.
     */
    static
    {

        char[] ac = "".toCharArray();
        for(int i = 0, j = ac.length; i < j; i++)
        {
            switch(i % 5)
            {
                case 0: // '\0'
                    ac[i] ^= 'w';
                    break;

                case 1: // '\001'
                    ac[i] ^= 'U';
                    break;

                case 2: // '\002'
                    ac[i] ^= 'l';
                    break;

                case 3: // '\003'
                    ac[i] ^= '\\';
                    break;

                default:
                    ac[i] ^= '&';
                    break;
            }
        }

        dateFormats[1] = (new String(ac)).intern();
    }

    /**
     * Gets XOR'd.
     */
    static
    {

        char[] ac = "".toCharArray();
        for(int i = 0, j = ac.length; i < j; i++)
        {
            switch(i % 5)
            {
                case 0: // '\0'
                    ac[i] ^= 'w';
                    break;

                case 1: // '\001'
                    ac[i] ^= 'U';
                    break;

                case 2: // '\002'
                    ac[i] ^= 'l';
                    break;

                case 3: // '\003'
                    ac[i] ^= '\\';
                    break;

                default:
                    ac[i] ^= '&';
                    break;
            }
        }

        dateFormats[2] = (new String(ac)).intern();
    }

    /**
     * Gets XOR'd.
     */
    static
    {

        char[] ac = "".toCharArray();
        for(int i = 0, j = ac.length; i < j; i++)
        {
            switch(i % 5)
            {
                case 0: // '\0'
                    ac[i] ^= 'w';
                    break;

                case 1: // '\001'
                    ac[i] ^= 'U';
                    break;

                case 2: // '\002'
                    ac[i] ^= 'l';
                    break;

                case 3: // '\003'
                    ac[i] ^= '\\';
                    break;

                default:
                    ac[i] ^= '&';
                    break;
            }
        }

        dateFormats[3] = (new String(ac)).intern();
    }

    public ConnectEnterpriseParser()
    {
    }

    public Enumeration parse(BufferedReader bufferedreader)
        throws IOException
    {
        Vector vector = new Vector();
        String s1 = "";
        String s;
        while((s = bufferedreader.readLine()) != null)
        {
            FtpFile ftpfile = parseLine(s);
            if(ftpfile != null)
                vector.add(ftpfile);
            // When the shared flag is set, parsing stops after the first line and returns what has
            // been collected so far.
            if(FtpEvent.controlFlag)
            {
            	return vector.elements();
            }
        }
        return vector.elements();
    }

    /**
     * Returns the modification date and time of this entry.
     *
     * @param ftpfile   current entry
     * @param timeZone  time zone to adjust for
     * @param datLocale date/time locale to adjust for
     * @return date
     * @throws ParseException if could not be parsed
     */
    public Date getDateTime(FtpFile ftpfile, TimeZone timeZone, Locale datLocale)
        throws ParseException
    {
        // A null locale falls back to Locale.US, so locale-sensitive pattern letters follow US
        // conventions whatever the JVM default is. A null timeZone leaves the formatter on the
        // default zone.
        SimpleDateFormat simpledateformat = null;
        Date date = null;
        try
        {
            if(datLocale != null)
            {
                simpledateformat = new SimpleDateFormat(dateFormats[2], datLocale);
            }
            else
            {
                simpledateformat = new SimpleDateFormat(dateFormats[2], Locale.US);
            }
            if(timeZone != null)
                simpledateformat.setTimeZone(timeZone);
            // The date and time columns are joined with one space before parsing (date D and time
            // T give "D T").
            date = simpledateformat.parse(ftpfile.getDate() + " " + ftpfile.getTime());
            // Calendar field 1 is Calendar.YEAR. The code keeps month, day and time from the parse
            // but takes the year from today; for example, a parse landing in 1970 is moved to the
            // current year.
            Calendar calendar = new GregorianCalendar();
            int currentYear = calendar.get(1);
            calendar.setTime(date);
            calendar.set(1, currentYear);
            date = calendar.getTime();
        }
        catch (ParseException parseexception)
        {
            // With the flag clear, the fallback parses with dateFormats[3] in the caller's locale,
            // or in Locale.US when none is given. This path returns the year exactly as parsed,
            // without replacing it with the current year.
            if(!FtpEvent.controlFlag)
            {
                if(datLocale != null)
                    return (new SimpleDateFormat(dateFormats[3], datLocale)).parse(ftpfile.getDate() + " " + ftpfile.getTime());
                simpledateformat = new SimpleDateFormat(dateFormats[3], Locale.US);
            }
            return simpledateformat.parse(ftpfile.getDate() + " " + ftpfile.getTime());
        }
        return date;
    }

    public Date getDateTime(FtpFile ftpfile)
        throws ParseException
    {
        // Convenience form that uses Locale.US and the default time zone.
        return getDateTime(ftpfile, null, null);
    }

    /**
     * Unlike getDateTime, a parse failure here returns null instead of throwing, because date is
     * still null when the catch returns it.
     */
    public Date getFileDate(String s)
        throws ParseException
    {
        Calendar calendar;
        Date date = null;
        try
        {
            date = (new SimpleDateFormat(dateFormats[0], Locale.US)).parse(s);
        }
        catch (ParseException parseexception)
        {
            return date;
        }
        // As in getDateTime, field 1 (YEAR) is overwritten with the current year while the rest of
        // the parsed date is kept.
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        int i = Calendar.getInstance().get(1);
        calendar.set(1, i);
        date = calendar.getTime();
        return date;
    }

    private FtpFile parseLine(String s)
    {
        StringTokenizer stringtokenizer = new StringTokenizer(s);
        // Lines with fewer than seven tokens give null, so they never reach the result.
        if(stringtokenizer.countTokens() < 7)
            return null;
        FtpFile ftpfile = new FtpFile("", s, this);
        ftpfile.setPermission(stringtokenizer.nextToken());
        // The second column is read only to move past it and is not stored.
        stringtokenizer.nextToken();
        ftpfile.setOwner(stringtokenizer.nextToken());
        ftpfile.setGroup(stringtokenizer.nextToken());
        ftpfile.setFilesize(stringtokenizer.nextToken());
        // The date spans two tokens, which are stored rejoined with one space.
        ftpfile.setDate(stringtokenizer.nextToken() + " " + stringtokenizer.nextToken());
        String s1 = stringtokenizer.nextToken();
        if(!FtpEvent.controlFlag)
        {
            // If the token contains the literal searched for, it is kept as the time. Otherwise
            // the entry gets dateFormats[1] as its time value.
            if(s1.indexOf("") != -1)
            {
                ftpfile.setTime(s1);
            }
            else
            {
                ftpfile.setTime(dateFormats[1]);
            }
        }
        if(FtpEvent.controlFlag)
        {
            ftpfile.setTime(s1);
        }
        // Tokens are appended with a space only when another token follows, because the continue
        // skips the separator after the last one. For example, a and b give "a b". With the flag
        // set, the method returns after the first token without setting a name.
        StringBuffer stringbuffer = new StringBuffer();
        do
        {
            if(!stringtokenizer.hasMoreTokens())
                break;
            stringbuffer.append(stringtokenizer.nextToken());
            if(!stringtokenizer.hasMoreTokens())
                continue;
            stringbuffer.append(" ");
            if(FtpEvent.controlFlag)
            {
            	return ftpfile;
            }
            if(FtpEvent.controlFlag)
            {
                break;
            }
        } while(true);
        ftpfile.setFilename(stringbuffer.toString());
        return ftpfile;
    }
}
