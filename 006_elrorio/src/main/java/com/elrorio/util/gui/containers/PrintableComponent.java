/*
 * Prints one component as a single page. The static print method asks for a printer in the
 * standard print dialog and, if the user confirms, lets the job call the instance print method.
 * That method draws the component shrunk to fit the page's imageable area, but never enlarges it.
 */
package com.elrorio.util.gui.containers;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Prints a component on one page, scaled to fit.
 */
public class PrintableComponent implements Printable {

    private final Component component;

    public PrintableComponent(Component component) {
        this.component = component;
    }

    /** Asks the user for a printer and prints the component. */
    public static void print(Component component) throws PrinterException {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(new PrintableComponent(component));
        if (job.printDialog()) job.print();
    }

    public int print(Graphics graphics, PageFormat format, int page) {
        // Only page index 0 exists, so any later index ends the job.
        if (page > 0) return NO_SUCH_PAGE;
        Graphics2D g = (Graphics2D) graphics;
        g.translate(format.getImageableX(), format.getImageableY());
        // The scale is the smaller of the width and height ratios, capped at 1. For example, a
        // 1000x500 component on a 500x700 area gives min(1, min(0.5, 1.4)) = 0.5. Math.max(1, ...)
        // keeps an unsized component from dividing by zero.
        double scale = Math.min(1.0, Math.min(format.getImageableWidth() / Math.max(1, component.getWidth()),
                format.getImageableHeight() / Math.max(1, component.getHeight())));
        g.scale(scale, scale);
        component.printAll(g);
        return PAGE_EXISTS;
    }
}
