/*
 * Represents a named file entry with FileAttributes2, built either from a stream or from a
 * FileInfo and written back in the same layout. read takes the name string and then the
 * attributes, and writeTo emits them in that order, so the two methods must change together.
 */
package com.elrorio.inet;

import com.elrorio.util.FileInfo;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileEntry2 extends FileEntry
{

  
  private static final String[] strings = { decodeString(deobfuscateChars("")),
											decodeString(deobfuscateChars("")),
											decodeString(deobfuscateChars("")) };
  
  public static FileEntry read(InputStream in) throws IOException { 
    Assert.notNull(in);
    // The attributes that are read are cast to FileAttributes2, so any other subtype returned by
    // readFrom fails with ClassCastException.
    return new FileEntry2(BytesCodec2.readString(in, strings[2]), (FileAttributes2) FileAttributes2.readFrom(in));
  }
  
  public static FileEntry fromSource(FileInfo source) {      
    return new FileEntry2(source.getName(), (FileAttributes2) FileAttributes2.fromEntry(source));
  }
  
  public FileEntry2(String relativePath, FileAttributes2 attrs) {
    // The relative path is passed as both of the superclass's path arguments.
    super(relativePath, relativePath, attrs);
  }
  
  public void writeTo(OutputStream out) throws IOException {
    Assert.notNull(out);
    BytesCodec2.writeString(name, strings[2], out);
    attrs.writeTo(out);
  }
  
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(strings[0]).append(name);
    sb.append(strings[1]).append(attrs);
    return sb.toString();
  }
  
  
  
  /**
	 * Returns the chars of the string; a single char is XORed with a fixed key
	 * @param str
	 * @return array of chars
	 */
	private static char[] deobfuscateChars(String str) {
		char[] c = str.toCharArray();		
		if ( c.length == 1 ) c[0] ^= 32;
		
		return c;		
	}
	
  /**
   * Each char is XORed in place with one of five keys chosen by its index modulo 5, so the
   * caller's array is modified; the result is interned.
   */
  private static String decodeString(char[] c) {
		char[] out = c;
		for(int i=0, length = out.length; i<length ;i++) {
			switch ( i%5 ){
				case 0 : out[i] ^= 11; break;
				case 1 : out[i] ^= 47; break;
				case 2 : out[i] ^= 29; break;
				case 3 : out[i] ^= 2; break;
				default : out[i] ^= 32;
			}
		}
		return new String( out ).intern();		
	}
  
  
  
}
