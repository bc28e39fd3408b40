/*
 * Bundles fourteen totals, among them sessions, unique IPs, upload and download counts, byte
 * totals, attachment counts and bytes, and external transfers, into one metric, each held by its
 * own counter object. update hands every record to all fourteen counters in turn, reset resets
 * each one, and clone replaces each with a clone of the original's counter. The getters and
 * setters read or write the value of a single counter, except the unique-IP pair, which works on
 * the counter's set.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogEntry;
import com.elrorio.util.event.Event;

import java.util.Set;

public class GeneralStatistics implements Metrics
{
    /**
     * Returned by getName and, through it, by toString.
     */
    private static final String NAME = decodeString(toXorChars(""));

    /**
     * Each field owns one counter; outside code reaches only the counter's long value, or the IP
     * set for unique IPs.
     */
    private TotalSessions totalSessions;
    private TotalUploads totalUploads;
    private TotalUniqueIps totalUniqueIps;
    private TotalDownloads totalDownloads;
    private TotalBytesUploaded totalBytesUploaded;
    private TotalBytesDownloaded totalBytesDownloaded;
    private TotalFileAttachmentsSent totalAttachmentsSent;
    private TotalFileAttachmentsReceived totalAttachmentsReceived;
    private TotalFileAttachmentBytesSent totalBytesAttachmentSent;
    private TotalFileAttachmentBytesReceived totalBytesAttachmentReceived;
    private TotalExternalUploads totalExternalUploads;
    private TotalExternalDownloads totalExternalDownloads;
    private TotalExternalBytesUploads totalExternalBytesUploaded;
    private TotalExternalBytesDownloaded totalExternalBytesDownloaded;

    /**
     * All fourteen counters are created here, so every getter has a counter to read from
     * construction on.
     */
    public GeneralStatistics()
    {
        this.totalSessions = new TotalSessions();
        this.totalUploads = new TotalUploads();
        this.totalUniqueIps = new TotalUniqueIps();
        this.totalDownloads = new TotalDownloads();
        this.totalBytesUploaded = new TotalBytesUploaded();
        this.totalBytesDownloaded = new TotalBytesDownloaded();
        this.totalAttachmentsSent = new TotalFileAttachmentsSent();
        this.totalAttachmentsReceived = new TotalFileAttachmentsReceived();
        this.totalBytesAttachmentSent = new TotalFileAttachmentBytesSent();
        this.totalBytesAttachmentReceived = new TotalFileAttachmentBytesReceived();
        this.totalExternalUploads = new TotalExternalUploads();
        this.totalExternalDownloads = new TotalExternalDownloads();
        this.totalExternalBytesUploaded = new TotalExternalBytesUploads();
        this.totalExternalBytesDownloaded = new TotalExternalBytesDownloaded();
    }

    public String getName()
    {
        return NAME;
    }

    /**
     * The value is whatever the session counter holds after its own updates or the last
     * setTotalSessions.
     */
    public long getTotalSessions()
    {
        return this.totalSessions.getValue();
    }

    /**
     * Writes straight into the counter, replacing the value its updates built up.
     */
    public void setTotalSessions(long totalSessions)
    {
        this.totalSessions.setValue(totalSessions);
    }

    /**
     * Reports the counter's value; the set of addresses behind it is reached through getUniqueIps
     * and setUniqueIps.
     */
    public long getTotalUniqueIps()
    {
        return this.totalUniqueIps.getValue();
    }

    public Set getUniqueIps()
    {
        return this.totalUniqueIps.getUniqueIps();
    }

    /**
     * Unique IPs are written as a set handed to the counter, not as a number as with the other
     * setters.
     */
    public void setUniqueIps(Set ips)
    {
        this.totalUniqueIps.setUniqueIps(ips);
    }

    /**
     * Transfer counts are held in counters separate from the byte totals below, so setting one
     * does not change the other.
     */
    public long getTotalUploads() 
    {
        return this.totalUploads.getValue();
    }

    public void setTotalUploads(long totalUploads) 
    {
        this.totalUploads.setValue(totalUploads);
    }

    public long getTotalDownloads()
    {
        return this.totalDownloads.getValue();
    }

    public void setTotalDownloads(long totalDownloads)
    {
        this.totalDownloads.setValue(totalDownloads);
    }

    public long getTotalBytesUploaded()
    {
        return this.totalBytesUploaded.getValue();
    }

    public void setTotalBytesUploaded(long totalBytesUploaded)
    {
        this.totalBytesUploaded.setValue(totalBytesUploaded);
    }

    public long getTotalBytesDownloaded()
    {
        return this.totalBytesDownloaded.getValue();
    }

    public void setTotalBytesDownloaded(long totalBytesDownloaded)
    {
        this.totalBytesDownloaded.setValue(totalBytesDownloaded);
    }

    /**
     * External transfers use four counters of their own, separate objects from the overall upload
     * and download counters above.
     */
    public long getTotalExternalUploads()
    {
        return this.totalExternalUploads.getValue();
    }

    public void setTotalExternalUploads(long totalExternalUploads)
    {
        this.totalExternalUploads.setValue(totalExternalUploads);
    }

    public long getTotalExternalDownloads()
    {
        return this.totalExternalDownloads.getValue();
    }

    public void setTotalExternalDownloads(long totalExternalDownloads)
    {
        this.totalExternalDownloads.setValue(totalExternalDownloads);
    }

    public long getTotalExternalBytesUploaded()
    {
        return this.totalExternalBytesUploaded.getValue();
    }

    public void setTotalExternalBytesUploaded(long totalExternalBytesUploaded)
    {
        this.totalExternalBytesUploaded.setValue(totalExternalBytesUploaded);
    }

    public long getTotalExternalBytesDownloaded()
    {
        return this.totalExternalBytesDownloaded.getValue();
    }

    public void setTotalExternalBytesDownloaded(long totalExternalBytesDownloaded)
    {
        this.totalExternalBytesDownloaded.setValue(totalExternalBytesDownloaded);
    }

    /**
     * Attachment counts and attachment byte totals are likewise four separate counters, one per
     * direction and unit.
     */
    public long getTotalAttachmentsSent()
    {
        return this.totalAttachmentsSent.getValue();
    }

    public void setTotalAttachmentsSent(long totalAttachmentsSent)
    {
        this.totalAttachmentsSent.setValue(totalAttachmentsSent);
    }

    public long getTotalAttachmentsReceived()
    {
        return this.totalAttachmentsReceived.getValue();
    }

    public void setTotalAttachmentsReceived(long totalAttachmentsReceived)
    {
        this.totalAttachmentsReceived.setValue(totalAttachmentsReceived);
    }

    public long getTotalBytesAttachmentSent()
    {
        return this.totalBytesAttachmentSent.getValue();
    }

    public void setTotalBytesAttachmentSent(long totalBytesAttachmentSent)
    {
        this.totalBytesAttachmentSent.setValue(totalBytesAttachmentSent);
    }

    public long getTotalBytesAttachmentReceived()
    {
        return this.totalBytesAttachmentReceived.getValue();
    }

    public void setTotalBytesAttachmentReceived(long totalBytesAttachmentReceived)
    {
        this.totalBytesAttachmentReceived.setValue(totalBytesAttachmentReceived);
    }

    /**
     * Every counter gets the same report and record in the order listed, one after another on the
     * caller's thread, so one call moves all fourteen totals before it returns. A new counter must
     * be added here, in reset, in clone and in the constructor, or it would miss records or keep
     * stale values.
     */
    public void update(Report report, LogEntry record)
    {
        int flag = AbstractMetrics.breakFlag;

        this.totalSessions.update(report, record);
        this.totalUploads.update(report, record);
        this.totalUniqueIps.update(report, record);
        this.totalDownloads.update(report, record);
        this.totalBytesUploaded.update(report, record);
        this.totalBytesDownloaded.update(report, record);
        this.totalAttachmentsReceived.update(report, record);
        this.totalAttachmentsSent.update(report, record);
        this.totalBytesAttachmentReceived.update(report, record);
        this.totalBytesAttachmentSent.update(report, record);
        this.totalExternalBytesDownloaded.update(report, record);
        this.totalExternalBytesUploaded.update(report, record);
        this.totalExternalDownloads.update(report, record);
        this.totalExternalUploads.update(report, record);

        if (Event.flag)
        {
            flag++;
            AbstractMetrics.breakFlag = flag;
        }
    }

    /**
     * Resets all fourteen counters, in the same order as update, so no total carries over into the
     * next run.
     */
    public void reset()
    {
        this.totalSessions.reset();
        this.totalUploads.reset();
        this.totalUniqueIps.reset();
        this.totalDownloads.reset();
        this.totalBytesUploaded.reset();
        this.totalBytesDownloaded.reset();
        this.totalAttachmentsReceived.reset();
        this.totalAttachmentsSent.reset();
        this.totalBytesAttachmentReceived.reset();
        this.totalBytesAttachmentSent.reset();
        this.totalExternalBytesDownloaded.reset();
        this.totalExternalBytesUploaded.reset();
        this.totalExternalDownloads.reset();
        this.totalExternalUploads.reset();
    }

    /**
     * The result holds no counter object of the original, because each field is replaced with that
     * counter's own clone; how deep each copy goes depends on the counter classes.
     */
    public Object clone()
    {
        int flag = AbstractMetrics.breakFlag;

        // The counters this constructor creates are discarded by the assignments below.
        GeneralStatistics retValue = new GeneralStatistics();

        retValue.totalSessions = (TotalSessions) this.totalSessions.clone();
        retValue.totalUploads = (TotalUploads) this.totalUploads.clone();
        retValue.totalUniqueIps = (TotalUniqueIps) this.totalUniqueIps.clone();
        retValue.totalDownloads = (TotalDownloads) this.totalDownloads.clone();
        retValue.totalBytesUploaded = (TotalBytesUploaded) this.totalBytesUploaded.clone();
        retValue.totalBytesDownloaded = (TotalBytesDownloaded) this.totalBytesDownloaded.clone();
        retValue.totalAttachmentsReceived = (TotalFileAttachmentsReceived) this.totalAttachmentsReceived.clone();
        retValue.totalAttachmentsSent = (TotalFileAttachmentsSent) this.totalAttachmentsSent.clone();
        retValue.totalBytesAttachmentReceived = (TotalFileAttachmentBytesReceived) this.totalBytesAttachmentReceived.clone();
        retValue.totalBytesAttachmentSent = (TotalFileAttachmentBytesSent) this.totalBytesAttachmentSent.clone();
        retValue.totalExternalBytesDownloaded = (TotalExternalBytesDownloaded) this.totalExternalBytesDownloaded.clone();
        retValue.totalExternalBytesUploaded = (TotalExternalBytesUploads) this.totalExternalBytesUploaded.clone();
        retValue.totalExternalDownloads = (TotalExternalDownloads) this.totalExternalDownloads.clone();
        retValue.totalExternalUploads = (TotalExternalUploads) this.totalExternalUploads.clone();

        if (flag != 0)
        {
            Event.flag = !Event.flag;
        }

        return retValue;
    }
    

    /**
     * Returns the metric's name, so lists and logs show it.
     */
    public String toString()
    {
        return getName();
    }

    // Applies the single-character XOR used for very short encoded strings.
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x5d;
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
                    key = 68;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
