package com.elrorio.inet.serial;

import com.elrorio.inet.messages.BufferConfig;

import com.elrorio.util.Assert;

/**
 * Provides re-usable implementations of the functionality described in BufferConfig.
 */
public abstract class AbstractBufferConfig implements BufferConfig {

    protected int bufferSize;
    // Default window size is 32k
    protected int windowSize;

    private static final String[] argErrorMessages = {xorDecode(toChars("")), xorDecode(toChars(""))};

    /**
     * Constructor
     * @param bufferSize the desired buffer size
     * @param windowSize the desired window size
     */
    protected AbstractBufferConfig(int bufferSize, int windowSize) {
        Assert.greaterOrEqual(bufferSize, 0L, argErrorMessages[0]);
        this.bufferSize = bufferSize;

        Assert.greaterOrEqual(windowSize, 0L, argErrorMessages[1]);
        this.windowSize = windowSize;
    }

   // First step of decoding an obfuscated string constant.
   static private char[] toChars(String s)
   {
       char ac[] = s.toCharArray();
       if(ac.length == 1)
           ac[0] ^= 0x34;
      return ac;
   }

   // XORs each character with a key chosen by its position modulo 5.
   static private String xorDecode(char ac[])
   {
      int l = ac.length;
      char ac1[] = ac;
      for(int i = 0; i < l; i ++)
      {
        int key;
        switch (i % 5) {
            case 0:
                key = 91;
                break;
            case 1:
                key = 123;
                break;
            case 2:
                key = 114;
                break;
            case 3:
                key = 66;
                break;
            default:
                key = 52;
                break;
        }
        ac1[i] = (char)(ac1[i] ^ key);
      }

      String s = new String(ac1);
      return s.intern();
   }

    /**
     * Constructor - Default buffer and window sizes are 128k/32k
     */
    protected AbstractBufferConfig() {
        this(128 * 1024, 32 * 1024);
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int getWindowSize() {
        return windowSize;
    }

}
