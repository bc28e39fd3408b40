package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.util.ArgChecks;

public class ComponentClientKeyExchangeFactory$Entry
{
  public final String name;
  public final ClientKeyExchange clientKeyExchange;
  private static int flag;
  private static final String[] strings;
  
  // Decodes the string table used by this class.
  static
  {
    String[] decoded = new String[2];
    int index = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0014';
    setFlag(24);
    int offset = -1;
    while (true)
    {
      offset++;
      char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
      int charCount = chars.length;
      int seed = 108;
      for (int pos = 0; pos < charCount; pos++)
      {
        int key;
        switch (pos % 7)
        {
        case 0: 
          key = 109;
          break;
        case 1: 
          key = 76;
          break;
        case 2: 
          key = 79;
          break;
        case 3: 
          key = 106;
          break;
        case 4: 
          key = 34;
          break;
        case 5: 
          key = 89;
          break;
        default: 
          key = 27;
          break;
        }
        chars[pos] = (char) (chars[pos] ^ (seed ^ key));
      }
      decoded[index++] = new String(chars).intern();
      if ((offset += chunkLength) < packedLength)
      {
        chunkLength = packed.charAt(offset);
        continue;
      }
      strings = decoded;
      break;
    }
  }
  
  public ComponentClientKeyExchangeFactory$Entry(String name, ClientKeyExchange clientKeyExchange)
  {
    ArgChecks.checkNotNull((Object) name);
    this.name = name;
    ArgChecks.checkNotNull(clientKeyExchange);
    this.clientKeyExchange = clientKeyExchange;
  }
  
  @Override
  public String toString()
  {
    return strings[1] + name + '\'' + strings[0] + clientKeyExchange + '}';
  }
  
  public static void setFlag(int flag)
  {
    ComponentClientKeyExchangeFactory$Entry.flag = flag;
  }
  
  public static int getFlag()
  {
    return flag;
  }
  
  // Non-zero only while the flag is unset.
  public static int flagGate()
  {
    return getFlag() == 0 ? 96 : 0;
  }
}
