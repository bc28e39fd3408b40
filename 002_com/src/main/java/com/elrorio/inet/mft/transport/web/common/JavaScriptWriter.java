/*
 * A PrintWriter that writes JavaScript text and can wrap its output in an HTML script block. When
 * htmlScript is set, the first write after construction or after a flush emits templates[0]. A
 * flush emits templates[2] and re-arms the header. Every write overload calls writeHeader before
 * delegating to PrintWriter. writeObject and writeFunction build a brace-delimited key:value list
 * or a call expression, sending strings through escapeQuotes and other values through toString.
 */
package com.elrorio.inet.mft.transport.web.common;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

/**
 * PrintWriter which has specific functions for writing JavaScript code.
 *
 */
public class JavaScriptWriter extends PrintWriter {

    /**
     * When true, output is bracketed by templates[0] before the first write and by templates[2] on
     * flush; when false, writeHeader does nothing and flush only flushes.
     */
    private boolean htmlScript;
    /**
     * Tracks whether templates[0] has been written since construction or the last flush; it is
     * only ever set when htmlScript is true.
     */
    private boolean headerWroten;
    private static final String[] templates = new String[]{fromXorChars(toXorChars("")),
                                                           fromXorChars(toXorChars("")),
                                                           fromXorChars(toXorChars("")),
                                                           fromXorChars(toXorChars(""))};

    public JavaScriptWriter(Writer writer) {
        this(writer, false);
    }

    public JavaScriptWriter(Writer writer, boolean htmlScript) {
        super(writer);
        this.htmlScript = htmlScript;
        headerWroten = false;
    }

    /**
     * Each write overload calls writeHeader before delegating, so whichever method writes first
     * emits the header.
     */
    public void write(char cbuf[], int off, int len) {
        writeHeader();

        super.write(cbuf, off, len);
    }

    public void flush() {
        // The closing template is written while headerWroten is still true, so writeHeader does
        // not emit a new header; the reset then makes the next write after this flush open a fresh
        // block.
        if (htmlScript && headerWroten) {
            write(templates[2]);
            headerWroten = false;
        }

        super.flush();
    }

    public void write(int c) {
        writeHeader();
        super.write(c);
    }

    public void write(char buf[]) {
        writeHeader();
        super.write(buf);
    }

    public void write(String s, int off, int len) {
        writeHeader();
        super.write(s, off, len);
    }

    public void write(String s) {
        writeHeader();
        super.write(s);
    }

    public void writeObject(Map map) {
        write('{');

        // Entries are joined by commas with none trailing, in the map's iteration order; an empty
        // map yields {}.
        for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();

            Object value = entry.getValue();

            write(entry.getKey().toString());
            write(':');

            if (value instanceof String) {
                write("");
                write(escapeQuotes((String) value));
                write("");
            } else {
                write(value.toString());
            }

            if (iterator.hasNext()) {
                write(',');
            }
        }

        write('}');
    }

    public void writeFunction(String functionName) {
        writeFunction(functionName, new Object[0]);
    }

    public void writeFunction(String functionName, Object object) {
        writeFunction(functionName, new Object[] {object});
    }

    public void writeFunction(String functionName, Object[] params) {
        write(functionName);
        write('(');

        // Parameters are separated by commas, strings go through escapeQuotes and other values use
        // toString, and templates[3] is written after the last parameter even when there are none.
        for (int i = 0; i < params.length; i++) {
            Object param = params[i];

            if (param instanceof String) {
                write("");
                write(escapeQuotes((String) param));
                write("");
            } else {
                write(param.toString());
            }

            if (i < params.length - 1) {
                write(',');
            }
        }

        write(templates[3]);
    }

    private void writeHeader() {
        if (!headerWroten) {
            if (htmlScript) {
                // The flag is set before writing because write calls writeHeader again; setting it
                // afterwards would recurse without end.
                headerWroten = true;
                write(templates[0]);
            }
        }
    }

    private String escapeQuotes(String value) {
        return value.replaceAll("", templates[1]);
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 62;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int v = 62;
            switch (i % 5) {
                case 3:
                    v = 61;
                    break;
                case 2:
                    v = 106;
                    break;
                case 1:
                    v = 90;
                    break;
                case 0:
                    v = 99;
                    break;
            }
            chars[i] ^= v;
        }
        return new String(chars).intern();
    }
}
