/*
 * Mutable description of an audit report: name, creation date, optional time window, optional
 * username filter, metrics and progress. accepts applies the username and window filters to a log
 * entry. Equality and hashing go by name alone, so two reports with the same name count as the
 * same report.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.common.LogEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.util.Date;

public final class Report
{
    private static final Metrics[] DEFAULT_METRICS = new Metrics[0];
    private String name;
    private Date date;
    private String description;
    private Date startDate;
    private Date endDate;
    private String username;
    private Metrics[] metricses;
    private int completenessPercents;
    private String errorMessage;
    public static int sharedFlag;
    private static final String decodedText = Report.xorDecode(
        toXorChars(""));

    /**
     * Defaults are empty strings, a date set to construction time, an open window, no metrics and
     * 0 percent complete.
     */
    public Report()
    {
        name = "";
        date = new Date();
        description = "";
        startDate = null;
        endDate = null;
        username = "";
        metricses = DEFAULT_METRICS;
        completenessPercents = 0;
        errorMessage = "";
    }


    /**
     * Copies field values by reference, including the Date objects and strings. The metrics array
     * is read through getMetricses, which clones it.
     */
    public Report(Report report)
    {
        int sharedFlag = com.elrorio.inet.mft.audit.reporting.Report.sharedFlag;
        name = report.name;
        date = report.date;
        description = report.description;
        startDate = report.startDate;
        endDate = report.endDate;
        username = report.username;
        metricses = report.getMetricses();
        completenessPercents = report.getCompletenessPercents();
        errorMessage = report.getErrorMessage();
        if (sharedFlag != 0) {
            Event.sharedFlag = !Event.sharedFlag;
        }
    }


    public String getName()
    {
        return name;
    }


    public void setName(String name)
    {
        Assert.notNull(name);

        this.name = name;
    }


    /**
     * Returns a copy so callers cannot change this report's date, and setDate copies for the same
     * reason. A null argument to setDate throws NullPointerException.
     */
    public Date getDate()
    {
        return new Date( date.getTime() );
    }


    public void setDate(Date date)
    {
        this.date = new Date( date.getTime() );
    }


    public String getDescription()
    {
        return description;
    }


    public void setDescription(String desc)
    {
        Assert.notNull(desc);

        description = desc;
    }


    public Date getStartDate()
    {
        return startDate;
    }


    /**
     * Start and end dates are stored and returned by reference. A null value leaves that side of
     * the window open.
     */
    public void setStartDate(Date start)
    {
        startDate = start;
    }


    public Date getEndDate()
    {
        return endDate;
    }


    public void setEndDate(Date end)
    {
        endDate = end;
    }


    public String getUsername()
    {
        return username;
    }


    public void setUsername(String username)
    {
        this.username = username;
    }


    /**
     * The array clone is shallow, so the Metrics objects themselves are shared with the caller.
     * rethrow passes any Throwable on unchanged.
     */
    public Metrics[] getMetricses()
    {
        try {
            return (Metrics[]) metricses.clone();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }


    public void setMetricses(Metrics[] metricses)
    {
        try {
            this.metricses = (Metrics[]) metricses.clone();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }


    public int getCompletenessPercents()
    {
        return completenessPercents;
    }


    /**
     * Accepts values from 0 through 100 inclusive.
     */
    public void setCompletenessPercents(int completeness)
    {
        Assert.inRangeInclusive(completeness, 0L, 100L, decodedText);

        completenessPercents = completeness;
    }


    public String getErrorMessage()
    {
        return errorMessage;
    }


    public void setErrorMessage(String error)
    {
        Assert.notNull(error);

        errorMessage = error;
    }


    public boolean accepts(LogEntry entry)
    {
        return acceptsUsername( entry.getUsername() ) && acceptsDate( entry.getDate() );
    }


    /**
     * Compares only the name, which matches hashCode; no other field takes part.
     */
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Report report = (Report) o;

        return name.equals(report.name);
    }


    public int hashCode()
    {
        return name.hashCode();
    }


    /**
     * When this.username is not a valid string per StringTools.isValidString, every username
     * passes. Otherwise the match is exact, through equals.
     */
    private boolean acceptsUsername(String username)
    {
        return !( StringTools.isValidString(this.username) ) || this.username.equals(username);
    }


    /**
     * Both bounds are inclusive. With a start of 10:00 and an end of 12:00, entries at 10:00 and
     * 12:00 are accepted and one at 12:01 is not. A null entry date throws NullPointerException.
     */
    private boolean acceptsDate(Date date)
    {
        long time = date.getTime();
        return ( startDate == null || startDate.getTime() <= time )
            && ( endDate == null || time <= endDate.getTime() );
    }


    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? 'a' : i % 5 == 1 ? 'f' : i % 5 == 2 ? '\u0018' : i % 5 == 3 ? 'g' : '`';
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 96;
        }
        return chars;
    }

    /**
     * Casts to an unchecked type parameter so that a checked Throwable can be thrown without a
     * throws clause. The declared return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
