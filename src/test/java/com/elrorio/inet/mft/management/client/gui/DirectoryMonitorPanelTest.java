package com.elrorio.inet.mft.management.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.event.CommonEventContext;

import org.junit.Test;

/** The admin GUI's directory monitor editor: a monitor shown in the panel comes back unchanged (seconds, megabytes). */
public class DirectoryMonitorPanelTest {

    private static final long MB = 1024L * 1024L;

    @Test
    public void monitorRoundTripsThroughThePanel() {
        DirectoryMonitor in = new DirectoryMonitor("inbox", "/srv/in", 30000, true, false, true, true, new DirectoryQuota(5 * MB));
        DirectoryMonitor out = new DirectoryMonitorPanel(new CommonEventContext(), in).createMonitor();
        assertEquals("inbox", out.getName());
        assertEquals("/srv/in", out.getPathname());
        assertEquals(30000, out.getTimeout());
        assertTrue(out.getMonitorAdding() && !out.getMonitorChanging() && out.getMonitorDeleting() && out.getMonitorRecursively());
        assertEquals(5 * MB, out.getQuota().getValue());
    }

    @Test
    public void noQuotaStaysNone() {
        DirectoryMonitor in = new DirectoryMonitor("out", "/srv/out", 60000, false, true, false, false, null);
        assertNull(new DirectoryMonitorPanel(new CommonEventContext(), in).createMonitor().getQuota());
    }
}
