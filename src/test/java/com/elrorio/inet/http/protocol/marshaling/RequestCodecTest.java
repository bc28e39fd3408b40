/*
 * Builds a RequestCodec with a single entry that maps the GET method to GetRequest, then reads two
 * requests from byte streams. In the GET, the request line, the one header and the trailing bytes
 * land in the message fields. The request with an unregistered method must still produce an
 * UnknownRequest.
 */
package com.elrorio.inet.http.protocol.marshaling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.http.protocol.messages.GetRequest;
import com.elrorio.inet.http.protocol.messages.RequestMessage;
import com.elrorio.inet.http.protocol.messages.UnknownRequest;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** Request lines read into the message class of their method (built by reflection); an unknown method still reads. */
public class RequestCodecTest {

    private static RequestMessage read(RequestCodec codec, String request) throws Exception {
        return (RequestMessage) codec.read(new ByteArrayInputStream(request.getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void knownAndUnknownMethods() throws Exception {
        RequestCodec codec = new RequestCodec(new RequestCodec.Entry("GET", GetRequest.class));
        RequestMessage get = read(codec, "GET /index.html HTTP/1.1\r\nHost: example.org\r\n\r\nrest");
        assertTrue(get instanceof GetRequest);
        assertEquals("/index.html", get.uri);
        assertEquals("HTTP/1.1", get.protocolVersion);
        assertEquals("example.org", get.headers[0].value);
        // The body stream starts right after the blank line that ends the headers, so "rest" is
        // all that is left to read.
        assertEquals("rest", new String(get.body.readAllBytes(), StandardCharsets.US_ASCII));
        assertTrue(read(codec, "BREW /pot HTTP/1.1\r\n\r\n") instanceof UnknownRequest);
    }
}
