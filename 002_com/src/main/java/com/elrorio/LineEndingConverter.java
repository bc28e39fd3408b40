/*
 * Rewrites a text file so that each occurrence of one line separator becomes another. LineReader
 * splits the input on the source separator, and the target separator is written only where the
 * reader actually found a delimiter. The public helpers pair a decoded separator string, LF and CR
 * in each direction. The single-file forms convert in place by going through a temp file and then
 * FileCopier. After a successful conversion, every registered ChangeListener gets a
 * ConversionEvent.
 */
package com.elrorio;

import com.elrorio.util.LineReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

public class LineEndingConverter {

    /**
     * Decoded once at class load and used as either the source or the target separator.
     */
    private static final String lineSeparator =
        decodeString(decodeChars(""));
    private static final String LF = "\n";
    private static final String CR = "\r";

    private String name;

    /**
     * Changed only under this object's lock, which matches the lock fireConverted takes when it
     * copies the list.
     */
    private Vector listeners = new Vector();
    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public LineEndingConverter() {
    }

    public LineEndingConverter(String name) {
        this.name = name;
    }

    public synchronized void addListener(ChangeListener l) {
        this.listeners.addElement(l);
    }

    public synchronized void removeListener(ChangeListener l) {
        this.listeners.removeElement(l);
    }

    public void separatorToLf(File src, File dst) throws IOException {
        convertLines(src, lineSeparator, dst, LF);
    }

    /**
     * The same File is passed as both source and target, which makes convertLines take the
     * temp-file path.
     */
    public void separatorToLf(File srcDestination) throws IOException {
        convertLines(srcDestination, lineSeparator, srcDestination, LF);
    }

    public void separatorToCr(File src, File dst) throws IOException {
        convertLines(src, lineSeparator, dst, CR);
    }

    public void separatorToCr(File srcDestination) throws IOException {
        convertLines(srcDestination, lineSeparator, srcDestination, CR);
    }

    public void lfToSeparator(File src, File dst) throws IOException {
        convertLines(src, LF, dst, lineSeparator);
    }

    public void lfToSeparator(File srcDestination) throws IOException {
        convertLines(srcDestination, LF, srcDestination, lineSeparator);
    }

    public void lfToCr(File src, File dst) throws IOException {
        convertLines(src, LF, dst, CR);
    }

    public void lfToCr(File srcDestination) throws IOException {
        convertLines(srcDestination, LF, srcDestination, CR);
    }

    public void crToSeparator(File src, File dst) throws IOException {
        convertLines(src, CR, dst, lineSeparator);
    }

    public void crToSeparator(File srcDestination) throws IOException {
        convertLines(srcDestination, CR, srcDestination, lineSeparator);
    }

    public void crToLf(File src, File dst) throws IOException {
        convertLines(src, CR, dst, LF);
    }

    public void crToLf(File srcDestination) throws IOException {
        convertLines(srcDestination, CR, srcDestination, LF);
    }

    public void convertLines(File src, String fromSeparator,
                             File dst, String toSeparator) throws IOException {

        File out = null;
        boolean useTemp = false;

        // When source and target are equal paths, output goes to a temp file first, because
        // opening the FileOutputStream on the source would truncate it before it is read.
        if (src.equals(dst)) {
            useTemp = true;

            // The temp file's prefix comes from the current time in milliseconds and its suffix is
            // strings[0].
            out = File.createTempFile(Long.toString(System.currentTimeMillis()), strings[0]);
        } else {
            out = dst;
        }

        FileInputStream fis = new FileInputStream(src);
        FileOutputStream fos = new FileOutputStream(out);
        // OutputStreamWriter with no charset argument uses the platform default encoding.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos));

        LineReader reader = new
            LineReader(fis, fromSeparator.toCharArray());

        String line = null;

        // A final line with no delimiter gets no separator, so "a\nb" converted from LF to CR
        // becomes "a\rb".
        while ((line = reader.readLine()) != null) {
            writer.write(line);
            if (reader.hasDelimiter()) {
                writer.write(toSeparator);
            }
        }

        // Flushing before close ensures the buffered text reaches the file before the copy step
        // reads it.
        writer.flush();
        writer.close();
        fis.close();
        fos.close();

        // The temp output is copied over the real target; the event below still reports the temp
        // file as the converted file.
        if (useTemp) {
            FileCopier copier = new FileCopier();
            copier.copy(out, dst);

        }

        // Listeners are notified only when every step above succeeds, since any IOException leaves
        // the method first.
        fireConverted(src, out);
    }

    /**
     * Copies the listener list under the lock and notifies outside it, so listeners can add or
     * remove themselves without changing the current round.
     */
    protected void fireConverted(File src, File converted) {
        Vector copy = new Vector();
        ConversionEvent e = new ConversionEvent(this, src, converted);

        synchronized (this) {
            copy = (Vector)this.listeners.clone();
        }

        for (int i = 0; i < copy.size(); i++) {
            ((ChangeListener)copy.elementAt(i)).fileConverted(e);
        }
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Source and target are built from the same decoded path, so they are equal and the conversion
     * runs in place through a temp file.
     */
    public static void main(String[] argv) {
        try {
            File src = new File(strings[1]);
            File dst = new File(strings[1]);

            LineEndingConverter converter = new LineEndingConverter();
            converter.separatorToLf(src, dst);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static char[] decodeChars(String s) {
	    char[] chars = s.toCharArray();
	    if (chars.length == 1) {
		    chars[0] ^= 24;
	    }
	    return chars;
    }

    /**
     * XORs each character with the key for its index modulo 5 and interns the result.
     */
    private static String decodeString(char[] chars) {
	    int len = chars.length;
        for (int i = 0; i < len; i ++) {
		    int m;
		    switch (i % 5) {
			    case 0: m = 11; break;
			    case 1: m = 99; break;
			    case 2: m = 106; break;
			    case 3: m = 46; break;
			    default: m = 24; break;
		    }
		    chars[i] ^= m;
	    }
	    return new String(chars).intern();
    }

}
