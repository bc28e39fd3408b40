/*
 * Adds upload and download byte counts into a fixed number of slots within a repeating period,
 * such as hours of a day, and counts the distinct periods the records fell in. Subclasses choose
 * the period a date belongs to and the slot index of a date. update first registers the record's
 * period and then adds its bytes to that slot of the matching array. The average getters divide
 * each slot by the period count, and reset clears periods, count and both arrays together.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.Range;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public abstract class AbstractDateMetrics implements Metrics {

    /**
     * A record's summary is compared with these, ignoring case, to decide whether its bytes count
     * as an upload or a download.
     */
    public static final String UPLOAD_KEY = decodeString(toXorChars(""));
    public static final String DOWNLOAD_KEY = decodeString(toXorChars(""));

    private static final String innerPeriodsMessage = decodeString(toXorChars(""));

    /**
     * Number of slots; it sizes both arrays and must cover every index getValueIndex can return.
     */
    protected int innerPeriods;
    protected double[] uploads;
    protected double[] downloads;


    /**
     * Distinct periods seen so far; counter grows by one with each period added, so the two stay
     * in step unless setCounter changes counter alone.
     */
    protected List periods;
    protected int counter;

    protected AbstractDateMetrics(int innerPeriods)
    {
        // Zero is accepted and gives empty arrays, after which any update throws
        // ArrayIndexOutOfBoundsException.
        Assert.greaterOrEqual(innerPeriods, 0L, innerPeriodsMessage);
        this.innerPeriods = innerPeriods;

        this.uploads = new double[this.innerPeriods];
        this.downloads = new double[this.innerPeriods];

        this.periods = new ArrayList();
    }

    public int getInnerPeriods()
    {
        return this.innerPeriods;
    }

    public double[] getUploads()
    {
        // Returns the live array, not a copy, so changes by the caller alter the totals.
        return this.uploads;
    }

    public void setUploads(double[] uploads)
    {
        // The new array's length is not checked against innerPeriods.
        this.uploads = uploads;
    }

    public double[] getDownloads()
    {
        return this.downloads;
    }

    public void setDownloads(double[] downloads)
    {
        this.downloads = downloads;
    }

    public double[] getAverageUploads()
    {
        double[] retValue = getAverageValues(this.uploads);
        return retValue;
    }

    public double[] getAverageDownloads()
    {
        double[] retValue = getAverageValues(this.downloads);
        return retValue;
    }

    public int getCounter() 
    {
        return counter;
    }

    public void setCounter(int counter) 
    {
        this.counter = counter;
    }

    public void update(Report report, LogEntry record)
    {
        Date date = record.getDate();
        // The period is registered before the slot is touched, so the period count includes the
        // period of this record.
        updatePeriods(date);

        String type = record.getSummary();
        int i = getValueIndex(date);

        // A byte count of -1 is skipped, so such records add nothing. Example: an upload of 4096
        // bytes at 14:00 in hourly statistics adds 4096 to uploads[14].
        if (UPLOAD_KEY.equalsIgnoreCase(type) 
            && -1 != record.getBytesIn())
        {
            this.uploads[i] += (double) record.getBytesIn();
            if (AbstractMetrics.breakFlag == 0)
            {
                return;
            }
        }

        if (DOWNLOAD_KEY.equalsIgnoreCase(type) 
            && -1 != record.getBytesOut())
        {
           this.downloads[i] += (double) record.getBytesOut();
           return;
        }
    }

    public void reset()
    {
        // All four pieces of state are cleared together, so averages do not mix old totals with a
        // new period count.
        this.periods.clear();
        this.counter = 0;
        Arrays.fill(this.uploads, 0.0);
        Arrays.fill(this.downloads, 0.0);
    }

    public abstract Object clone();

    public String toString()
    {      
        return this.getName();
    }

    /**
     * Scans the known periods in order; a date inside one of them changes nothing. Otherwise a new
     * range from createNewPeriod is added and counter goes up by one. Example: in daily
     * statistics, records on the 3rd and 20th of one month share one month range, so counter is 1.
     */
    protected void updatePeriods(Date date)
    {
        int flag = AbstractMetrics.breakFlag;

        for(int i = 0, size = this.periods.size(); i < size; ++i)
        {
            if (((Range)this.periods.get(i)).includes(date))
            {
                return;
            }
            if (flag != 0)
            {
                break;
            }
        }

        Range period = createNewPeriod(date);
        this.periods.add(period);

        ++this.counter;
    }

    protected abstract Range createNewPeriod(Date date);

    protected abstract int getValueIndex(Date date);

    /**
     * Builds a new array of the same length; a zero counter returns all zeros rather than dividing
     * by zero. Example: values[3] = 3000 with counter 2 gives 1500.0.
     */
    protected double[] getAverageValues(double[] values)
    {
        int flag = AbstractMetrics.breakFlag;

        double[] retValue = new double[values.length];

        if (this.counter == 0)
        {
            return retValue;
        }

        for(int i = 0; i < retValue.length; ++i)
        {
            retValue[i] = values[i] / this.counter;

            if (flag != 0)
            {
                break;
            }
        }
        
        return retValue;
    }

    // Applies the single-character XOR used for very short encoded strings.
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x31;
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
                    key = 99;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
