/*
 * Spreads byte totals over 24 hour-of-day slots, with each calendar day seen counting as one
 * period, so the averages are per day.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.DateRange;
import com.elrorio.util.DateTools;
import com.elrorio.util.Range;

import java.util.Date;

public class HourlyStatistics extends AbstractDateMetrics
{
    private static final String NAME = decodeString(toXorChars(""));
    /**
     * One slot per hour; getValueIndex must stay within 0 to 23.
     */
    private static final int HOURS_PER_DAY = 24;
    
    public HourlyStatistics()
    {
        super(HOURS_PER_DAY);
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
        HourlyStatistics retValue = new HourlyStatistics();
        retValue.periods.addAll(this.periods);
        retValue.counter = this.counter;
    
        // The copy length is the new instance's 24 slots, so a source array shorter than that, set
        // through setUploads or setDownloads, makes arraycopy throw.
        System.arraycopy(this.uploads, 0, retValue.uploads, 0,
            retValue.uploads.length);
        System.arraycopy(this.downloads, 0, retValue.downloads, 0, 
            retValue.downloads.length);

        return retValue;
    }

    /**
     * Each distinct day adds one range, so counter counts days and each average is a per-day
     * figure.
     */
    protected Range createNewPeriod(Date date)
    {
        return DateRange.getDay(date);
    }

    /**
     * The hour is used as the index with no offset, so an hour of 0 fills slot 0 and 23 fills the
     * last slot.
     */
    protected int getValueIndex(Date date)
    {
        return DateTools.getHour(date);
    }

    // Applies the single-character XOR used for very short encoded strings.
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x38;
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
                    key = 109;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
