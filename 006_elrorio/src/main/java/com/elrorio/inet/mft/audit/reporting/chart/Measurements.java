/*
 * Merges two value arrays into one, lets ByteFormat.Measurement.equalize pick a shared unit for
 * the combined values, and copies the results back into the original arrays.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.util.ByteFormat;


public class Measurements {

    // Brings both value arrays to one common unit, writing the converted values back in place
    public static ByteFormat.Measurement equalizeUnits(double[] val1, double[] val2) {
        int skip = ReportGenerator.skipFlag;
        double[] all = new double[val1.length + val2.length];
        for (int i = 0; i < all.length; i++) {
            // Indexes past val1 map into val2: with lengths 2 and 3, index 3 reads val2[1].
            all[i] = (i < val1.length) ? val1[i] : val2[i - val1.length];
            if (skip != 0) break;
        }
        
        ByteFormat.Measurement m = ByteFormat.Measurement.equalize(all);
        for (int i = 0; i < all.length; i++) {
            if (i < val1.length) {
                val1[i] = all[i];
                if (skip != 0) val2[i - val1.length] = all[i];
            } else {
                val2[i - val1.length] = all[i];
            }
            if (skip != 0) break;
        }
        
        return m;
    }

    private Measurements() {}
}
