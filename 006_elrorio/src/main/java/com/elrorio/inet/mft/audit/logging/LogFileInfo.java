package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Reads and hold basic info about audit log file.
 */
public class LogFileInfo
{

    private final File file;
    final private Date startDate;
    final private Date endDate;
    private static final String[] decodedTexts = { LogFileInfo.xorDecode(
        toXorChars("")), LogFileInfo.xorDecode(
        toXorChars("")), LogFileInfo.xorDecode(
        toXorChars("")), LogFileInfo.xorDecode(
        toXorChars("")) };


    /**
     * @param logFile       audit log file
     * @param parser        parser to read file header
     * @throws IOException  if an I/O error occurs
     */
    public LogFileInfo(File logFile, LogFileParser parser)
        throws IOException, AuditTable {
        Assert.notNull(logFile);
        file = logFile;
        startDate = readStartDate(parser);
        endDate = readEndDate(parser);
    }


    public File getFile()
    {
        return file;
    }


    public Date getStartDate()
    {
        return startDate;
    }


    public Date getEndDate()
    {
        return endDate;
    }


    public boolean endsOnOrAfter(Date date)
    {
        return endDate.getTime() >= date.getTime();
    }


    public boolean startsOnOrBefore(Date date)
    {
        return startDate.getTime() <= date.getTime();
    }


    private Date readStartDate(LogFileParser parser)
    throws IOException, AuditTable {
        FileInputStream input = new FileInputStream(file);

        try {
            parser.readHeader(input);
            return parser.readEntry(input).getDate();
        } finally {
            IOTools.close(input);
        }
    }


    private Date readEndDate(LogFileParser parser)
    throws IOException {
        try {
            byte[] last = FileTools.getTail(file.getAbsolutePath(), 1, LogFileParser.MAX_ENTRY_LENGTH);
            String entry = new String(last, decodedTexts[1]);
            if ( entry.endsWith(decodedTexts[0]) ) {
                entry = entry.substring(0, ( entry.length() - decodedTexts[0].length() ));
            }

            return parser.parseEntry(entry).getDate();
        } catch (Exception e) {
            return new Date( file.lastModified() );
        }
    }


    public String toString()
    {
        return file + decodedTexts[2] + startDate + decodedTexts[3] + endDate;
    }


    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? '\u000E' : i % 5 == 1 ? 'O' : i % 5 == 2 ? 'k' : i % 5 == 3 ? 'i' : '+';
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 43;
        }
        return chars;
    }
}
