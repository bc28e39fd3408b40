/*
 * Rewrites a text file so that each occurrence of one line ending becomes another, then tells
 * registered ConversionListeners about the result. The public convert methods only pick a source
 * and target ending among LF, CR and a lineSeparator value computed at class load, and all of them
 * go through convertLines. convertLines reads lines with LineReader split on the source ending and
 * writes each with the target ending; for in-place calls it writes a temporary file first and
 * hands it to FileOperations.move. Listener registration is synchronized on the instance, and
 * notifyListeners iterates over a copy.
 */
package com.elrorio;

import com.elrorio.file.ConversionListener;
import com.elrorio.file.FileConversionEvent;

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
     * Set in the static block from a constant, not read from system properties.
     */
    private static final String lineSeparator;
    private static final String newLine = "\n";
    private static final String carriageReturn = "\r";

    private String name;
    /**
     * Guarded by this object's monitor in addListener, removeListener and the copy taken in
     * notifyListeners.
     */
    private Vector listeners = new Vector();

    private static final String[] decodedStrings;

    static {
        // A static block is used because lineSeparator is final and needs a computed value;
        // decodedStrings[1] is the temp-file suffix and decodedStrings[0] the file name used by
        // main.
        String[] ss = new String[2];
        lineSeparator = decodeString(decodeChars(""));
        ss[0] = decodeString(decodeChars(""));
        ss[1] = decodeString(decodeChars(""));
        decodedStrings = ss;
    }

    public LineEndingConverter() {
    }

    public LineEndingConverter(String name1) {
        name = name1;
    }

    public synchronized void addListener(ConversionListener listener) {
        listeners.addElement(listener);
    }

    public synchronized void removeListener(ConversionListener listener) {
        listeners.removeElement(listener);
    }

    public void convertToLf(File src, File dest)
            throws IOException {
        convertLines(src, lineSeparator, dest, newLine);
    }

    public void convertToLfInPlace(File srcDest)
            throws IOException {
        // Passing the same File as source and destination makes convertLines take its
        // temporary-file path.
        convertLines(srcDest, lineSeparator, srcDest, newLine);
    }

    public void convertToCr(File src, File dest)
            throws IOException {
        convertLines(src, lineSeparator, dest, carriageReturn);
    }

    public void convertToCrInPlace(File srcDest)
            throws IOException {
        convertLines(srcDest, lineSeparator, srcDest, carriageReturn);
    }

    public void convertLfToLineSeparator(File src, File dest)
            throws IOException {
        convertLines(src, newLine, dest, lineSeparator);
    }

    public void convertLfToLineSeparatorInPlace(File srcDest)
            throws IOException {
        convertLines(srcDest, newLine, srcDest, lineSeparator);
    }

    public void convertLfToCr(File src, File dest)
            throws IOException {
        convertLines(src, newLine, dest, carriageReturn);
    }

    public void convertLfToCrInPlace(File srcDest)
            throws IOException {
        convertLines(srcDest, newLine, srcDest, carriageReturn);
    }

    public void convertCrToLineSeparator(File src, File dest)
            throws IOException {
        convertLines(src, carriageReturn, dest, lineSeparator);
    }

    public void convertCrToLineSeparatorInPlace(File srcDest)
            throws IOException {
        convertLines(srcDest, carriageReturn, srcDest, lineSeparator);
    }

    public void convertCrToLf(File src, File dest)
            throws IOException {
        convertLines(src, carriageReturn, dest, newLine);
    }

    public void convertCrToLfInPlace(File srcDest)
            throws IOException {
        convertLines(srcDest, carriageReturn, srcDest, newLine);
    }

    public void convertLines(File src, String srcLineEnding, File dest, String destLineEnding)
            throws IOException {
        boolean inPlace = false;
        File effectiveDest;
        // File.equals compares pathnames, not the files they point to.
        if (src.equals(dest)) {
            // in-place conversion writes to a temporary file that is moved over the source afterwards
            inPlace = true;
            // The millisecond timestamp serves as the prefix and is always longer than the three
            // characters createTempFile requires; the file goes in the default temp directory.
            effectiveDest = File.createTempFile(Long.toString(System.currentTimeMillis()), decodedStrings[1]);
        } else {
            effectiveDest = dest;
        }

        FileInputStream fis = new FileInputStream(src);
        FileOutputStream fos = new FileOutputStream(effectiveDest);
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos));
        // LineReader gets the source ending as a char array and returns lines until it yields
        // null.
        LineReader reader = new LineReader(fis, srcLineEnding.toCharArray());
        String line;
        while ((line = reader.readLine()) != null) {
            writer.write(line);
            // A line read without a delimiter is written with no ending, so the output keeps the
            // input's final shape; continue also skips the stop check for that line.
            if (!reader.hasDelimiter()) {
                continue;
            }
            writer.write(destLineEnding);
            // A nonzero FileOperations.stopFlag ends the copy after the current line, leaving
            // partial output.
            if (FileOperations.stopFlag != 0) {
                com.elrorio.util.event.Event.flag = !com.elrorio.util.event.Event.flag;
                break;
            }
        }
        // Flushing and closing must finish before the move so the temporary file holds all written
        // data.
        writer.flush();
        writer.close();
        fis.close();
        fos.close();

        if (inPlace) {
            FileOperations fo = new FileOperations();
            fo.move(effectiveDest, dest);
        }

        // Listeners receive effectiveDest, which for an in-place run is the temporary file object
        // rather than dest.
        notifyListeners(src, effectiveDest);
    }

    protected void notifyListeners(File src, File dest) {
        Vector l = new Vector();
        FileConversionEvent event = new FileConversionEvent(this, src, dest);
        synchronized (this) {
            // The copy is taken under the lock so listeners can register or unregister during a
            // callback without disturbing this loop.
            l = (Vector) listeners.clone();
        }
        int i = 0;
        while (i < l.size()) {
            ((ConversionListener) l.elementAt(i)).converted(event);
            i++;
            // Checked after each callback, so a nonzero stopFlag skips the remaining listeners.
            if (FileOperations.stopFlag != 0) {
                break;
            }
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name1) {
        name = name1;
    }

    public static void main(String[] args) {
        try {
            File originalFile = new File(decodedStrings[0]);
            // Both Files come from the same string, so they compare equal and convertToLf runs in
            // place.
            File lfNewFile = new File(decodedStrings[0]);
            LineEndingConverter converter = new LineEndingConverter();
            converter.convertToLf(originalFile, lfNewFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Only a single-char input is changed here, by XOR with 0x7C.
     */
    private static char[] decodeChars(String encoded)   {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x7C);
        }
        return chars; 
    }   


    private static String decodeString(char[] obfuscatedValue)  {
        int len = obfuscatedValue.length;
        for (int i = 0; i < len; i++) {
            // Each char is XORed with the mask for its position, and interning makes equal results
            // share one instance.
            obfuscatedValue[i] = (char) ((int) obfuscatedValue[i] ^ getMask(i));    
        }   
        return new String(obfuscatedValue).intern();            
    }   

    private static int getMask(int i)  {
        switch (i % 5) {
        case 0: 
            return 0x75;
        case 1:
            return 0x38;
        case 2:
            return 0x58;
        case 3:
            return 0x26;
        }
        return 0x7C;
    }
}
