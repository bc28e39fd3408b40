/*
 * Gives the server side of an HTTP connection one codec. read parses incoming requests through
 * RequestCodec and write serializes outgoing responses through ResponseCodec. defaultCodec
 * supplies a RequestCodec filled with the Requests method table.
 */
package com.elrorio.inet.http.protocol.marshaling;

import com.elrorio.inet.http.protocol.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ServerCodec implements StreamCodec<Message> {

  public static ServerCodec defaultCodec() {
    return new ServerCodec(Requests.init(new RequestCodec()), new ResponseCodec());
  }

  private final RequestCodec requestCodec;
  private final ResponseCodec responseCodec;

  public ServerCodec(RequestCodec requestCodec, ResponseCodec responseCodec) {
    // Each argument is checked before it is assigned, so a null fails at construction rather than
    // on first use.
    ArgChecks.requireNonNull(requestCodec);
    this.requestCodec = requestCodec;
    ArgChecks.requireNonNull(responseCodec);
    this.responseCodec = responseCodec;
  }

  @Override
  public Message read(InputStream inputStream) throws IOException {
    return requestCodec.read(inputStream);
  }

  @Override
  public void write(Message message, OutputStream outputStream) throws IOException {
    // This passes straight through, so the ResponseMessage cast in ResponseCodec applies here too.
    responseCodec.write(message, outputStream);
  }
}
