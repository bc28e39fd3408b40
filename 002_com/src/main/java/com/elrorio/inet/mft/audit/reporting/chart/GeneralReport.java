/*
 * Renders one GeneralStatistics object two ways: as a two-column table of label and value, and as
 * a single chart series. Both cover fourteen totals: sessions, unique IPs, uploads, downloads,
 * attachments sent and received, and external transfers, most as a count plus a byte total.
 * createTable and createChartData each call checkMetrics, cast to GeneralStatistics and read every
 * getter once, in the same order. The label constants are built once, when the class initialises,
 * through decodeChars and then decodeString. The metrics class is resolved by name on first use
 * and cached in the static loadedClass.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.GeneralStatistics;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.event.Event;

public class GeneralReport extends AbstractReportWriter {

    /**
     * Fully qualified name that getMetricsClass hands to loadClass. If no class of that name can
     * be found, the first getMetricsClass call throws NoClassDefFoundError.
     */
    private final static String className = decodeString(
            decodeChars(""));

    /**
     * Labels shared by createTable and createChartData, so the table's first column and the
     * chart's category keys use identical strings in the same order. Each is computed once, when
     * the class initialises.
     */
    private final static String
    sessionsLabel = decodeString(
            decodeChars("")),

    uniqueIpsLabel = decodeString(
            decodeChars("")),

    uploadsLabel = decodeString(
            decodeChars("")),

    downloadsLabel = decodeString(
            decodeChars("")),

    bytesUploadedLabel = decodeString(
            decodeChars("")),

    bytesDownloadedLabel = decodeString(
            decodeChars("")),


    attachmentsSentLabel = decodeString(
            decodeChars("")),

    attachmentsReceivedLabel = decodeString(
            decodeChars("")),

    attachmentBytesSentLabel = decodeString(
            decodeChars("")),

    attachmentBytesReceivedLabel = decodeString(
            decodeChars("")),

    externalUploadsLabel = decodeString(
            decodeChars("")),

    externalDownloadsLabel = decodeString(
            decodeChars("")),

    externalBytesUploadedLabel = decodeString(
            decodeChars("")),

    externalBytesDownloadedLabel = decodeString(
            decodeChars(""));



    public GeneralReport(XmlTableFormatter tableFormatter, ChartWriter chartFormatter) {
        super(tableFormatter, chartFormatter);
    }


    /**
     * Loads the class on the first call and stores it in the static loadedClass. Later calls
     * return that same Class object without another Class.forName lookup.
     */
    public Class getMetricsClass() {
        return loadedClass == null ? (loadedClass = loadClass(className)) : loadedClass;
    }


    /**
     * Builds fourteen rows of label and value, in the same order as the chart entries. The cast
     * relies on metrics being a GeneralStatistics; any other Metrics type fails here with
     * ClassCastException.
     */
    protected ReportResult createTable(Metrics metrics) {
        checkMetrics(metrics);

        final GeneralStatistics stats = (GeneralStatistics)metrics;
        String title = getMetricsName(metrics);

        
        // Count totals become decimal strings through String.valueOf, while byte totals go through
        // ByteFormat.format. The value column therefore mixes plain counts with formatted byte
        // sizes.
        Object[][] data = new Object[][] {

            new Object[] {sessionsLabel,
                        String.valueOf(stats.getTotalSessions())},

                        new Object[] {uniqueIpsLabel,
                                String.valueOf(stats.getTotalUniqueIps())},

            new Object[] {uploadsLabel,
                            String.valueOf(stats.getTotalUploads())},

            new Object[] {downloadsLabel,
                                String.valueOf(stats.getTotalDownloads())},

            new Object[] {bytesUploadedLabel,
                                    ByteFormat.format(stats.getTotalBytesUploaded())},

            new Object[] {bytesDownloadedLabel,
                                        ByteFormat.format(stats.getTotalBytesDownloaded())},

            new Object[] {attachmentsSentLabel,
                                            String.valueOf(stats.getTotalAttachmentsSent())},

            new Object[] {attachmentsReceivedLabel,
                                                String.valueOf(stats.getTotalAttachmentsReceived())},
            
            new Object[] {attachmentBytesSentLabel,
                                                    
                                                            ByteFormat.format(stats.getTotalBytesAttachmentSent())},
            
            new Object[] {attachmentBytesReceivedLabel,
                                                    
                                                            ByteFormat.format(stats.getTotalBytesAttachmentReceived())},
            
            new Object[] {externalUploadsLabel,
                                                        
                                                                String.valueOf(stats.getTotalExternalUploads())},
            
            new Object[] {externalDownloadsLabel,
                                                            
                                                                    String.valueOf(stats.getTotalExternalDownloads())},
            
            new Object[] {externalBytesUploadedLabel,
                                                                
                                                                        ByteFormat.format(stats.getTotalExternalBytesUploaded())},
            
            new Object[] {externalBytesDownloadedLabel,
                                                                    
                                                                            ByteFormat.format(stats.getTotalExternalBytesDownloaded())}
        };

        // Two header cells, matching the two cells in every data row.
        final String[] headers = {
            "",
            ""
        };


        // The table takes its title from getMetricsName, the same call createChartData uses, so
        // table and chart carry the same title.
        TableData td = new TableData(data, headers, title);
        if (debug) {
            Event.debug = !Event.debug;
        }
        return td;
    }


    



    /**
     * Adds the same fourteen labels as createTable, but with the raw numeric totals instead of
     * formatted strings. Counts and byte totals therefore end up in one series, and no unit
     * conversion happens here.
     */
    protected ChartData createChartData(Metrics metrics) {
        checkMetrics(metrics);

        final GeneralStatistics stats = (GeneralStatistics)metrics;
        String title = getMetricsName(metrics);
        DefaultChartSeries series = new DefaultChartSeries(title, "", "");

        // This order mirrors the rows in createTable. Adding a statistic means adding a label
        // constant, a table row and an entry here, all in the same position.
        series.addValue(sessionsLabel, stats.getTotalSessions());
        series.addValue(uniqueIpsLabel, stats.getTotalUniqueIps());


        series.addValue(uploadsLabel, stats.getTotalUploads());
        series.addValue(downloadsLabel, stats.getTotalDownloads());
        series.addValue(bytesUploadedLabel, stats.getTotalBytesUploaded());
        series.addValue(bytesDownloadedLabel, stats.getTotalBytesDownloaded());

        series.addValue(attachmentsSentLabel, stats.getTotalAttachmentsSent());
        series.addValue(attachmentsReceivedLabel, stats.getTotalAttachmentsReceived());
        series.addValue(attachmentBytesSentLabel, stats.getTotalBytesAttachmentSent());
        series.addValue(attachmentBytesReceivedLabel, stats.getTotalBytesAttachmentReceived());

        series.addValue(externalUploadsLabel, stats.getTotalExternalUploads());
        series.addValue(externalDownloadsLabel, stats.getTotalExternalDownloads());
        series.addValue(externalBytesUploadedLabel, stats.getTotalExternalBytesUploaded());
        series.addValue(externalBytesDownloadedLabel, stats.getTotalExternalBytesDownloaded());

        if (Event.debug) {
            debug = !debug;
        }
        return series;
    }



    /**
     * Resolves a class with Class.forName, which uses the caller's class loader and initialises
     * the class it loads.
     */
    static Class loadedClass; static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            // ClassNotFoundException is checked, so it is rethrown as the unchecked
            // NoClassDefFoundError with the original kept as its cause. This lets getMetricsClass
            // declare no exceptions.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Copies the string into a new char array. Only a one-char array is changed: its single char
     * is XORed with 26 before decodeString applies its position key. Longer inputs pass through
     * unchanged.
     */
    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) chars[ 0 ] ^= 26;
        return chars;
    }

    // XOR with a repeating five-value key
    private static String decodeString(char[] chars) {
        // The key depends only on the index modulo 5. For example, index 7 gives 7 % 5 = 2, so key
        // 1; indices 4 and 9 both use 26. The array passed in is modified in place.
        for (int i=0, c=chars.length; c > i; ++i) {
            int key;
            switch (i % 5) {
                case 0: key = 7; break;
                case 1: key = 74; break;
                case 2: key = 1; break;
                case 3: key = 109; break;
                default: key = 26; break;
            }
            chars[ i ] ^= (char) key;
        }
        String decoded = new String(chars);
        // Interning returns the canonical instance, so equal labels built anywhere share one
        // String object.
        return decoded.intern();
    }



}
