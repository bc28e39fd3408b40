package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.audit.logging.EmptyLogIterator;
import com.elrorio.inet.mft.audit.logging.LogException;
import com.elrorio.inet.mft.audit.logging.LogQuery;
import com.elrorio.inet.mft.common.LogRecord;

import com.elrorio.inet.mft.audit.logging.LogIterator;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.task.AbstractTask;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Recomputes metricses of the specified report. Client may cancel
 * task in order to interrupt computation.
 */
public final class ReportTask extends AbstractTask {

    private static final int MAX_PERCENT = 100;

    private final EventContext context;
    private final Report report;
    private Metrics[] metricses;
    private int completenessPercent;
    private LogIterator iterator;
    private Throwable error;
    private final Logger logger;
    
    private static final String[] strings = {
        decodeString(toCharsForDecoding("")),
        decodeString(toCharsForDecoding(""))
    };

    // construction ===========================================================

    /**
     * Creates a task instance using the specified report. Computation will be
     * restarted for the report.
     * @param context event context
     * @param report report to recompute
     */
    public ReportTask(EventContext context, Report report) {
        Assert.notNull(context);
        this.context = context;

        Assert.notNull(report);
        this.report = report;

        completenessPercent = this.report.getCompletenessPercents();

        metricses = cloneMetrics(this.report.getMetricses());

        logger = Logger.getLogger(strings[0]);
    }

    // properties =============================================================

    /**
     * Returns current report.
     * @return report
     */
    public Report toReport() {
        Report result = new Report(report);
        result.setCompletenessPercents(completenessPercent);
        if (error != null) {
            result.setErrorMessage(error.toString());
        }
        result.setMetricses(metricses);
        return result;
    }

    /**
     * Returns the name of the report.
     * @return name
     */
    public String getName() {
        return report.getName();
    }

    /**
     * Returns brief description of the report.
     * @return description
     */
    public String getDescription() {
        return report.getDescription();
    }

    /**
     * Returns date of this report.
     * @return date
     */
    public Date getDate() {
        return report.getDate();
    }

    /**
     * Returns computed metricses so far.
     * @return metricses
     */
    public Metrics[] getMetricses() {
        return cloneMetrics(metricses);
    }

    /**
     * Returns the percentage of the completeness of the computation.
     * @return completeness
     */
    public int getCompletenessPercent() {
        return completenessPercent;
    }

    /**
     * Returns the completeness of the task.
     * @return completeness
     */
    public boolean isComplete() {
        return completenessPercent == MAX_PERCENT;
    }

    // AbstractTask ===========================================================

    /**
     * Cancels the task by the client.
     */
    public void cancel() {
        super.cancel();
        releaseIterator();
    }

    /**
     * On start initializes metricses.
     */
    protected void onStart() {
        completenessPercent = 0;
        error = null;
        resetMetrics();
    }

    /**
     * Runs the task.
     * @throws Exception execution exception
     */
    protected void execute() throws Exception {
        int breakFlag = Report.flag;
        iterator = openIterator();

        while (canceled.isFalse()) {
            try {
                LogRecord record = iterator.next();

                if (record == null) {
                    return;
                }

                if (report.accepts(record)) {
                    updateMetrics(record);
                    completenessPercent = iterator.getCompletenessPercent();
                }
            } catch (LogException ex) {
                // records that fail to read are skipped
                if (breakFlag != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Opens iterator.
     * @return iterator
     */
    protected LogIterator openIterator() {
        try {
            return new LogQuery(context, report.getStartDate(), report.getEndDate()).
                    open().
                    iterator();
        } catch (HandleException ex) {
            return new EmptyLogIterator();
        }
    }

    /**
     * Logs an error.
     * @param error error
     */
    protected void onError(Throwable error) {
        this.error = error;
        logger.log(Level.WARNING, strings[1], error);
    }

    /**
     * Fires an event.
     */
    protected void onDone() {
        super.onDone();

        releaseIterator();
        completenessPercent = MAX_PERCENT;
        new ReportCompletedEvent(context, report).fire();
    }

    // auxiliary ==============================================================

    /**
     * Releases iterator.
     */
    private void releaseIterator() {
        if (iterator == null) {
            return;
        }

        iterator.close();
    }

    /**
     * Resets metricses.
     */
    private void resetMetrics() {
        int breakFlag = Report.flag;

        for (int i = 0; i < metricses.length; i++) {
            metricses[i].reset();
            if (breakFlag != 0) { break; }
        }
    }

    /**
     * Updates metricses according to the read record.
     * @param record record
     */
    private void updateMetrics(LogRecord record) {
        int breakFlag = Report.flag;

        for (int i = 0; i < metricses.length; i++) {
            metricses[i].update(report, record);
            if (breakFlag != 0) { break; }
        }
    }

    /**
     * Returns copies of the specified metricses.
     */
    private Metrics[] cloneMetrics(Metrics[] source) {
        int breakFlag = Report.flag;

        Metrics[] metrics = new Metrics[source.length];

        for (int i = 0; i < metrics.length; i++) {
            metrics[i] = (Metrics) source[i].clone();
            if (breakFlag != 0) { break; }
        }

        return metrics;
    }
    

    private static char[] toCharsForDecoding(String str) {
        char[] arr = str.toCharArray();
        if (arr.length == 1)
        {
            arr[0] ^= 42;
        }
        return arr;
    }

    private static String decodeString(char[] arr) {

        for(int i = 0, len = arr.length; i<len; i++) {
        	
            switch(i % 5) {
            case 0:
                arr[i] ^= '=';
                break;
            case 1:
                arr[i] ^= 'E';
                break;
            case 2:
                arr[i] ^= 15;
                break;
            case 3:
                arr[i] ^= 'F';
                break;
            case 4:
            default:
                arr[i] ^= '*';
            }
        }
        return new String(arr).intern();
    }
}
