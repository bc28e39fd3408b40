/*
 * Adds getMetricsClass to ReportGenerator; checkMetricsType compares a metrics object's exact
 * runtime class against it. Also provides three shared constants and its own copies of the string
 * helpers.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

public abstract class MetricsReportGenerator extends ReportGenerator {

    protected static final String pageExtension = decodeStrings(xorChars(""));
    protected static final String titleSuffix = decodeStrings(xorChars(""));
    protected static final String contentType = decodeStrings(xorChars(""));

    protected MetricsReportGenerator(TableRenderer renderer, ChartFormat chartWriter) {
        super(renderer, chartWriter);
    }

    /**
     * The comparison is exact equality, so a subclass of the returned class is rejected.
     */
    public abstract Class getMetricsClass();

    // First step of decoding a masked string constant
    private static char[] xorChars(final String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) (2 + 2);
        }
        return chars;
    }

    // Second step of decoding a masked string constant
    private static String decodeStrings(final char[] chars) {
        int len = chars.length;
        // Each character is XORed with a key picked by index mod 5, and the result is interned.
        for (int i = 0; i < len; ++i) {
            chars[i] ^= i % 5 == 0 ? (char) 69 : i % 5 == 1 ? (char) 29 : i % 5 == 2 ? (char) 113 : i % 5 == 3 ? (char) 78 : (char) 4;
        }
        return new String(chars).intern();
    }
}
