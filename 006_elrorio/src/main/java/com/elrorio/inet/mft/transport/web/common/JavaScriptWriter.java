/*
 * PrintWriter that emits JavaScript calls and object literals. In HTML mode it can wrap its output
 * in an opening and closing fragment. Every write overload first calls writeHeader, so the opening
 * fragment goes out before the first character of each block. flush writes the closing fragment
 * and clears the flag, so the next write starts a new block. The fixed fragments are built once in
 * scriptParts when the class loads.
 */
package com.elrorio.inet.mft.transport.web.common;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

public class JavaScriptWriter extends PrintWriter {

    /**
     * When false, writeHeader and flush add nothing, and the writer passes text straight through.
     */
    private boolean htmlScript;
    /**
     * True between the first write of a block and the next flush. It pairs each opening fragment
     * with one closing fragment.
     */
    private boolean headerWroten;

    /**
     * Index 3 opens a block, index 1 closes it, index 2 ends a function call, and index 0 is the
     * replacement used by escapeQuotes.
     */
    private static final String[] scriptParts = {
        decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars("")), decodeString(toXorChars(""))
    };

    public JavaScriptWriter(Writer out) {
        this(out, false);
    }

    public JavaScriptWriter(Writer out, boolean htmlScript) {
        super(out);
        this.htmlScript = htmlScript;
        headerWroten = false;
    }

    /**
     * Each overload below first calls writeHeader. PrintWriter's print methods call write(String),
     * so text sent through print also gets the header.
     */
    public void write(char buff[], int off, int len) {
        writeHeader();
        super.write(buff, off, len);
    }

    /**
     * Writing the closing fragment goes through write(String). writeHeader does nothing here
     * because the flag is still true. Clearing the flag afterwards means the next write opens a
     * fresh block, and a second flush with no writes in between adds nothing.
     */
    public void flush() {
        if (htmlScript && headerWroten) {
            write(scriptParts[1]);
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

    /**
     * Keys are written as their toString text without escaping. String values go through
     * escapeQuotes, and other values use toString. A null value throws NullPointerException, and
     * an empty map gives just the two braces.
     */
    public void writeObject(Map obj) {
        write('{');
        Iterator iterator = obj.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            Object value = entry.getValue();
            write(entry.getKey().toString());
            write(':');
            if (value instanceof String) {
                write("");
                write(escapeQuotes((String)value));
                write("");
            } else {
                write(value.toString());
            }

            // A comma is written only when another entry follows, so there is no trailing
            // separator.
            if (iterator.hasNext())
                write(',');
        }
        write('}');
    }

    public void writeFunction(String functionName) {
        writeFunction(functionName, new Object[0]);
    }

    public void writeFunction(String functionName, Object parameter) {
        writeFunction(functionName, new Object[]{parameter});
    }

    /**
     * Parameters are formatted like writeObject values. Commas go only between parameters, and
     * scriptParts[2] closes the call. With no parameters, only the name, the opening parenthesis
     * and that fragment are written.
     */
    public void writeFunction(String functionName, Object parameters[]) {
        write(functionName);
        write('(');
        for (int i = 0; i < parameters.length; i++) {
            Object parameter = parameters[i];
            if (parameter instanceof String) {
                write("");
                write(escapeQuotes((String)parameter));
                write("");
            } else {
                write(parameter.toString());
            }
            if (i < parameters.length - 1)
                write(',');
        }
        write(scriptParts[2]);
    }

    /**
     * The flag is set before the write because write(String) calls writeHeader again. Setting it
     * first turns that inner call into a no-op instead of endless recursion.
     */
    private void writeHeader() {
        if (!headerWroten && htmlScript) {
            headerWroten = true;
            write(scriptParts[3]);
        }
    }

    /**
     * replaceAll treats its replacement as a pattern replacement, so backslashes and dollar signs
     * in scriptParts[0] have special meaning there.
     */
    private String escapeQuotes(String s) {
        return s.replaceAll("", scriptParts[0]);
    }
    /**
     * Flips a lone character with 93 before decodeString. Since index 0 is then XORed with 3, the
     * net mask on a single character is 94.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if(chars.length==1) chars[0]^=93;
        return chars;
    }

    // XOR-decodes a constant with a repeating five-value key
    private static String decodeString(char[] chars) {
        char[] result = chars;
        int length = result.length;
        for(int index=0;length>index;index++) { char[] target = result;
            int position = index;
            char current = target[position];
            char key;
            switch(index%5) {
                case 0:
                    key = (char)3;
                    break;
                case 1:
                    key = (char)17;
                    break;
                case 2:
                    key = (char)55;
                    break;
                case 3:
                    key = (char)75;
                    break;
                default:
                    key = (char)93;
                    break;
            }
            target[position] = (char)(current^key);
        }
        return new String(result).intern();
    }
}
