/*
 * Reads and writes HTTP responses as a status line, a header block and a raw body. readValue reads
 * the version and the status code as space-terminated ASCII tokens and the reason phrase up to
 * CRLF. It then hands the headers to HeadersCodec and leaves the rest of the stream as the body.
 * writeValue formats the status line from STRING, writes the headers through HeadersCodec, then
 * copies the body with a 65536-byte buffer.
 */
package com.elrorio.inet.http.protocol.marshaling;

import com.elrorio.inet.http.protocol.messages.Header;
import com.elrorio.inet.http.protocol.messages.Message;
import com.elrorio.inet.http.protocol.messages.ResponseMessage;
import com.elrorio.util.IoUtils;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class ResponseCodec implements StreamCodec<Message> {

  private static final int BUFFER_SIZE = 65536;
  private static final String STRING = decode("");

  // Decodes an obfuscated string constant of this class.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 63;
          break;
        case 1:
          key = 111;
          break;
        case 2:
          key = 84;
          break;
        case 3:
          key = 99;
          break;
        default:
          key = 111;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  public static ResponseMessage readValue(InputStream input) throws IOException {
    String protocolVersion = LineCodec.readStringSpace(StandardCharsets.US_ASCII, input);
    // A non-numeric status token makes parseInt throw NumberFormatException, which is unchecked
    // rather than an IOException.
    int status = Integer.parseInt(LineCodec.readStringSpace(StandardCharsets.US_ASCII, input), 10);
    String reason = LineCodec.readStringCRLF(StandardCharsets.US_ASCII, input);
    Header[] headers = HeadersCodec.readValue(input);
    // The body is not read here; it stays in input, positioned just after the headers.
    return new ResponseMessage(protocolVersion, status, reason, headers, input);
  }

  public static void writeValue(ResponseMessage message, OutputStream output) throws IOException {
    // STRING is used as a format pattern with three arguments, in order: version, status code,
    // reason phrase.
    LineCodec.writeStringCRLF(String.format(STRING, message.protocolVersion, message.statusCode, message.reasonPhrase), StandardCharsets.US_ASCII, output);
    HeadersCodec.writeValue(message.headers, output);
    IoUtils.copy(message.body, output, BUFFER_SIZE);
  }

  @Override
  public Message read(InputStream input) throws IOException {
    return readValue(input);
  }

  @Override
  public void write(Message data, OutputStream output) throws IOException {
    // A Message that is not a ResponseMessage fails here with ClassCastException.
    ResponseMessage message = (ResponseMessage) data;
    ResponseCodec.writeValue(message, output);
  }
}
