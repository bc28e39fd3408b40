/*
 * Keeps a domain's directory monitors by name and runs one polling task per monitor on a shared
 * daemon timer. Monitors come from the descriptor at construction and later from Store and Delete
 * commands bound in the event context. Each change replaces or cancels the task under the same
 * name and then fires an updated or deleted event. Each task lists its directory, compares every
 * file's timestamp and length with the previous scan, and fires added, changed and deleted events
 * as the monitor's flags allow. It then sums the file lengths against the quota.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.util.event.EventContext;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

/**
 * The directory monitors of a domain: each polls its directory at its interval and fires, in the domain,
 * a file added, changed or deleted event for what it is set to report, and a quota event when the files
 * of the directory grow past its quota.
 */
public class DirectoryMonitorService extends AbstractMftComponent
        implements StoreMonitorCommand.Handler, DeleteMonitorCommand.Handler, ListMonitorsCommand.Handler {

    /**
     * Monitors by name in first-insertion order. LinkedHashMap keeps a replaced monitor in its old
     * position, so getMonitors still lists it there.
     */
    private final Map monitors = new LinkedHashMap();
    /**
     * The running Watcher per monitor name, kept beside monitors so that a store or delete can
     * cancel the task of the same name.
     */
    private final Map watchers = new HashMap();
    /**
     * A single timer thread runs every Watcher in turn, so one slow scan delays the others. Being
     * a daemon thread, it does not keep the JVM alive.
     */
    private final Timer timer = new Timer(true);

    public DirectoryMonitorService(EventContext context, MonitorListSource descriptor) {
        super(context);
        DirectoryMonitor[] list = descriptor.getMonitors();
        for (int i = 0; i < list.length; i++)
            put(list[i]);
        bindEvents();
        // The commands are bound only after the descriptor's monitors are already scheduled.
        context.bind(StoreMonitorCommand.class, this);
        context.bind(DeleteMonitorCommand.class, this);
        context.bind(ListMonitorsCommand.class, this);
    }

    /**
     * Returns a new array, so later stores or deletes don't change it. Its elements are the same
     * DirectoryMonitor objects the watchers read.
     */
    public synchronized DirectoryMonitor[] getMonitors() {
        return (DirectoryMonitor[]) monitors.values().toArray(new DirectoryMonitor[monitors.size()]);
    }

    public void fillDescriptor(MonitorListDescriptor descriptor) {
        descriptor.setMonitors(getMonitors());
    }

    /**
     * Replaces any monitor of the same name and restarts its polling with a fresh first scan, so
     * files already in the directory raise no added events. The updated event carries the
     * command's own monitor object.
     */
    public synchronized void handle(StoreMonitorCommand command) {
        DirectoryMonitor monitor = command.getMonitor();
        put(monitor);
        command.setHandled();
        new DirectoryMonitorUpdatedEvent(context, context.getName(), monitor).fire();
    }

    /**
     * Deleting an unknown name still marks the command handled and fires the deleted event; remove
     * and cancel simply find nothing.
     */
    public synchronized void handle(DeleteMonitorCommand command) {
        String name = command.getMonitorName();
        monitors.remove(name);
        cancel(name);
        command.setHandled();
        new DirectoryMonitorDeletedEvent(context, context.getName(), name).fire();
    }

    public synchronized void handle(ListMonitorsCommand command) {
        // setMonitors also marks the command handled, so no separate setHandled call is needed
        // here.
        command.setMonitors(getMonitors());
    }

    /**
     * Unbinds the commands before cancelling the timer. Timer.cancel stops future runs but lets a
     * scan already in progress finish.
     */
    public synchronized void destroy() {
        context.unbind(StoreMonitorCommand.class, this);
        context.unbind(DeleteMonitorCommand.class, this);
        context.unbind(ListMonitorsCommand.class, this);
        timer.cancel();
        super.destroy();
    }

    private void put(DirectoryMonitor monitor) {
        // Cancelling first is what stops the previous Watcher of this name from running alongside
        // the new one and firing duplicate events.
        cancel(monitor.getName());
        monitors.put(monitor.getName(), monitor);
        Watcher watcher = new Watcher(monitor);
        watchers.put(monitor.getName(), watcher);
        // Intervals under one second are raised to 1000 ms. The delay of 0 runs the first scan
        // immediately.
        long period = Math.max(monitor.getTimeout(), 1000L);
        timer.schedule(watcher, 0, period);
    }

    private void cancel(String name) {
        // The removed Watcher is only cancelled, never rescheduled; a cancelled TimerTask cannot
        // be scheduled again.
        Watcher old = (Watcher) watchers.remove(name);
        if (old != null)
            old.cancel();
    }

    /** Polls one directory; the first scan only records what is there. */
    private final class Watcher extends TimerTask {
        private final DirectoryMonitor monitor;
        /**
         * Maps each path to {lastModified, length} from the previous scan. It is null until the
         * first run finishes, and that null is what keeps the first run silent.
         */
        private Map files;
        /**
         * Whether the previous quota check was over the limit, so the quota event fires once per
         * crossing rather than on every scan.
         */
        private boolean overQuota;

        Watcher(DirectoryMonitor monitor) {
            this.monitor = monitor;
        }

        public void run() {
            try {
                // Built fresh on each run and kept in files only after report has used the old
                // one. A RuntimeException in scan or report therefore leaves the old snapshot, and
                // the next run compares against it again.
                Map now = new HashMap();
                scan(new File(monitor.getPathname()), now);
                if (files != null)
                    report(files, now);
                files = now;
                // The quota is checked even on the first scan, so a directory that is already over
                // its limit fires at once.
                checkQuota(now);
            } catch (RuntimeException e) {
                logger.log(Level.WARNING, monitor.getName(), e);
            }
        }

        private void scan(File directory, Map into) {
            // listFiles returns null for a missing, non-directory or unreadable path. The scan
            // then adds nothing, so every earlier file is reported deleted on the next run.
            File[] list = directory.listFiles();
            if (list == null)
                return;
            for (int i = 0; i < list.length; i++) {
                // Directories are never entries themselves; only regular entries become keys.
                if (list[i].isDirectory()) {
                    if (monitor.getMonitorRecursively())
                        scan(list[i], into);
                } else {
                    // Index 0 holds the last-modified time and index 1 the length; report compares
                    // both, and checkQuota sums index 1.
                    into.put(list[i].getPath(), new long[] {list[i].lastModified(), list[i].length()});
                }
            }
        }

        private void report(Map before, Map now) {
            String name = monitor.getName();
            for (Iterator it = now.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                long[] old = (long[]) before.get(e.getKey());
                long[] cur = (long[]) e.getValue();
                // A path missing from before is new. A path present in both counts as changed when
                // either value differs, e.g. {100, 20} followed by {100, 25}.
                if (old == null) {
                    if (monitor.getMonitorAdding())
                        new DirectoryMonitorFileAddedEvent(context, name, (String) e.getKey()).fire();
                } else if ((old[0] != cur[0] || old[1] != cur[1]) && monitor.getMonitorChanging()) {
                    new DirectoryMonitorFileChangedEvent(context, name, (String) e.getKey()).fire();
                }
            }
            // Deletions come from the reverse walk: paths in before that are missing from now.
            if (monitor.getMonitorDeleting())
                for (Iterator it = before.keySet().iterator(); it.hasNext(); ) {
                    String path = (String) it.next();
                    if (!now.containsKey(path))
                        new DirectoryMonitorFileDeletedEvent(context, name, path).fire();
                }
        }

        private void checkQuota(Map now) {
            DirectoryQuota quota = monitor.getQuota();
            if (quota == null)
                return;
            // Only the lengths of scanned files count. Directories add nothing, and without
            // recursion, files in subdirectories are not counted.
            long size = 0;
            for (Iterator it = now.values().iterator(); it.hasNext(); )
                size += ((long[]) it.next())[1];
            // Stored in the monitor's quota object, so getCurrentValue shows the size found by the
            // latest scan.
            quota.setCurrentValue(size);
            // The comparison is strict, so a size equal to the limit is not over.
            boolean over = size > quota.getValue();
            // Fires only on the crossing scan. With a limit of 1000 and sizes 900, 1200, 1300,
            // 800, 1100, the event fires at 1200 and at 1100.
            if (over && !overQuota)
                new DirectoryMonitorQuotaExceededEvent(context, monitor.getName(), monitor.getPathname(), size, quota.getValue()).fire();
            overQuota = over;
        }
    }
}
