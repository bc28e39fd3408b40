/*
 * Rewrites a text file with one line delimiter replaced by another: LineReader splits the input on
 * the original delimiter, and each line is written followed by the new one. The paired public
 * methods fix the delimiter pair for each direction between LF, CR and a decoded alternate
 * delimiter; the one-argument forms convert in place. Every path ends in convert, which, when
 * FileOperations.counter is zero, picks the output file and, after writing, notifies registered
 * ConversionListeners with a FileConversionEvent. The path field is only stored and returned.
 */
package com.elrorio.file;

import com.elrorio.util.LineReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

public class LineEndingConverter {
    /*
     * This class converts CR into LF, and vice-versa. To call the conversion,
     * run convert with the file and type of conversion you want to run.
     */
    private static final String alternateDelimiter = decode("");
    private static final String lineFeed = "\n";
    private static final String carriageReturn = "\r";
    /**
     * Index 0 is the suffix for the temporary file of an in-place conversion; index 1 is the path
     * main converts.
     */
    private static final String[] STRINGS = { decode(""), decode("") };

    private String path;

    public LineEndingConverter() {
    }

    public LineEndingConverter(String path) {
        super();
        this.path = path;
    }

    /**
     * Guarded by this object's lock in addListener, removeListener and the copy taken in
     * notifyConverted.
     */
    private Vector listeners = new Vector();

    /**
     * XORs each character with one of five keys chosen by its index modulo 5, then interns the
     * string so equal results share one instance.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public synchronized void addListener(ConversionListener listener) {
        this.listeners.addElement(listener);
    }

    public synchronized void removeListener(ConversionListener listener) {
        this.listeners.removeElement(listener);
    }

    // /////////////////////////////////////////////////////////////////
    // Convert file with alternate delimiter to LF //
    // /////////////////////////////////////////////////////////////////

    public void convertToLf(File source, File target) throws IOException {
        // The one-argument overloads pass source as both ends, and convert treats equal files as
        // an in-place conversion.
        this.convert(source, LineEndingConverter.alternateDelimiter, target,
                LineEndingConverter.lineFeed);
    }

    public void convertToLf(File source) throws IOException {
        this.convert(source, LineEndingConverter.alternateDelimiter, source,
                LineEndingConverter.lineFeed);
    }

    // /////////////////////////////////////////////////////////////////
    // Convert file with alternate delimiter to CR //
    // /////////////////////////////////////////////////////////////////

    public void convertToCr(File source, File target) throws IOException {
        this.convert(source, LineEndingConverter.alternateDelimiter, target,
                LineEndingConverter.carriageReturn);
    }

    public void convertToCr(File source) throws IOException {
        this.convert(source, LineEndingConverter.alternateDelimiter, source,
                LineEndingConverter.carriageReturn);
    }

    // /////////////////////////////////////////////////////////////////
    // Convert from LF to alternate delimiter //
    // /////////////////////////////////////////////////////////////////

    public void convertLfToDelimiter(File source, File target)
            throws IOException {
        // In every pair, the first delimiter is what LineReader splits on and the second is
        // written in its place.
        this.convert(source, LineEndingConverter.lineFeed, target,
                LineEndingConverter.alternateDelimiter);
    }

    public void convertLfToDelimiter(File source) throws IOException {
        this.convert(source, LineEndingConverter.lineFeed, source,
                LineEndingConverter.alternateDelimiter);
    }

    // /////////////////////////////////////////////////////////////////
    // Convert from LF to CR //
    // /////////////////////////////////////////////////////////////////

    public void convertLfToCr(File source, File target) throws IOException {
        this.convert(source, LineEndingConverter.lineFeed, target,
                LineEndingConverter.carriageReturn);
    }

    public void convertLfToCr(File source) throws IOException {
        this.convert(source, LineEndingConverter.lineFeed, source,
                LineEndingConverter.carriageReturn);
    }

    // /////////////////////////////////////////////////////////////////
    // Convert from CR to Alternate Delimiter //
    // /////////////////////////////////////////////////////////////////

    public void convertCrToDelimiter(File source, File target)
            throws IOException {
        this.convert(source, LineEndingConverter.carriageReturn, target,
                LineEndingConverter.alternateDelimiter);
    }

    public void convertCrToDelimiter(File source) throws IOException {
        this.convert(source, LineEndingConverter.carriageReturn, source,
                LineEndingConverter.alternateDelimiter);
    }

    // /////////////////////////////////////////////////////////////////
    // Convert from CR to LF //
    // /////////////////////////////////////////////////////////////////

    public void convertCrToLf(File source, File target) throws IOException {
        this.convert(source, LineEndingConverter.carriageReturn, target,
                LineEndingConverter.lineFeed);
    }

    public void convertCrToLf(File source) throws IOException {
        this.convert(source, LineEndingConverter.carriageReturn, source,
                LineEndingConverter.lineFeed);
    }

    // //////////////////////////////////////////////////////////////////
    // General Convert Method //
    // //////////////////////////////////////////////////////////////////

    public void convert(File source, String original, File target, String next)
            throws IOException {
        // targetFile stays source unless FileOperations.counter is zero; started records that a
        // temporary file is used.
        File targetFile = source;
        String tempDir = null;
        boolean started = false;
        if (FileOperations.counter == 0) {
            // Converting a file in place writes to a temporary file first
            if (source.equals(target)) {
                started = true;
                // The current time in milliseconds, as decimal digits, forms the temp-file prefix,
                // with STRINGS[0] as suffix; createTempFile puts the file in the default temporary
                // directory.
                tempDir = Long.toString(System.currentTimeMillis());
                targetFile = File.createTempFile(tempDir, STRINGS[0]);
            } else {
                targetFile = target;
            }
        }
        FileInputStream in = new FileInputStream(source);
        FileOutputStream out = new FileOutputStream(targetFile);
        // OutputStreamWriter here uses the platform default charset for the output text.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
        // next follows a line only when hasDelimiter reports that the line just read ended in
        // original, so the delimiter is added per line rather than unconditionally.
        LineReader lineReader = new LineReader(in, original.toCharArray());
        String line = null;
        while ((line = lineReader.readLine()) != null) {
            writer.write(line);
            if (lineReader.hasDelimiter()) {
                writer.write(next);
            }
        }
        // Everything is flushed and closed before the move below, so the temporary file is
        // complete when it is handed on.
        writer.flush();
        writer.close();
        in.close();
        out.close();
        if (FileOperations.counter == 0) {
            // started is true only for an in-place conversion, and the temporary result is then
            // passed to FileOperations.moveFile with target.
            if (started) {
                FileOperations fileOperations = new FileOperations();
                fileOperations.moveFile(targetFile, target);
            }
            // Listeners receive targetFile, which for an in-place conversion is the temporary file
            // rather than target.
            this.notifyConverted(source, targetFile);
        }
    }

    /**
     * Copies the listener Vector under the lock and calls each listener outside it, so a listener
     * that adds or removes listeners does not change this round.
     */
    protected void notifyConverted(File source, File target) {
        Vector listeners = new Vector();
        FileConversionEvent event = new FileConversionEvent(this, source,
                target);
        synchronized (this) {
            listeners = (Vector) this.listeners.clone();
        }
        for (int i = 0; i < listeners.size(); i++) {
            ConversionListener listener = (ConversionListener) listeners
                    .elementAt(i);
            listener.converted(event);
        }
    }

   public String getPath() {
      return this.path;
   }

   public void setPath(String path) {
      this.path = path;
   }

   /**
    * Converts the file named by STRINGS[1] to LF in place, because both File objects hold the same
    * path and so are equal.
    */
   public static void main(String[] args) {
      try {
         File original = new File(STRINGS[1]);
         File target = new File(STRINGS[1]);
         new LineEndingConverter().convertToLf(original, target);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }
}
