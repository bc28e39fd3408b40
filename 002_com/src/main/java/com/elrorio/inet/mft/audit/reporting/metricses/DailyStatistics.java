/*
 * Spreads byte totals over 31 day-of-month slots, with each calendar month seen counting as one
 * period, so the averages are per month.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.DateRange;
import com.elrorio.util.DateTools;
import com.elrorio.util.Range;

import java.util.Date;

public class DailyStatistics extends AbstractDateMetrics
{
    private static final String NAME = decodeString(toXorChars(""));
    /**
     * 31 slots cover the longest month; shorter months leave their upper slots unused.
     */
    private static final int DAYS_PER_MONTH = 31;
    
    public DailyStatistics()
    {
        super(DAYS_PER_MONTH);
    }
    
    public String getName()
    {
        return NAME;
    }
    
    /**
     * Copies the period list, count and both arrays into a fresh instance; the list copy is
     * shallow, so both instances hold the same Range objects.
     */
    public Object clone()
    {
        DailyStatistics retValue = new DailyStatistics();
        retValue.periods.addAll(this.periods);
        retValue.counter = this.counter;
        
        // The copy length is the new instance's 31 slots, so a source array shorter than that, set
        // through setUploads or setDownloads, makes arraycopy throw.
        System.arraycopy(this.uploads, 0, retValue.uploads, 0,
            retValue.uploads.length);
        System.arraycopy(this.downloads, 0, retValue.downloads, 0, 
            retValue.downloads.length);

        return retValue;
    }

    /**
     * updatePeriods adds one such month range for each distinct month it sees.
     */
    protected Range createNewPeriod(Date date)
    {
        return DateRange.getMonth(date);
    }

    /**
     * Subtracting one turns a day value of 1 into slot 0 and a value of 31 into slot 30, the last
     * of the 31 slots.
     */
    protected int getValueIndex(Date date)
    {
        return DateTools.getDay(date) - 1;
    }

    // Applies the single-character XOR used for very short encoded strings.
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x41;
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
                    key = 54;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
