package com.elrorio.inet.mft.audit.reporting.chart;

/**
 * Base typed report writer class.
 */
public abstract class AbstractTypedReportWriter
        extends AbstractReportWriter {

    protected static final String HEADER = decodeString(decodeChars(""));

    protected static final String FOOTER = decodeString(decodeChars(""));

    protected static final String SUFFIX = decodeString(decodeChars(""));

    // construction ===========================================================

    /**
     * Creates a typed report renderer using the specified converter.
     * @param converter table formatter
     * @param chartWriter chart writer
     */
    protected AbstractTypedReportWriter(XmlTableFormatter converter, ChartWriter chartWriter) {
        super(converter, chartWriter);
    }

    // interface implementation ===============================================

    /**
     * Returns class of metricses to use with the renderer.
     * @return class
     */
    public abstract Class getMetricsClass();

    
    private static char[] decodeChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length == 1)
        {
            arr[0] ^= 57;
        }
        return arr;
    }

    private static String decodeString(char[] arr) {

        for(int i = 0, len = arr.length; i<len; i++) {
        	
            switch(i % 5) {
            case 0:
                arr[i] ^= 113;
                break;
            case 1:
                arr[i] ^= 1;
                break;
            case 2:
                arr[i] ^= 25;
                break;
            case 3:
                arr[i] ^= 4;
                break;
            case 4:
            default:
                arr[i] ^= '9';
            }
        }
        return new String(arr).intern();
    }
}
