/*
 * Exception type that holds two Message values, both passed through Assert.notNull before they are
 * stored. Without a message argument, it uses a class-level default text.
 */
package com.elrorio.inet.session;

import com.elrorio.util.Assert;

public class MessagePair extends ErrorBase {

  private final Message first;
  private final Message second;

  public MessagePair(Message first, Message second) {
    // The default text is a static field, so it is set before this constructor can run.
    super(defaultName);
    Assert.notNull(first);
    Assert.notNull(second);
    this.first = first;
    this.second = second;
  }

  public MessagePair(String message, Message first, Message second) {
    // Same checks as the two-argument form, but the caller supplies the message text.
    super(message);
    Assert.notNull(first);
    Assert.notNull(second);
    this.first = first;
    this.second = second;
  }

  public Message getFirst() {
    return first;
  }

  public Message getSecond() {
    return second;
  }


 /**
  * Default message for the two-message constructor.
  */
 private static final String defaultName =  decode(decodeChars(""));


  /**
   * A lone character is XORed with 0x7f. Any other length passes through unchanged.
   */
  private static char[] decodeChars(String s){
    char[] c = s.toCharArray();
    if(c.length==1)c[0]^=0x7f;
    return c;
  }

  /**
   * The key cycles through 0x48, 0x5f, 0x3e, 0x03 and 0x7f by index mod 5. Index 4 uses 0x7f,
   * index 5 starts over at 0x48.
   */
  private static String decode(char[] c){
    int l = c.length;
    for(int i=0;l>i;i++){
      switch(i%5){
        case 0:
          c[i]=(char)(c[i]^0x48);
          break;
        case 1:
          c[i]=(char)(c[i]^0x5f);
          break;
        case 2:
          c[i]=(char)(c[i]^0x3e);
          break;
        case 3:
          c[i]=(char)(c[i]^0x3);
          break;
        default:
          c[i]=(char)(c[i]^0x7f);
      }
    }
    return new String(c).intern();
  }
}
