/*
 * Keeps one ReportTask per report name and runs unfinished tasks on a multithreaded performer.
 * Reports from the ReportSource are submitted at construction through the same path as later
 * ReportRequestEvents. Removal events cancel and drop a task, and destruction of this manager's
 * own domain cancels its tasks. Event classes are looked up by name and bound to the domain
 * context and, when one exists, its enclosed context. Queries return task snapshots plus any
 * configured reports not yet submitted.
 */
package com.elrorio.inet.mft.audit.reporting;


import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainListener;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.MultiThreadedPerformer;
import com.elrorio.util.task.TaskPerformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class ReportManager extends AbstractMftComponent
    implements DomainListener, ReportListener, ReportEventSink
{
    /**
     * Configured reports. The field holds the config array from the constructor until
     * submitInitialReports finishes, and is set to null afterwards.
     */
    private Report[] reports;
    private final TaskPerformer performer = new MultiThreadedPerformer(true);
    /**
     * Maps each report name to its ReportTask. It is a plain HashMap, and every method that
     * touches it is synchronized on this manager.
     */
    private final Map tasksByName = new HashMap();
    /**
     * Caches of event classes loaded by name, filled lazily in bindEvents and unbindEvents.
     */
    static Class domainEventClass;
    static Class reportEventClass;
    static Class requestEventClass;
    static Class contextEventClass;
    private static final String[] decodedTexts = { ReportManager.decodeString(
        xorChars("")), ReportManager.decodeString(
        xorChars("")), ReportManager.decodeString(
        xorChars("")), ReportManager.decodeString(
        xorChars("")), ReportManager.decodeString(
        xorChars("")), ReportManager.decodeString(
        xorChars("")) };


    /**
     * Order matters here: reports must be read before submitInitialReports, which walks that array
     * and then clears it.
     */
    public ReportManager(MftDomain context, ReportSource config)
    {
        super(context);
        int sharedFlag = Report.sharedFlag;
        reports = config.getReports();
        Assert.notNull(reports);
        logger.log(Level.INFO, decodedTexts[5] + this.context);

        bindEvents();
        submitInitialReports();
        if (Event.sharedFlag) {
            com.elrorio.inet.mft.audit.reporting.Report.sharedFlag = ++sharedFlag;
        }
    }


    public void provideReports(ReportLister holder)
    {
        holder.setReports( collectReports() );
    }


    public synchronized void handle(DomainDestroyedEvent destroyedEvent)
    {
        int sharedFlag = Report.sharedFlag;
        // Compares by identity, so only destruction of this manager's own domain cancels tasks.
        // Cancelled tasks stay in the map.
        if ( context == destroyedEvent.getDomain() ) {
            Iterator iter = tasksByName.values().iterator();
            while ( iter.hasNext() ) {
                ( (ReportTask) iter.next() ).cancel();
                if (sharedFlag != 0) {
                    break;
                }
            }
        }
    }


    /**
     * A name already in the map is ignored and the event is left unhandled. Resubmitting a report
     * with an existing name therefore neither replaces nor restarts its task.
     */
    public synchronized void handleReportRequest(ReportRequestEvent requestEvent)
    {
        Report report = requestEvent.getReport();
        String name = report.getName();
        if ( tasksByName.containsKey(name) ) {
            return;
        }

        ReportTask task = new ReportTask(context, report);
        tasksByName.put(name, task);

        // A report whose completeness is already 100 gets a task that is registered for queries
        // but never given to the performer.
        if ( !task.isComplete() ) {
            performer.addTask(task);
        }

        requestEvent.setHandled();
    }


    public synchronized void handleReportRemoval(ReportRemovalEvent removalEvent)
    {
        // Removing an unknown name is not an error, and the event is marked handled either way.
        ReportTask task = (ReportTask) tasksByName.remove( removalEvent.getReportName() );
        if (task != null) {
            task.cancel();
        }

        removalEvent.setHandled();
    }


    public synchronized void handleReportQuery(ReportLister lister)
    {
        lister.setReports( collectReports() );
    }


    public String toString()
    {
        return decodedTexts[0];
    }


    /**
     * Binds the superclass events first. It then binds this manager to three event classes on its
     * own context and to a fourth on the enclosed context when one exists.
     */
    protected synchronized void bindEvents()
    {
        super.bindEvents();
        context.bind(domainEventClass == null ? (domainEventClass = loadClass(decodedTexts[3])) : domainEventClass, this);
        context.bind(reportEventClass == null ? (reportEventClass = loadClass(decodedTexts[4])) : reportEventClass, this);
        context.bind(requestEventClass == null ? (requestEventClass = loadClass(decodedTexts[2])) : requestEventClass, this);

        EventContext enclosed = context.getEnclosedContext();
        if (enclosed != null)
            enclosed.bind(contextEventClass == null ? (contextEventClass = loadClass(
                decodedTexts[1])) : contextEventClass, this);
    }


    /**
     * Mirrors bindEvents in reverse order, releasing the superclass bindings last.
     */
    protected synchronized void unbindEvents()
    {
        context.unbind(domainEventClass == null ? (domainEventClass = loadClass(decodedTexts[3])) : domainEventClass, this);
        context.unbind(reportEventClass == null ? (reportEventClass = loadClass(decodedTexts[4])) : reportEventClass, this);
        context.unbind(requestEventClass == null ? (requestEventClass = loadClass(decodedTexts[2])) : requestEventClass, this);

        EventContext enclosed = context.getEnclosedContext();
        if (enclosed != null)
            enclosed.unbind(contextEventClass == null ? (contextEventClass = loadClass(
            decodedTexts[1])) : contextEventClass, this);

        super.unbindEvents();
    }


    /**
     * Each configured report goes through handleReportRequest, so when names repeat within the
     * configuration only the first is kept. reports is then cleared so that collectReports does
     * not list those reports twice.
     */
    private synchronized void submitInitialReports()
    {
        int sharedFlag = Report.sharedFlag;
        if (reports == null) {
            return;
        }
        int i = 0 ;
        while ( i < reports.length ) {
            handleReportRequest( new ReportRequestEvent(context, reports[i]) );
            i++;
            if (sharedFlag != 0) {
                break;
            }
        }
        reports = null;
    }


    /**
     * Each task contributes a snapshot copy. The configured reports are appended only while that
     * array is still set.
     */
    private synchronized Report[] collectReports()
    {
        int sharedFlag = Report.sharedFlag;
        Collection tasks = tasksByName.values();
        List reportList = new ArrayList();
        Iterator iter = tasks.iterator();
        while ( iter.hasNext() ) {
            ReportTask task = (ReportTask) iter.next();

            reportList.add( task.snapshot() );
            if (sharedFlag != 0) {
                break;
            }
        }

        if (reports != null) {
            reportList.addAll( Arrays.asList(reports) );
        }

        return (Report[]) reportList.toArray( new Report[reportList.size()] );
    }


    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrows a missing class as a NoClassDefFoundError, with the original exception as
            // its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Uses the same five-key XOR scheme, where index i takes key i % 5, and then interns the
     * result.
     */
    private static String decodeString(char[] stringEncodedInChars) {
        for (int i = 0, length = stringEncodedInChars.length; i < length; i++) {
            stringEncodedInChars[i] ^= i % 5 == 0 ? ':' :
                i % 5 == 1 ? '>' :
                i % 5 == 2 ? 'U' :
                i % 5 == 3 ? '4' :
                             '7';
        }
        return new String(stringEncodedInChars).intern();
    }

    private static char[] xorChars(String source) {
        char[] res = source.toCharArray();
        if (res.length == 1) {
            res[0] ^= 55;
        }
        return res;
    }
}
