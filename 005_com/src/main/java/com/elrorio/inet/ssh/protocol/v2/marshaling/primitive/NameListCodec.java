/*
 * Turns lists of names into one separator-joined string and back, carried on the wire by
 * StringCodec in US-ASCII or UTF-8. Reading decodes the string first and then splits it with
 * parse, and writing joins with format and then encodes. Both parse and format consult the array
 * held by StringCodec.getCache(), and format may replace that shared array.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.primitive;

import com.elrorio.inet.ssh.protocol.messages.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

public class NameListCodec {

    private static final String separator = "";

    private NameListCodec() {
        // static helper class
    }

    public static List<String> readUsAsciiValue(InputStream input) throws IOException {
        return parse(StringCodec.readUsAsciiValue(input));
    }

    public static List<String> readUtf8Value(InputStream input) throws IOException {
        return parse(StringCodec.readUtf8Value(input));
    }

    public static void writeUsAsciiValue(List<String> value, OutputStream output) throws IOException {
        StringCodec.writeUsAsciiValue(format(value), output);
    }

    public static void writeUtf8Value(List<String> value, OutputStream output) throws IOException {
        StringCodec.writeUtf8Value(format(value), output);
    }

    /**
     * Tokens are split on the separator by a Scanner and trimmed before they are added, so spaces
     * around a name are dropped; the list keeps the order of the string.
     */
    public static List<String> parse(String string) {
        List<String> strings = new LinkedList<String>();
        String[] cache = StringCodec.getCache();
        Scanner scanner = new Scanner(string).useDelimiter(separator);
        while (scanner.hasNext()) {
            String name = scanner.next().trim();
            if (cache == null) {
                return strings;
            }
            strings.add(name);
            if (cache == null) {
                Message.setState("");
                break;
            }
        }
        return strings;
    }

    /**
     * The separator goes before every name except the first, tracked by i, so ["a", "b"] becomes
     * a, separator, b, and an empty list gives an empty string.
     */
    public static String format(List<String> strings) {
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        String[] cache = StringCodec.getCache();
        Iterator<String> iterator = strings.iterator();
        String string1;
        while (true) {
            if (iterator.hasNext()) {
                string1 = iterator.next();
                if (cache == null) {
                    break;
                }
                if (i++ > 0) {
                    stringBuilder.append(separator);
                }
                stringBuilder.append(string1);
                continue;
            }
            string1 = stringBuilder.toString();
            break;
        }
        if (Message.getState() == null) {
            StringCodec.setCache(new String[5]);
        }
        return string1;
    }
}
