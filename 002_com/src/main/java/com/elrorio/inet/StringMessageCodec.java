/*
 * Text codec for a command that carries one string value. write emits the codec's name token and
 * then the value, using the same separator constant for both. read expects that same pair and
 * returns a TextValueEvent bound to the session.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodec
  implements Codec2
{
  private static final String[] strings = {    
               
    decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), 
       
    decodeString(decodeChars(""))};

  public StringMessageCodec()
  {
  }

  public String getName()
  {
    return strings[1];
  }

  public Class getJavaType()
  {
    // The type class is cached in a field of TextValueEvent and loaded through its loadClass on
    // first use.
    return TextValueEvent.cachedClass != null ? 
      TextValueEvent.cachedClass : (TextValueEvent.cachedClass = TextValueEvent.loadClass(
      strings[3]));
  }

  public String getDescription()
  {
    return strings[2];
  }

  public boolean isEnabled()
  {
    return true;
  }

  public void write(Command command, OutputStream outputstream)
    throws IOException
  {
    TextValueEvent textvalueevent = (TextValueEvent)command;
    MessageIO.writeToken(getName(), strings[0], false, false, outputstream);
    MessageIO.writeToken(textvalueevent.getValue(), strings[0], false, true, outputstream);
  }

  public Command read(Session session, InputStream inputstream)
    throws IOException
  {
    String s = MessageIO.readToken(inputstream, false, strings[0]);
    // A name that differs by more than letter case yields null, and the token already read is not
    // put back into the stream.
    if(!s.equalsIgnoreCase(getName()))
      return null;
    String s1 = MessageIO.readToken(inputstream, true, strings[0]);
    TextValueEvent textvalueevent = new TextValueEvent(session, s1);
    return textvalueevent;
  }

  private static char[] decodeChars(String s)
  {
    char ac[] = s.toCharArray();
    // Only one-character inputs get this extra XOR here. Longer inputs pass through to
    // decodeString unchanged.
    if(ac.length == 1)
      ac[0] ^= 0x3a;
    return ac;
  }

  // Reverses the per-position XOR applied to the string constants
  private static String decodeString(char ac[])
  {
    for(int i = 0; i < ac.length; i++)
      ac[i] ^= (i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? 
        (i % 5) != 4 ? 40 : 58 : 101 : 45 : 76 : 111;

    return (new String(ac)).intern();
  }
}
