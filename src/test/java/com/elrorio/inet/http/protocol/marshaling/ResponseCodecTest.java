/*
 * Reads one response with the static ResponseCodec.readValue and checks each parsed part. The
 * X-Note header spans two lines, and its continuation line, which starts with whitespace, is
 * appended to that header's value.
 */
package com.elrorio.inet.http.protocol.marshaling;

import static org.junit.Assert.assertEquals;

import com.elrorio.inet.http.protocol.messages.ResponseMessage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** An HTTP response: status line, headers (a folded one joined), the body left to read. */
public class ResponseCodecTest {

    @Test
    public void statusLineHeadersAndBody() throws Exception {
        ResponseMessage response = ResponseCodec.readValue(new ByteArrayInputStream((
                "HTTP/1.1 404 Not Found\r\n"
                        + "Content-Type: text/plain\r\n"
                        + "X-Note: first\r\n"
                        + "  second\r\n"
                        + "\r\n"
                        + "body").getBytes(StandardCharsets.US_ASCII)));
        assertEquals("HTTP/1.1", response.protocolVersion);
        assertEquals(404, response.statusCode);
        assertEquals("Not Found", response.reasonPhrase);
        assertEquals(2, response.headers.length);
        assertEquals("Content-Type", response.headers[0].name);
        assertEquals("text/plain", response.headers[0].value);
        // The continuation's leading spaces are dropped and nothing is inserted, so first and
        // second join with no space. The two-line header still counts once among the two headers.
        assertEquals("firstsecond", response.headers[1].value);
        assertEquals("body", new String(response.body.readAllBytes(), StandardCharsets.US_ASCII));
    }
}
