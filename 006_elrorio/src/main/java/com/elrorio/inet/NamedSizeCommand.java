/*
 * Turns a message holding an offset and a name into one text line and parses such a line back into
 * that message. write builds "C", a keyword, the offset and the name separated by spaces and
 * ending in a newline, then encodes the line with a charset named by a constant. read splits the
 * line on spaces and rebuilds the message from the second and third tokens. The message class is
 * loaded lazily and cached in a static field.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Message;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NamedSizeCommand extends MessageCodec3 {

   private static final byte typeCode = 'C';
   private static final String keyword = decryptString( toXorChars( "" ) );
   static Class cachedClass;
   private static final String[] strings = {decryptString( toXorChars( "" ) ), decryptString( toXorChars( "" ) )};


   public NamedSizeCommand() {
   }


   public byte getCode() {
      return typeCode;
   }


   public Class getMessageClass() {
      return cachedClass == null ? (cachedClass = loadClass( strings[0] )) : cachedClass;
   }


   public Message read( InputStream in ) throws IOException {
      // The offset comes from tokens[1] and the name from tokens[2]. For offset 42 and name x, the
      // line "C<keyword> 42 x" gives tokens[1] = "42" and tokens[2] = "x". Fewer than three tokens
      // throws an index error, and a non-numeric offset makes parseLong throw
      // NumberFormatException.
      String line = readLine( in );
      String[] tokens = StringTools.split( line, " ", false );
      return new NamedOffset( tokens[2], Long.parseLong( tokens[1] ) );
   }


   public void write( Message message, OutputStream out ) throws IOException {
      // The shared counter is copied before checkType, and it is written back only after a
      // complete write while Event.enabled is set. A failed type check therefore leaves the
      // counter unchanged.
      int counter = MessageCodec3.counter;
      checkType( message );
      StringBuffer buffer = new StringBuffer();
      buffer.append( 'C' );
      buffer.append( keyword );
      buffer.append( " " );
      buffer.append( ((NamedOffset)message).getOffset() );
      buffer.append( " " );
      buffer.append( ((NamedOffset)message).getName() );
      buffer.append( '\n' );
      String data = buffer.toString();
      out.write( data.getBytes( strings[1] ) );
      if( Event.enabled ) {
         counter++;
         MessageCodec3.counter = counter;
      }
   }


   /**
    * Wraps ClassNotFoundException in NoClassDefFoundError, keeping the original as its cause, so
    * callers need not catch a checked exception.
    */
   static Class loadClass( String name ) {
      try {
         return Class.forName( name );
      } catch( ClassNotFoundException e ) {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause( e );
      }
   }


   private static char[] toXorChars( String key ) {
      char[] data = key.toCharArray();
      if( data.length == 1 ) {
         data[0] ^= 's';
      }
      return data;
   }


   private static String decryptString( char[] data ) {
      for( int i = 0; data.length > i; i++ ) {
         data[i] ^= (i % 5 == 0 ? '\u0018' : i % 5 == 1 ? '?' : i % 5 == 2 ? 'I' : i % 5 == 3 ? '\f' : 's');
      }
      return new String( data ).intern();
   }
}
