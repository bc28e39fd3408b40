/*
 * Converts HTTP requests to and from streams, using Entry objects that pair a method token with a
 * request class. read parses the request line (method and URI end at spaces, the version at CRLF)
 * and then the headers through HeadersCodec. It then builds an instance of the class registered
 * for the method, passing the URI, version, headers and the remaining stream as constructor
 * arguments. write finds the entry by the message's runtime class and emits the request line, the
 * headers and then the body. The static shared-strings setting in Entry changes both directions
 * and also the behaviour of LineCodec and HeadersCodec.
 */
package com.elrorio.inet.http.protocol.marshaling;

import com.elrorio.inet.http.protocol.messages.Header;
import com.elrorio.inet.http.protocol.messages.Message;
import com.elrorio.inet.http.protocol.messages.RequestMessage;
import com.elrorio.inet.http.protocol.messages.UnknownRequest;
import com.elrorio.util.IoUtils;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.reflect.Instantiator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class RequestCodec implements StreamCodec<Message> {

    /**
     * Both maps are filled from the same entries. A later entry with a repeated method or class
     * replaces the earlier one in that map only, so the two maps can disagree when entries
     * overlap.
     */
    private final Map<String, Entry> entriesByMethod = new HashMap<String, Entry>();
    private final Map<Class, Entry> entriesByClass = new HashMap<Class, Entry>();

    public RequestCodec(Entry... codecEntries) {
        set(codecEntries);
    }

    /**
     * Clears both maps first, so each call replaces the registrations instead of adding to them;
     * returns this for chaining.
     */
    public RequestCodec set(Entry... codecEntries)  {

        entriesByMethod.clear();
        entriesByClass.clear();

        Entry[] entryArray;
        int i = (entryArray = codecEntries).length;

        for (int j = 0; j < i; j++) {

            Entry entry = entryArray[j];

            entriesByMethod.put(entry.method, entry);
            entriesByClass.put(entry.requestClass, entry);
        }

        return this;
    }

    @Override
    public Message read(InputStream input) throws IOException {

        String method = LineCodec.readStringSpace(StandardCharsets.US_ASCII, input);
        String[] sharedStrings = Entry.getSharedStrings();

        // A null method, which comes from an exhausted stream, is a legal HashMap key and simply
        // finds no entry unless one was registered for null.
        Entry entry = entryByMethod(method);
        String uri = LineCodec.readStringSpace(StandardCharsets.US_ASCII, input);
        String httpVersion = LineCodec.readStringCRLF(StandardCharsets.US_ASCII, input);
        // After the headers the stream sits at the start of the body, and it is passed unread to
        // the message constructor.
        Header[] headers = HeadersCodec.readValue(input);
        Message message;

        try {
            Class messageClass;

            // Methods with no registration fall back to UnknownRequest instead of failing.
            if (sharedStrings == null && entry == null) {
                messageClass = UnknownRequest.class;
            }
            else {
                messageClass = entry.requestClass;
            }

            // Arguments go in the order URI, version, headers, stream; a null URI becomes an empty
            // string.
            message = (Message)Instantiator.create(messageClass, new Object[]{
                    (sharedStrings != null || uri != null) ? uri : "", httpVersion, headers,
                    input
            });
        }
        catch (Exception e) {

            // Any reflective failure, including an exception thrown by the constructor, reaches
            // callers only as an IOException.
            throw new IOException(e);
        }

        if (sharedStrings != null) {
            com.elrorio.inet.ssh.protocol.messages.Message.setStateTag("");
        }

        return message;
    }

    @Override
    public void write(Message message, OutputStream output) throws IOException {

        // A message that is not a RequestMessage fails here with ClassCastException.
        RequestMessage httpRequest = (RequestMessage)message;
        Entry entry = entryFor(httpRequest);

        LineCodec.writeStringCRLF(String.format(lineFormats[0], new Object[]{entry.method, httpRequest.uri, httpRequest.protocolVersion
                }), StandardCharsets.US_ASCII, output);
        // The headers and their closing blank line must come before the body.
        HeadersCodec.writeValue(httpRequest.headers, output);
        // The body stream is copied to the output with bufferSize as the buffer size.
        IoUtils.copy(httpRequest.body, output, bufferSize);
    }

    private Entry entryFor(RequestMessage message) throws IOException {

        String[] sharedStrings = Entry.getSharedStrings();

        // The lookup uses the exact runtime class, so a subclass of a registered class is not
        // found.
        Entry entry = entriesByClass.get(message.getClass());

        if (sharedStrings != null || entry != null) {
            return entry;
        }
        else {
            // An unregistered class raises IOException instead of returning null.
            throw new IOException(String.format(lineFormats[1], new Object[]{message.getClass()
            }));
        }
    }

    private Entry entryByMethod(String method) {

        Entry entry = entriesByMethod.get(method);

        return entry;
    }

    public static class Entry {

        public final String method;
        public final Class requestClass;
        /**
         * Both fields are checked for null, so every key that set() puts into the two maps is
         * non-null.
         */
        public Entry(String method, Class requestClass) {

            ArgChecks.checkNotNull((Object) method);
            this.method = method;

            ArgChecks.checkNotNull(requestClass);
            this.requestClass = requestClass;
        }

        @Override
        public String toString() {

            StringBuilder buffer = new StringBuilder();

            String[] labels = toStringLabels;

            return buffer.append(labels[0])
                    .append(method)
                    .append('\'')
                    .append(labels[1])
                    .append(requestClass)
                    .append('}')
                    .toString();
        }

        /**
         * One static setting for the whole process. RequestCodec, HeadersCodec and LineCodec read
         * it at the start of each call, and it is null by default from the static initializer.
         */
        public static void setSharedStrings(String[] sharedStrings) {
            Entry.sharedStrings = sharedStrings;
        }

        public static String[] getSharedStrings() {
            return sharedStrings;
        }

        //region Static fields
        private static String[] sharedStrings;
        private static final String[] toStringLabels;

        static {
            setSharedStrings(null);

            toStringLabels = new String[2];
            toStringLabels[0] = "".intern();
            toStringLabels[1] = "".intern();
        }
        //endregion
    }

    /**
     * Buffer size passed to IoUtils.copy when the body is written.
     */
    private static final int bufferSize = 65536;

    private static final String[] lineFormats = new String[2];

    static {
        lineFormats[0] = "".intern();
        lineFormats[1] = "".intern();
    }
}
