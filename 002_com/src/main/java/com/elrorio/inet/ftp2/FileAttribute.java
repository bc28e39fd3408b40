/*
 * Holds a file attribute as a name and value pair. The four shared constants go through the
 * private constructor, so their name is empty, while attributes built with the public constructor
 * carry a caller-given name. Constant values are computed at class load by passing a string
 * through decodeChars and then decodeString.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.util.Assert;

/**
 * Representation of a generic file attribute. 
 */
public final class FileAttribute {
  public static final FileAttribute FILE = new FileAttribute(decodeString(decodeChars(""))); 

  public static final FileAttribute DIRECTORY = new FileAttribute(decodeString(decodeChars("")));

  public static final FileAttribute LINK = new FileAttribute(decodeString(decodeChars("")));

  public static final FileAttribute SPECIAL = new FileAttribute(decodeString(decodeChars("")));
  
  private String name;
  private String value;
  
  public FileAttribute(String name, String value) {
    // Both arguments are checked before any field is set, so a rejected pair never produces an
    // object.
    Assert.notNull(name);
    Assert.isValidString(value);
    
    this.name = name;
    this.value = value;
  }
  
  private FileAttribute(String value) {
    this("", value);
  }
  
  /**
   * Returns an empty string or an attribute name, if its value is not predefined.
   */
  public String getName() {
    return name;
  }
  
  /**
   * Returns the attribute value.
   */
  public String getValue() {
    return value;
  }
  
  
		 // Reverses the XOR obfuscation of string constants.
		 private static char[] decodeChars(String src) {
		  final char[] cs = src.toCharArray();
		  // Only a one-character input is changed here; longer arrays pass through unchanged to
		  // decodeString.
		  if (cs.length == 1) cs[0] ^= 29;
		  return cs;
		 }
		
		 private static String decodeString(char[] src) {
		  StringBuffer result = new StringBuffer(src.length);
		  char old;
		  for (int i = 0; i < src.length; i++) {
		   old = src[i];
		   // Each character is XORed with a key chosen by its position modulo 5, so the keys
		   // repeat every five characters. Interning the result lets equal strings share one
		   // instance.
		   switch ((i % 5)) {
		  case 0: old ^= 123; break;
		  case 1: old ^= 123; break;
		  case 2: old ^= 66; break;
		  case 3: old ^= 121; break;
		  default: old ^= 29; break;	   
		   }
		   result.append(old);
		  }
		  return result.toString().intern();
		 }
}
