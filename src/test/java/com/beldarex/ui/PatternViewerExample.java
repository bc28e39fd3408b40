/*
 * Compiles the pattern from the first argument, defaulting to ".*", and lists the directory from
 * the second, defaulting to ".". It gathers the matching names one per line and passes the text to
 * a TextViewPanel through a read-only, in-memory StreamSource. The result is shown in a Frame
 * whose closing ends the program.
 */
package com.beldarex.ui;

import com.elrorio.util.io.StreamSource;
import com.elrorio.util.pattern.PatternCompiler;
import com.elrorio.util.pattern.StringMatcher;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/** README example: the names in a directory that match a pattern (PatternCompiler), shown in a TextViewPanel. */
public class PatternViewerExample {

    public static void main(String[] args) throws Exception {
        String pattern = args.length > 0 ? args[0] : ".*";
        File dir = new File(args.length > 1 ? args[1] : ".");
        StringMatcher matcher = new PatternCompiler().compile(pattern);
        StringBuilder names = new StringBuilder();
        for (String name : dir.list()) {
            if (matcher.matches(name)) {
                names.append(name).append('\n');
            }
        }
        // Encodes the names with the platform's default charset.
        final byte[] text = names.toString().getBytes();
        TextViewPanel view = new TextViewPanel();
        view.load(dir.getPath(), new StreamSource() {
            public boolean writeAllowed() { return false; }
            public boolean readAllowed() { return true; }
            // Each call returns a new stream over the same bytes, so the panel can read the text
            // more than once.
            public InputStream getInputStream() { return new ByteArrayInputStream(text); }
            public OutputStream getOutputStream() { return null; }
        });
        Frame frame = new Frame(pattern + " in " + dir);
        frame.add(view);
        // An AWT Frame does nothing on close by default, so without this listener closing the
        // window would not end the program.
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { System.exit(0); }
        });
        frame.pack();
        frame.setVisible(true);
    }
}
