/*
 * Renders TopAttachmentsReceived as a table of up to 50 file names with their counts, and as a
 * chart of up to 5. Both builders call checkMetrics, cast, take the first N names in the order
 * getFilenames returns them and look up each count by name. No sorting happens here, so the top
 * entries are whatever comes first in that array. The title comes from formatName with the number
 * of entries actually shown.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsReceived;

public class TopReceivedAttachmentsReport extends AbstractReportWriter {

    private static final String fileNameLabel = decodeString(decodeChars(""));
    private static final String fileCountLabel = decodeString(decodeChars(""));

    
    /**
     * Row cap for the table. With 120 file names, the table shows the first 50; with 3, it shows
     * all 3.
     */
    private static final  int  maxTableEntries = 50;
    /**
     * Entry cap for the chart, which is kept much shorter than the table.
     */
    private static final  int  maxChartEntries = 5;

    
    /**
     * Class name that getMetricsClass passes to loadClass on its first call.
     */
    private static final String className = decodeString(decodeChars(""));

    public TopReceivedAttachmentsReport(XmlTableFormatter tableFormatter, ChartWriter chartFormatter) {
        super(tableFormatter, chartFormatter);
    }



    /**
     * Resolves the class once and keeps it in the static loadedClass for later calls.
     */
    public Class getMetricsClass() {
        return loadedClass == null ? (loadedClass = loadClass(className)) : loadedClass;
    }


    @Override
    protected ReportResult createTable(Metrics metrics) {
        checkMetrics(metrics);

        final TopAttachmentsReceived stats = (TopAttachmentsReceived)metrics;
        final String[] filenames = stats.getFilenames();

        // count is the smaller of the array length and 50, so the loop never reads past either
        // bound. An empty array gives an empty table.
        final int count = (filenames.length < maxTableEntries) ? filenames.length : maxTableEntries;
        Object[][] data = new Object[count][];

        for (int i=0; i < count; i++) {
            final String filename = filenames[i];
            // Counts are looked up by name. If a name appears twice in the array, both rows show
            // the same count.
            final long fileCount  = stats.getFileCount(filename);
            data[i] = new Object[] {
                filename, new Long(fileCount)
            };

            if (debug) break;
        }

        final String[] headers = {
                fileNameLabel,
                fileCountLabel
        };

        
        // formatName receives the capped count rather than the total number of names, so the title
        // reflects how many rows are shown.
        String title = formatName(metrics, count);
        return new TableData(data, headers, title);
    }


    @Override
    protected ChartData createChartData(Metrics metrics) {
        checkMetrics(metrics);
        final TopAttachmentsReceived stats = (TopAttachmentsReceived)metrics;
        final String[] filenames = stats.getFilenames();

        // count is the smaller of the array length and 5. For example, 12 names give 5 chart
        // entries, while 2 names give 2.
        final int count = (filenames.length < maxChartEntries) ? filenames.length : maxChartEntries;

        String title = formatName(metrics, count);
        // File names are the categories and counts the values, with the two labels used as axis
        // names.
        ChartData data = new DefaultChartSeries(title, fileNameLabel, fileCountLabel);
        for (int i=0; i < count; i++) {
            final String filename = filenames[i];
            final long fileCount  = stats.getFileCount(filename);
            data.addValue(filename, new Long(fileCount));
            if (debug) break;
        }

        return data;
    }



    /**
     * Class.forName helper; a failed lookup surfaces as a NoClassDefFoundError carrying the
     * ClassNotFoundException as its cause.
     */
    static Class loadedClass; static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    
    


    /**
     * A one-char input is XORed with 17 before decodeString runs; other lengths are left
     * unchanged.
     */
    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) chars[ 0 ] ^= 17;
        return chars;
    }

    

    // XOR with a repeating five-value key
    private static String decodeString(char[] chars) {
        // For example, index 5 gives 5 % 5 = 0, so key 20; index 4 uses 17. The result is
        // interned.
        for (int i=0, c=chars.length; c > i; ++i) {
            int key;
            switch (i % 5) {
                case 0: key = 20; break;
                case 1: key = 62; break;
                case 2: key = 99; break;
                case 3: key = 55; break;
                default: key = 17; break;
            }
            chars[ i ] ^= (char) key;
        }
        String decoded = new String(chars);
        return decoded.intern();
    }
}
