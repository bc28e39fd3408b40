/*
 * Runs one Report over the audit log entries in its date window, accumulating metrics and
 * progress. Each run resets progress and metrics in onStart, reads entries in execute through an
 * iterator from a LogFileQuery, and in onDone closes the iterator, sets progress to 100 and fires
 * ReportCompletedEvent. snapshot gives callers a Report copy that reflects current progress, any
 * error and the metrics.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.audit.logging.AuditTable;
import com.elrorio.inet.mft.audit.logging.EmptyLogIterator;
import com.elrorio.inet.mft.audit.logging.LogEntryIterator;
import com.elrorio.inet.mft.audit.logging.LogFileQuery;
import com.elrorio.inet.mft.common.LogEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.task.AbstractTask;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ReportTask extends AbstractTask
{
    private static final int COMPLETE_PERCENTAGE = 100;
    private final EventContext eventContext;
    private final Report report;
    /**
     * The task's own deep copies of the report's metrics, updated in place while the task runs.
     */
    private Metrics[] metrics;
    private int completenessPercents;
    private LogEntryIterator logIterator;
    private Throwable error;
    private final Logger logger;
    private static final String[] decodedTexts = { ReportTask.xorDecode(
        toXorChars("")), ReportTask.xorDecode(
        toXorChars("")) };


    public ReportTask(EventContext eventContext, Report report)
    {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;

        Assert.notNull(report);
        this.report = report;

        // Taken from the report, so a report stored at 100 percent makes isComplete true before
        // any run.
        completenessPercents = this.report.getCompletenessPercents();
        metrics = cloneMetrics( this.report.getMetricses() );

        logger = Logger.getLogger(decodedTexts[0]);
    }


    /**
     * setMetricses copies only the array, so the snapshot holds the same Metrics objects that this
     * task keeps updating; getMetrics returns deep clones instead. The error message is set only
     * after onError has recorded a failure.
     */
    public Report snapshot()
    {
        Report snapshot = new Report(report);
        snapshot.setCompletenessPercents(completenessPercents);
        if (error != null) {
            snapshot.setErrorMessage( error.toString() );
        }

        snapshot.setMetricses(metrics);
        return snapshot;
    }


    public String getName()
    {
        return report.getName();
    }


    public String getDescription()
    {
        return report.getDescription();
    }


    public Date getDate()
    {
        return report.getDate();
    }


    public Metrics[] getMetrics()
    {
        return cloneMetrics(metrics);
    }


    public int getCompletenessPercents()
    {
        return completenessPercents;
    }


    public boolean isComplete()
    {
        return completenessPercents == COMPLETE_PERCENTAGE;
    }


    /**
     * Also closes the iterator when execute has already opened one; otherwise only the cancel flag
     * is set.
     */
    public void cancel()
    {
        super.cancel();
        closeLogIterator();
    }


    protected void onStart()
    {
        completenessPercents = 0;
        error = null;
        resetMetrics();
    }


    /**
     * Loops until the task is cancelled or nextRecord returns null. Progress is read from the
     * iterator only after an accepted entry, so rejected entries do not advance it. AuditTable
     * errors are caught inside the loop rather than reaching onError.
     */
    protected void execute() throws Exception
    {
        int sharedFlag = Report.sharedFlag;
        logIterator = openLogIterator();

        while ( canceled.isFalse() ) {
            try {
                LogEntry entry = logIterator.nextRecord();
                if (entry == null) {
                    return;
                }

                if ( report.accepts(entry) ) {
                    updateMetrics(entry);
                    completenessPercents = logIterator.getProgress();
                }
            } catch (AuditTable e) {
                if (sharedFlag != 0) {
                    return;
                }
            }
        }
    }


    protected LogEntryIterator openLogIterator()
    {
        try {
            LogFileQuery query = new LogFileQuery(eventContext, report.getStartDate(), report.getEndDate());
            return query.process().getResult();
        } catch (HandleException e) {
            // A failed query yields an EmptyLogIterator, so execute runs with no entries instead
            // of failing.
            return new EmptyLogIterator();
        }
    }


    /**
     * The error is stored so that snapshot can report error.toString().
     */
    protected void onError(Throwable e)
    {
        error = e;
        logger.log(Level.WARNING, decodedTexts[1], e);
    }


    protected void onDone()
    {
        super.onDone();

        closeLogIterator();
        // Set here without checking how execute ended, so isComplete is true once onDone has run.
        completenessPercents = COMPLETE_PERCENTAGE;
        new ReportCompletedEvent(eventContext, report).fire();
    }


    private void closeLogIterator()
    {
        if (logIterator == null) {
            return;
        }

        logIterator.close();
    }


    private void resetMetrics()
    {
        int sharedFlag = Report.sharedFlag;
        int i = 0 ;
        while ( i < metrics.length ) {

            metrics[i].reset();
            i++;
            if (sharedFlag != 0) {
                break;
            }
        }
    }


    private void updateMetrics(LogEntry entry)
    {
        int sharedFlag = Report.sharedFlag;
        int i = 0 ;
        while ( i < metrics.length ) {
            metrics[i].update(report, entry);
            i++;
            if (sharedFlag != 0) {
                break;
            }
        }
    }


    /**
     * Deep copy: each Metrics is cloned, so the task's copies change independently of the
     * report's. A null element throws NullPointerException.
     */
    private Metrics[] cloneMetrics(Metrics[] metrics)
    {
        int sharedFlag = Report.sharedFlag;
        Metrics[] cloned = new Metrics[ metrics.length ];
        int i = 0 ;
        while ( i < cloned.length ) {
            cloned[i] = (Metrics) metrics[i].clone();
            i++;
            if (sharedFlag != 0) {
                break;
            }
        }
        return cloned;
    }


    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? '\u0016' : i % 5 == 1 ? '2' : i % 5 == 2 ? 'S' : i % 5 == 3 ? '\u001D' : 'P';
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 80;
        }
        return chars;
    }
}
