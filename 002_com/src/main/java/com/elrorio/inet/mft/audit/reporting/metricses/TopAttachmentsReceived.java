/*
 * Counts received attachments per file name and ranks the names by count. update increments the
 * counter for the record's file name when the record's type matches KEY; getFilenames lists names
 * highest count first, and getFileCount reads the count of one name, failing for names never
 * counted.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogRecord;

public class TopAttachmentsReceived extends AbstractComplexMetrics
{
    /**
     * Compared with a record's type, ignoring case, to select the records that are counted.
     */
    public static final String KEY = decodeString(toXorChars(""));
    private static final String NAME = decodeString(toXorChars(""));

    public TopAttachmentsReceived()
    {
        super();
    }
    
    public String getName()
    {
        return NAME;
    }
    
    public String[] getFilenames()
    {
        return getKeys();
    }

    /**
     * Asserts the name is known, so pass only names returned by getFilenames.
     */
    public long getFileCount(String filename)
    {
        return getValue(filename);
    }
    
    public void update(Report report, LogRecord record)
    {
        String type = record.getType();
        String filename = record.getFilename();

        // Records without a file name are skipped, since the name becomes the map key. A new name
        // gets a counter at zero from getEntry and becomes 1; a second record for the same name
        // makes it 2.
        if (KEY.equalsIgnoreCase(type) && filename != null)
        {
            getEntry(filename).increment();
            return;
        }
    }
    
    public Object clone()
    {
        TopAttachmentsReceived retValue = new TopAttachmentsReceived();
        // putAll copies the map's references, so both instances share the same NamedEntry objects
        // and an increment on one shows in the other.
        retValue.metricses.putAll(this.metricses);

        return retValue;
    }
    

    public String toString()
    {      
        return this.getName();
    }

    // Applies the single-character XOR used for very short encoded strings.
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    // Decodes an encoded string with a repeating five-value XOR key.
    private static String decodeString(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
