package com.elrorio.inet.mft.audit.reporting.chart;

import java.io.File;
import java.io.IOException;

/** Draws a report chart into an image file and gives the HTML that shows it (ChartImageWriter). */
public interface ChartFormat {

    /** the image file name's extension */
    String getFormatName();

    /**
     * Draws into chartImage and returns the HTML that shows it.
     */
    String renderHtml(ChartData data, File chartImage) throws IOException;
}
