/*
 * Holds the set of reports for the auditing subsystem, acting as both a provider and a source of
 * the same array. Reading never yields null, because an unset array reads back as a fresh empty
 * one. Setting rejects null and stores the caller's array as given.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.ReportProvider;
import com.elrorio.inet.mft.audit.reporting.ReportSource;
import com.elrorio.util.Assert;

public class ReportServiceDescriptor implements ServiceDescriptor, ReportProvider, ReportSource
{
    private Report[] reports;

    /**
     * Goes through setReports, so a null array is rejected at construction.
     */
    public ReportServiceDescriptor(Report[] reports)
    {
        setReports(reports);
    }

    /**
     * Leaves reports null until setReports is called; getReports still returns an empty array
     * meanwhile.
     */
    public ReportServiceDescriptor()
    {
    }

    public Report[] getReports()
    {
        // Each call on an unset descriptor allocates a new empty array. Once set, the stored array
        // itself is returned, so edits by a caller affect this descriptor.
        return reports != null ? reports : new Report[0];
    }

    public void setReports(Report[] reports)
    {
        Assert.notNull(reports);

        // No copy is taken; the caller and the descriptor share the array.
        this.reports = reports;
    }

    public String toString()
    {
        return strings;
    }
    
    private static final String strings = decodeString(toCharBuffer(""));
    
    private static char[] toCharBuffer(String s) {
        char[] buf = s.toCharArray();
        if (buf.length == 1) buf[0] ^= (char) 45;
        return buf;
    }

    private static String decodeString(char[] buf) {
        for (int i = 0, length = buf.length; length > i; i++)
            switch (i%5) {
            case 0: buf[i] ^= (char) 112; break;
            case 1: buf[i] ^= (char) 26; break;
            case 2: buf[i] ^= (char) 56; break;
            case 3: buf[i] ^= (char) 19; break;
            default: buf[i] ^= (char) 45; break;
        }
        return new String(buf).intern();
    }
}
