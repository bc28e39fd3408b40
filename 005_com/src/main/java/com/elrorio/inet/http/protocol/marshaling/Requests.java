/*
 * Builds the table that maps request method names to request message classes and installs it on a
 * RequestCodec. The nine method names are produced by decode while the class initializes. ENTRIES
 * pairs each name with one message class, taking the STRINGS indices in a shuffled order rather
 * than in sequence. init hands the whole table to RequestCodec.set and returns whatever set
 * returns; ServerCodec.defaultCodec uses this to build its request side.
 */
package com.elrorio.inet.http.protocol.marshaling;

import com.elrorio.inet.http.protocol.messages.ConnectRequest;
import com.elrorio.inet.http.protocol.messages.DeleteRequest;
import com.elrorio.inet.http.protocol.messages.GetRequest;
import com.elrorio.inet.http.protocol.messages.HeadRequest;
import com.elrorio.inet.http.protocol.messages.OptionsRequest;
import com.elrorio.inet.http.protocol.messages.PatchRequest;
import com.elrorio.inet.http.protocol.messages.PostRequest;
import com.elrorio.inet.http.protocol.messages.PutRequest;
import com.elrorio.inet.http.protocol.messages.TraceRequest;

public class Requests {

  /**
   * STRINGS must stay above ENTRIES because static initializers run in textual order, and ENTRIES
   * would otherwise index a still-null array.
   */
  private static final String[] STRINGS = {
    decode(""), decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode("")
  };

  /**
   * Each class is tied to a specific STRINGS index, so reordering either array changes which name
   * maps to which class.
   */
  public static final RequestCodec.Entry[] ENTRIES = {
    new RequestCodec.Entry(STRINGS[3], ConnectRequest.class),
    new RequestCodec.Entry(STRINGS[8], DeleteRequest.class),
    new RequestCodec.Entry(STRINGS[2], GetRequest.class),
    new RequestCodec.Entry(STRINGS[7], HeadRequest.class),
    new RequestCodec.Entry(STRINGS[5], OptionsRequest.class),
    new RequestCodec.Entry(STRINGS[6], PatchRequest.class),
    new RequestCodec.Entry(STRINGS[1], PostRequest.class),
    new RequestCodec.Entry(STRINGS[0], PutRequest.class),
    new RequestCodec.Entry(STRINGS[4], TraceRequest.class)

  };

  // Decodes an obfuscated string constant of this class.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key cycles with period five over the character position, and XOR with the same key
      // undoes itself.
      switch (i % 5) {
        case 0:
          key = 80;
          break;
        case 1:
          key = 44;
          break;
        case 2:
          key = 121;
          break;
        case 3:
          key = 97;
          break;
        default:
          key = 24;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // intern returns the canonical instance, so equal names share one String object.
    return new String(chars).intern();
  }

  public static RequestCodec init(RequestCodec requestCodec) {
    return requestCodec.set(ENTRIES);
  }

  /**
   * Only static members exist, so instances are blocked.
   */
  private Requests() {
  }
}
