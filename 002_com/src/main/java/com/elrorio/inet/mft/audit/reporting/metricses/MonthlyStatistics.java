/*
 * Spreads byte totals over 12 month-of-year slots, with each calendar year seen counting as one
 * period, so the averages are per year.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.DateRange;
import com.elrorio.util.DateTools;
import com.elrorio.util.Range;

import java.util.Date;

public class MonthlyStatistics extends AbstractDateMetrics
{
    private static final String NAME = decodeString(toXorChars(""));
    /**
     * One slot per month; getValueIndex must stay within 0 to 11.
     */
    private static final int MONTHS_PER_YEAR = 12;
    
    public MonthlyStatistics()
    {
        super(MONTHS_PER_YEAR);
    }
    
    public String getName()
    {
        return NAME;
    }
    
    /**
     * Copies the period list, count and both arrays into a fresh instance; both instances share
     * the same Range objects.
     */
    public Object clone()
    {
        MonthlyStatistics retValue = new MonthlyStatistics();
        retValue.periods.addAll(this.periods);
        retValue.counter = this.counter;
        
        // The copy length is the new instance's 12 slots, so a source array shorter than that, set
        // through setUploads or setDownloads, makes arraycopy throw.
        System.arraycopy(this.uploads, 0, retValue.uploads, 0,
            retValue.uploads.length);
        System.arraycopy(this.downloads, 0, retValue.downloads, 0, 
            retValue.downloads.length);

        return retValue;
    }

    /**
     * Each distinct year adds one range, so counter counts years and each average is a per-year
     * figure.
     */
    protected Range createNewPeriod(Date date)
    {
        return DateRange.getYear(date);
    }

    protected int getValueIndex(Date date)
    {
        // Unlike the daily slot, no offset is applied, so the month value itself must fall within
        // 0 to 11 to index the 12 slots.
        return DateTools.getMonth(date);
    }

    // Applies the single-character XOR used for very short encoded strings.
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x22;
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
                    key = 63;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
