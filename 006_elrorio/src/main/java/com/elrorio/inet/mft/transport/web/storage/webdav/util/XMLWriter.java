/*
 * Keeps the whole reply as text in memory while elements, properties, raw text and CDATA sections
 * are appended in call order; the writer is touched only by sendData, so nothing reaches the
 * client until the caller sends the finished document. Property values and text are appended
 * exactly as given.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.util;

import java.io.IOException;
import java.io.Writer;

/**
 * Builds the XML body of a WebDAV reply (multistatus) and sends it to the writer at the end.
 */
public class XMLWriter {

    public static final int OPENING = 0;
    public static final int CLOSING = 1;
    public static final int NO_CONTENT = 2;

    private final StringBuffer buffer = new StringBuffer();
    private final Writer writer;

    public XMLWriter(Writer writer) {
        this.writer = writer;
    }

    public void writeXMLHeader() {
        buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n");
    }

    public void writeElement(String namespace, String name, int type) {
        // A null or empty namespace gives the bare name; otherwise the prefix is joined with a
        // colon, so ("D", "href") becomes D:href.
        String qualified = namespace != null && namespace.length() > 0 ? namespace + ':' + name : name;
        switch (type) {
            case OPENING:
                // Opening tags get no newline, so a value written next stays on the same line as
                // its tag.
                buffer.append('<').append(qualified).append('>');
                break;
            case CLOSING:
                buffer.append("</").append(qualified).append(">\n");
                break;
            // Any type other than OPENING or CLOSING, not only NO_CONTENT, produces a self-closing
            // element.
            default:
                buffer.append('<').append(qualified).append("/>\n");
        }
    }

    public void writeProperty(String namespace, String name, String value) {
        writeElement(namespace, name, OPENING);
        buffer.append(value);
        writeElement(namespace, name, CLOSING);
    }

    public void writeText(String text) {
        buffer.append(text);
    }

    public void writeData(String data) {
        buffer.append("<![CDATA[").append(data).append("]]>");
    }

    /**
     * The buffer is not cleared here, so a second call writes the whole document again.
     */
    public void sendData() throws IOException {
        writer.write(buffer.toString());
        writer.flush();
    }

    public String toString() {
        return buffer.toString();
    }
}
