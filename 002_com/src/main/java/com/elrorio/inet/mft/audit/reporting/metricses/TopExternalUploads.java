/*
 * Tallies, per filename, the log records whose type matches KEY, using the map inherited from
 * AbstractComplexMetrics as the store. update adds to it one record at a time, and getFilenames
 * and getFileCount expose the filenames seen and each one's count. NAME and KEY are each produced
 * once, when the class loads, by prepare and then decode.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogRecord;

public class TopExternalUploads extends AbstractComplexMetrics {

    public static final String KEY = decode(prepare(""));
    private static final String NAME = decode(prepare(""));

    public String getName() {
        return NAME;
    }

    public String[] getFilenames() {
        return getKeys();
    }

    public long getFileCount(String filename) {
        return getValue(filename);
    }

    public void update(Report report, LogRecord record) {
        String logType = record.getLogType();
        String filename = record.getFilename();
        // Both conditions must hold: a record of another type, a null type or a null filename
        // changes nothing.
        if (KEY.equalsIgnoreCase(logType)) {
            if (filename != null) {
                getEntry(filename).increment();
            }
        }
    }

    public Object clone() {
        TopExternalUploads topActivities = new TopExternalUploads();
        // Copies the mappings, not the map, so each instance afterwards keeps its own set of
        // filename keys.
        topActivities.metricses.putAll(metricses);
        return topActivities;
    }

    public String toString() {
        return getName();
    }

    // Masks a single-character constant before it is decoded.
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // The one-character case is XORed with the same value that decode uses for index 4,
            // but decode applies its index-0 mask to that character.
            chars[0] ^= 0x7a;
        }
        return chars;
    }

    // Restores a masked string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 60;
                    break;
                case 1:
                    mask = 20;
                    break;
                case 2:
                    mask = 107;
                    break;
                case 3:
                    mask = 92;
                    break;
                default:
                    mask = 122;
                    break;
            }
            // Position modulo 5 selects the mask, and the result overwrites the same slot of the
            // array.
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}
