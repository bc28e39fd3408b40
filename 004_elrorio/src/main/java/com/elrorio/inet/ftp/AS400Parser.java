/*
 * Parses an FTP directory listing, one entry per line, into FtpFile objects, and later turns the
 * stored date strings into Date values. parse reads line by line and hands each line to parseLine.
 * parseLine splits on whitespace, assigns the first four tokens to group, size, date and time,
 * uses the fifth to filter and classify the entry, and rejoins the rest as the name. getFileDate
 * and getDateTime each try one SimpleDateFormat pattern and fall back to a second. Several
 * branches also read the shared static FtpEvent.controlFlag, which changes filtering and when
 * parsing stops.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class AS400Parser implements FtpFileParser
{
    /**
     * Compared with the fifth token by isDirectory and isOtherEntry to decide the directory flag
     * and whether a line is kept.
     */
    private static final String directoryPrefix;
    /**
     * A fifth-token value that isOtherEntry answers false for, so lines carrying it are kept
     * rather than dropped.
     */
    private static final String skippedName;
    /**
     * Index 0, then 1, serve getFileDate; index 3, then 2, serve getDateTime.
     */
    private static final String dateFormats[] = new String[4];

    /**
     * Gets XOR'd.
     */
    static
    {
        // Each static block builds its constant the same way: every character of a literal is
        // XORed with one of five key characters, the result is interned, and the constant is
        // assigned once at class load.
        char[] ac = "".toCharArray();
        for(int i = 0, j = ac.length; i < j; i++)
        {
            // The key is chosen by i % 5, so it repeats every five characters. For example,
            // character 7 uses case 2 and character 10 uses case 0.
            switch(i % 5)
            {
                case 0: // '\0'
                    ac[i] ^= 'X';
                    break;

                case 1: // '\001'
                    ac[i] ^= '\027';
                    break;

                case 2: // '\002'
                    ac[i] ^= '\026';
                    break;

                case 3: // '\003'
                    ac[i] ^= '\017';
                    break;

                default:
                    ac[i] ^= '"';
                    break;
            }
        }

        directoryPrefix = (new String(ac)).intern();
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
                    ac[i] ^= 'X';
                    break;

                case 1: // '\001'
                    ac[i] ^= '\027';
                    break;

                case 2: // '\002'
                    ac[i] ^= '\026';
                    break;

                case 3: // '\003'
                    ac[i] ^= '\017';
                    break;

                default:
                    ac[i] ^= '"';
                    break;
            }
        }

        skippedName = (new String(ac)).intern();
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
                    ac[i] ^= 'X';
                    break;

                case 1: // '\001'
                    ac[i] ^= '\027';
                    break;

                case 2: // '\002'
                    ac[i] ^= '\026';
                    break;

                case 3: // '\003'
                    ac[i] ^= '\017';
                    break;

                default:
                    ac[i] ^= '"';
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
                    ac[i] ^= 'X';
                    break;

                case 1: // '\001'
                    ac[i] ^= '\027';
                    break;

                case 2: // '\002'
                    ac[i] ^= '\026';
                    break;

                case 3: // '\003'
                    ac[i] ^= '\017';
                    break;

                default:
                    ac[i] ^= '"';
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
                    ac[i] ^= 'X';
                    break;

                case 1: // '\001'
                    ac[i] ^= '\027';
                    break;

                case 2: // '\002'
                    ac[i] ^= '\026';
                    break;

                case 3: // '\003'
                    ac[i] ^= '\017';
                    break;

                default:
                    ac[i] ^= '"';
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
                    ac[i] ^= 'X';
                    break;

                case 1: // '\001'
                    ac[i] ^= '\027';
                    break;

                case 2: // '\002'
                    ac[i] ^= '\026';
                    break;

                case 3: // '\003'
                    ac[i] ^= '\017';
                    break;

                default:
                    ac[i] ^= '"';
                    break;
            }
        }

        dateFormats[3] = (new String(ac)).intern();
    }

    public AS400Parser()
    {
    }

    public Enumeration parse(BufferedReader bufferedreader)
        throws IOException
    {
        // The Vector keeps entries in listing order, and the returned Enumeration walks them in
        // that same order.
        Vector vector = new Vector();
        String s;
        while((s = bufferedreader.readLine()) != null) 
        {
            // parseLine returns null for lines it rejects, so those lines add nothing to the
            // result.
            FtpFile ftpfile = parseLine(s);
            if(ftpfile != null)
                vector.add(ftpfile);
            // When the shared flag is set, the loop returns after the first line with whatever has
            // been collected so far.
            if(FtpEvent.controlFlag)
            {
            	return vector.elements();
            }
        }
        return vector.elements();
    }

    private FtpFile parseLine(String s)
    {
        // The default StringTokenizer delimiters are space, tab and line breaks, so runs of spaces
        // between columns count as one separator.
        StringTokenizer stringtokenizer = new StringTokenizer(s);
        // Lines with fewer than six tokens yield null instead of a partly filled entry.
        if(stringtokenizer.countTokens() < 6)
            return null;
        FtpFile ftpfile = new FtpFile("", s, this);
        ftpfile.setGroup(stringtokenizer.nextToken());
        ftpfile.setFilesize(stringtokenizer.nextToken());
        ftpfile.setDate(stringtokenizer.nextToken());
        ftpfile.setTime(stringtokenizer.nextToken());
        // The fifth token is consumed here, which leaves the tokenizer at the first word of the
        // name.
        String s1 = stringtokenizer.nextToken();
        if(!FtpEvent.controlFlag)
        {
            // With the flag clear, isOtherEntry returns false only when the type equals
            // skippedName or directoryPrefix, so a line with any other type is discarded.
            if(isOtherEntry(s1))
                return null;
            ftpfile.setDirectory(isDirectory(s1));
        }
        // The name is rebuilt from the remaining tokens with single spaces. For example, a name
        // written with two spaces between "my" and "file" comes back as "my file".
        ftpfile.setFilename(joinTokens(stringtokenizer));
        return ftpfile;
    }

    private String joinTokens(StringTokenizer stringtokenizer)
    {
        // Each token is appended with a leading space. For tokens a and b the loop builds " a b",
        // and the trim below turns that into "a b". If the flag is set, the first piece is
        // returned with its leading space still present.
        String s = "";
        while(stringtokenizer.hasMoreElements())
        {
            String s1 = s + " " + stringtokenizer.nextToken();
            if(FtpEvent.controlFlag)
            {
                return s1;
            }
            s = s1;
        }
        s = s.trim();
        return s;
    }

    private boolean isDirectory(String s)
    {
        if(FtpEvent.controlFlag)
            return s.startsWith(directoryPrefix);

        return !s.startsWith(directoryPrefix);
    }

    private boolean isOtherEntry(String s)
    {
        if(FtpEvent.controlFlag)
        {
            return s.equals(skippedName);
        }
        if(s.equals(skippedName))
        {
            return false;
        }
        else
        {
            if(FtpEvent.controlFlag)
            {
                return s.equals(directoryPrefix);
            }
        	if(s.equals(directoryPrefix))
        	{
        		return false;
        	}
        	else
        	{
        		return true;
        	}
        }
    }

    /**
     * A ParseException from dateFormats[0] triggers one retry with dateFormats[1]. A failure there
     * propagates to the caller.
     */
    public Date getFileDate(String s)
        throws ParseException
    {
        Object obj = null;
        try
        {
            // Creating a formatter per call means no SimpleDateFormat instance is shared between
            // threads. The one-argument constructor uses the default locale and default time zone.
            obj = (new SimpleDateFormat(dateFormats[0])).parse(s);
        }
        catch (ParseException parseexception)
        {
            obj = (new SimpleDateFormat(dateFormats[1])).parse(s);
        }
        return ((Date) (obj));
    }

    /**
     * Joins the entry's date and time with one space (date D and time T become "D T"). That text
     * is parsed with dateFormats[3], then with dateFormats[2] if the first fails; a second failure
     * propagates.
     */
    public Date getDateTime(FtpFile ftpfile)
        throws ParseException
    {
        Object obj = null;
        try
        {
            obj = (new SimpleDateFormat(dateFormats[3])).parse(ftpfile.getDate() + " " + ftpfile.getTime());
        }
        catch (ParseException parseexception)
        {
            obj = (new SimpleDateFormat(dateFormats[2])).parse(ftpfile.getDate() + " " + ftpfile.getTime());
        }
        return ((Date) (obj));
    }

}
